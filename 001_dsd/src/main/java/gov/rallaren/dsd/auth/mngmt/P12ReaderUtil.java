package gov.rallaren.dsd.auth.mngmt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
   Pops a dialog that asks for a PKCS12 (.p12) file and its password,
   and reads the user's private key and certificate chain from it.
 */
class P12ReaderUtil {

   /**
    * The dialog and its fields are kept across calls, so the file path is remembered between
    * prompts.
    */
   static private JOptionPane optionPane;
   static private JTextField fileField;
   static private JPasswordField passwdField;

   private P12ReaderUtil() {
   }

   /**
      Asks for a p12 file and its password and reads the first key
      entry of the file.
      @return null if the dialog was cancelled or the file could not be
      read (the user is told why), else { PrivateKey, Certificate[] }
   */
   static Object[] loadUserP12() {
      // The dialog is built only on the first call.
      if (optionPane == null) {
         fileField = new JTextField(20);
         passwdField = new JPasswordField(20);
         JButton browse = new JButton("BROWSE");
         browse.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  JFileChooser chooser = new JFileChooser(fileField.getText());
                  if (chooser.showOpenDialog(optionPane) == JFileChooser.APPROVE_OPTION) {
                     fileField.setText(chooser.getSelectedFile().getAbsolutePath());
                  }
               }
            });
         JComponent[] labels = {
            new JLabel("P12 File:"), new JLabel("Password:")
         };
         JComponent[] components = {
            Widgets.wrapHorizontal(fileField, browse, false), passwdField
         };
         optionPane = new JOptionPane(Widgets.wrapHorizontal(labels, components));
         optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
      }
      // The password is cleared on every call so a previous one is never reused.
      passwdField.setText("");

      // The temporary frame is the dialog's parent. The modal setVisible blocks until the dialog
      // closes, and the frame is disposed afterwards.
      JFrame jf = new JFrame();
      jf.setLocationRelativeTo(optionPane);
      jf.show();
      optionPane.createDialog(jf, "User Identity").setVisible(true);
      jf.dispose();

      // A null value or any answer other than OK counts as cancel.
      Integer value = (Integer)optionPane.getValue();
      if (value == null || value.intValue() != JOptionPane.OK_OPTION) {
         return null;
      }
      try {
         return readP12(new File(fileField.getText().trim()), passwdField.getPassword());
      }
      catch (Exception ex) {
         // A read failure is reported here and returns null, just like a cancel.
         JOptionPane.showMessageDialog(optionPane,
                                       "Couldn't read " + fileField.getText().trim() + ": " + ex.getMessage(),
                                       "WARNING!", JOptionPane.WARNING_MESSAGE);
         return null;
      }
   }

   /**
      Reads the first key entry of a p12 file; key and file share the password.
      @return { PrivateKey, Certificate[] }
   */
   static Object[] readP12(File file, char[] passwd)
      throws IOException, GeneralSecurityException {
      KeyStore keyStore = KeyStore.getInstance("pkcs12");
      FileInputStream fis = new FileInputStream(file);
      try {
         // A wrong password makes load throw. The stream is closed either way.
         keyStore.load(fis, passwd);
      }
      finally {
         fis.close();
      }
      // The first key entry found in alias order wins, and certificate-only entries are skipped.
      // The key is recovered with the file's password, so a key under a different password fails.
      Enumeration aliases = keyStore.aliases();
      while (aliases.hasMoreElements()) {
         String alias = (String)aliases.nextElement();
         if (keyStore.isKeyEntry(alias)) {
            PrivateKey pk = (PrivateKey)keyStore.getKey(alias, passwd);
            Certificate[] certs = keyStore.getCertificateChain(alias);
            return new Object[] { pk, certs };
         }
      }
      // A file without any key entry is an error, not a null result.
      throw new GeneralSecurityException("no private key in " + file.getName());
   }
}
