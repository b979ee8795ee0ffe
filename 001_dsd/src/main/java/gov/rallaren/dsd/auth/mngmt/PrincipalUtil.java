package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.Group;
import gov.rallaren.dsd.auth.Subject;
import gov.rallaren.dsd.auth.util.DNUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   Utility class that pops a dialog that allows the user
   select a particular user Principal.
*/
class PrincipalUtil {

   /**
      String TITLE of the dialog.
   */
   static private String TITLE = "User Panel";
   /**
      String label for a name.
   */
   static private String DN = "Name:";
   /**
      String label for a CA name.
   */
   static private String CADN = "CA Name:";
   /**
      String for the panel that holds known user principals.
   */
   static private String HINTS = "Hints:";

   /**
    * Static shared state: one dialog is reused across calls, so getPrincipal is not reentrant.
    */
   static private JTextField dnField;
   static private JTextField caDnField;
   static private JList principalList;

   static private JOptionPane optionPane;

   private PrincipalUtil () {
   }

   /**
      Pops a dialog that allows the user to select or enter a particular
      Principal (user). The user may also search for a certificate to
      fill in the names.<br>
      The default buttons in this dialog are "OK" and "Cancel".
      @return A Subject that represents the user that has
      been selected, or null if none was.
      @exception AuthorizationException If it was unable to retrieve the
      known users.
   */
   static public Subject getPrincipal() throws AuthorizationException {
      // The widgets are built on the first call only; later calls just clear the two text fields.
      if (optionPane == null) {
         JPanel panel = new JPanel();
         panel.setLayout(new BorderLayout(5, 5));

         dnField = new JTextField(20);
         caDnField = new JTextField(20);

         JLabel jl[] = {
            new JLabel(DN), new JLabel(CADN)
         };
         JTextField jf[] = {
            dnField, caDnField
         };

         JPanel temp = Widgets.wrapHorizontal(jl, jf);

         JButton searchButton = new JButton("SEARCH");
         searchButton.addActionListener(new SearchListener());

         temp = Widgets.wrapHorizontal(temp, searchButton);
         panel.add(temp, BorderLayout.NORTH);

         principalList = new JList(new DefaultListModel());
         principalList.addListSelectionListener(new PrincipalListener());
         temp = Widgets.createListPanel(HINTS, principalList);
         panel.add(temp, BorderLayout.CENTER);

         optionPane = new JOptionPane(panel);
         optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
      }
      else {
         dnField.setText("");
         caDnField.setText("");
      }

      AuthorizationManager mngr = AuthorizationManager.getInstance();
      DefaultListModel users = (DefaultListModel)principalList.getModel();

      // A principal can belong to several groups; indexOf relies on Subject equality so that each
      // one appears only once in the hints list.
      Group[] groups = mngr.toGroupArray();
      users.clear();
      for (int i = 0; i < groups.length; i++) {
         Subject[] pris = groups[i].toPrincipalArray();
         for (int j = 0; j < pris.length; j++) {
            if (users.indexOf(pris[j]) == -1) {
               users.addElement(pris[j]);
            }
         }
      }

      JFrame jf = new JFrame();
      jf.setLocationRelativeTo(optionPane);
      jf.show();

      optionPane.createDialog(jf, TITLE).setVisible(true);
      jf.dispose();

      // The value is the Integer option chosen, or null if the window was closed; both null and
      // CANCEL give no result.
      Integer value = (Integer)optionPane.getValue();
      if (value == null || value.intValue() == JOptionPane.CANCEL_OPTION) {
         return null;
      }
      String dn = dnField.getText().trim();
      String caDN = caDnField.getText().trim();
      // Both names are required; a Subject is never built from a blank DN or CA DN.
      if (dn.length() == 0 || caDN.length() == 0) {
         return null;
      }
      return new Subject(dn, caDN);
   }

   /********************************************************
    *                 Inner Action Listeners               *
    ********************************************************/

   private static class PrincipalListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent evt) {
         // Waits until the selection has settled, so the fields are filled once per change rather
         // than during a drag.
         if (!evt.getValueIsAdjusting()) {
            Subject pri = (Subject)principalList.getSelectedValue();
            if (pri != null) {
               dnField.setText(pri.getDN());
               caDnField.setText(pri.getCADN());
            }
         }
      }
   }

   private static class SearchListener implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         String cmd = event.getActionCommand();

         if (cmd.equals("SEARCH")) {
            try {
               URL url = URLUtil.getURL();
               if (url == null) {
                  return;
               }

               X509Certificate cert = LDAPX509CertRetrieval.retrieveUSERCerts(url);

               if (cert != null) {
                  dnField.setText(DNUtil.to500String(cert.getSubjectDN().toString()));
                  caDnField.setText(DNUtil.to500String(cert.getIssuerDN().toString()));
               } else {
                  // A search that finds no certificate sets the value to CANCEL, which closes the
                  // whole dialog, and getPrincipal then returns null.
                  optionPane.setValue(new Integer(JOptionPane.CANCEL_OPTION));
               }
            } catch (RuntimeException ex) {
               throw ex;
            } catch (Exception ex) {
               ex.printStackTrace();
               JOptionPane.showMessageDialog(null, ex.getMessage(),
                                             ex.getClass().getName(),
                                             JOptionPane.ERROR_MESSAGE);
            }
         }
      }
   }
}//end of class.
