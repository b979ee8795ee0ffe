package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.CAInfo;
import gov.rallaren.dsd.auth.util.DNUtil;
import gov.rallaren.dsd.auth.util.X509CertReader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
   An instance of this class manages the certification authority infos
   known to the AuthorizationManager: a frame (<code>manage</code>)
   lists them and allows adding and removing them.

   A new CA info takes its certificate chain from a URL: a PEM file
   (file or http) or an LDAP directory (its "cacertificate;binary"
   value). Its identity directory is the LDAP URL it came from, or else
   a URL the user is asked for.
   @see CAInfo
 */
public class CAInfoManager implements ActionListener {

   /**
    * actionPerformed matches on these exact strings, so a label changed here must be changed there
    * too.
    */
   static private String[] LIST_COMMANDS = { "NEW", "DELETE" };
   static private String[] FRAME_COMMANDS = { "OK" };
   static private String TITLE = "CA Manager";

   /**
    * Created on first use by getInstance; every caller then shares one manager, one frame and one
    * list.
    */
   private static CAInfoManager mngr = null;

   private JList caList;
   JFrame frame;

   private CAInfoManager() {
   }

   /**
      Returns an instance of this class.
      @return A reference to the CA info manager.
   */
   static public CAInfoManager getInstance() {
      // Later calls return the same instance, so the frame is built at most once.
      if (mngr == null) {
         mngr = new CAInfoManager();
      }
      return mngr;
   }

   /**
      Returns the CA infos known to the AuthorizationManager.
      @exception AuthorizationException If they cannot be retrieved.
   */
   public CAInfo[] getCAInfos() throws AuthorizationException {
      return AuthorizationManager.getInstance().toCAInfoArray();
   }

   /**
      Shows a frame listing the CA infos that allows adding and removing them.
      @exception AuthorizationException If the CA infos cannot be retrieved.
   */
   public void manage() throws AuthorizationException {
      // The widgets are built only on the first call. Later calls just reload the list and show
      // the frame again.
      if (frame == null) {
         frame = new JFrame(TITLE);
         frame.addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                  // Closing only hides the frame, so the next manage() reuses it with its
                  // listeners.
                  frame.setVisible(false);
               }
            });
         JPanel contentPane = (JPanel)frame.getContentPane();
         contentPane.setLayout(new BorderLayout(5, 5));
         contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
         caList = new JList(new DefaultListModel());
         contentPane.add(Widgets.createListPanel("Certification Authorities:",
                                                 caList, LIST_COMMANDS, this),
                         BorderLayout.CENTER);
         contentPane.add(Widgets.createHorizontalButtonPanel(FRAME_COMMANDS, this),
                         BorderLayout.SOUTH);
         frame.setLocation(100, 100);
      }

      // The list is reloaded from the AuthorizationManager on every call, so changes made
      // elsewhere appear when the frame is reopened.
      DefaultListModel caInfos = (DefaultListModel)caList.getModel();
      caInfos.clear();
      CAInfo[] temp = getCAInfos();
      for (int i = 0; i < temp.length; i++) {
         caInfos.addElement(temp[i]);
      }
      frame.pack();
      frame.setVisible(true);
   }

   /**
      The name the AuthorizationManager keeps a CA info under.
   */
   static String getKey(X509Certificate[] certs) {
      // The key is the subject of the first certificate in X.500 form, and certs must hold at
      // least one. Adding and deleting both use this method, so the key they compute is the same.
      return DNUtil.to500String(certs[0].getSubjectDN().toString());
   }

   /**
      Reads the CA certificate chain the URL points at.
      @return the chain, or null if none was chosen
   */
   static X509Certificate[] readCACerts(URL url) throws Exception {
      // LDAP gives at most one certificate, which is returned as a one-element chain. No
      // certificate gives null, which the caller treats like a cancel.
      if (url.getProtocol().equalsIgnoreCase("ldap")) {
         X509Certificate cert = LDAPX509CertRetrieval.retrieveCACerts(url);
         return (cert == null) ? null : new X509Certificate[] { cert };
      }
      return new X509CertReader().readX509Certs(url);
   }

   public void actionPerformed(ActionEvent evt) {
      String cmd = evt.getActionCommand();

      // OK only hides the frame. It changes no data and cannot fail.
      if (cmd.equals("OK")) {
         frame.setVisible(false);
         return;
      }
      try {
         AuthorizationManager authorizationManager = AuthorizationManager.getInstance();
         DefaultListModel caInfos = (DefaultListModel)caList.getModel();

         if (cmd.equals("NEW")) {
            URL url = URLUtil.getURL();
            // A null URL means the user cancelled the prompt; nothing is changed.
            if (url == null) {
               return;
            }
            X509Certificate[] certs = readCACerts(url);
            if (certs == null) {
               return;
            }
            // An existing CA info is selected rather than created twice.
            CAInfo caInfo = authorizationManager.getCAInfo(getKey(certs));
            if (caInfo != null) {
               caList.setSelectedValue(caInfo, true);
               return;
            }
            // An LDAP URL also serves as the identity directory. File and http sources need a
            // second URL from the user.
            URL dir = url;
            if (!url.getProtocol().equalsIgnoreCase("ldap")) {
               JOptionPane.showMessageDialog(frame, "Enter the identity directory of " +
                                             DNUtil.to500String(certs[0].getSubjectDN().toString()));
               dir = URLUtil.getURL();
               if (dir == null) {
                  return;
               }
            }
            caInfo = authorizationManager.createCAInfo(certs, new URL[] { dir });
            // The new entry is appended to the list directly rather than by reloading it from the
            // manager.
            caInfos.addElement(caInfo);
            caList.setSelectedValue(caInfo, true);
         }
         else if (cmd.equals("DELETE")) {
            // Each entry leaves the manager before it leaves the list. If removal throws, the loop
            // stops and the remaining entries stay in both.
            Object[] selected = caList.getSelectedValues();
            for (int i = 0; i < selected.length; i++) {
               CAInfo caInfo = (CAInfo)selected[i];
               authorizationManager.removeCAInfo(getKey(caInfo.toCertArray()));
               caInfos.removeElement(caInfo);
            }
         }
      }
      catch (RuntimeException ex) {
         // Runtime exceptions pass through. Only checked exceptions reach the error dialog below.
         throw ex;
      }
      catch (Exception ex) {
         JOptionPane.showMessageDialog(frame,
                                       ex.getMessage(),
                                       "Authorization Error",
                                       JOptionPane.ERROR_MESSAGE);
      }
   }
}
