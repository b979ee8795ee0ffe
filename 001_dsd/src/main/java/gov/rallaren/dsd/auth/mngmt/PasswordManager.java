/*
 * Manages a security device password that is never stored itself: its MD5-derived hex string
 * becomes the name of an empty marker file in the SD folder under the AUTH_BASE system property
 * (default "."). Checking a password means hashing it and looking for a file with that name.
 * setPassword creates the password, showUserPasswordDialog checks it, and resetNewPassword changes
 * it and re-encrypts the PKCS#12 keystores in SD and SD/P12, rewriting them back if any step
 * fails. All dialogs collect input in the shared static password fields, and getInstance hands out
 * one instance whose class can be swapped through the PASSWORD_MANAGER_CLASS_NAME system property.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.auth.AuthorizationException;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class PasswordManager
	implements AuthConstants
{
	/**
	 * Singleton, plus the create-password pane that doCreateSecurityDeviceDialog builds on first
	 * use.
	 */
	static private PasswordManager passwordManager = null;
	static private JOptionPane optionPane = null;
	
	/**
	 * Shared by every dialog; getPassword reads passwdField, so it returns whatever the most
	 * recent dialog left there, and a successful reset swaps in the reset frame's field.
	 */
	private static JPasswordField passwdField = new JPasswordField(20);
	private static JPasswordField confPasswdField = new JPasswordField(20);
	
	private static final String[] LABELS =
	{
		"Enter Password:",
		"Reenter Password:"
	};
	
	protected PasswordManager()
	{
	}

	/**
	 * The named class must be PasswordManager or a subclass with an accessible no-arg constructor;
	 * any failure, such as a missing class or a failed cast, is wrapped in AuthorizationException;
	 * the lazy check is unsynchronized.
	 */
	static public PasswordManager getInstance()
		throws AuthorizationException
	{
		if (passwordManager == null)
		{
			String name = System.getProperty("PASSWORD_MANAGER_CLASS_NAME", "gov.rallaren.dsd.auth.mngmt.PasswordManager");		
			try
			{
				Class clazz = Class.forName(name);
				passwordManager = (PasswordManager)clazz.newInstance();
			}
			catch (Exception e)
			{
				throw new AuthorizationException("Unable to initiate password manager: " + e.getMessage());
			}
		}

		return passwordManager;
	}
	
	public char[] getPassword()
	{
		return passwdField.getPassword();
	}	

	/**
	 * Asks for a new security device password and stores it; a cancelled dialog stores nothing
	 * and leaves getPassword() empty.
	 */
	public void setPassword() throws IOException
	{
		// The hash, not the password, becomes the marker file name; savePassword replaces the
		// whole SD folder.
		char[] passwd = createSecurityDevicePassword();
		if (passwd.length != 0)
		{
			savePassword(encryptPassword(passwd));
		}
	}

	public void resetPassword()
	{
		resetNewPassword();
	}

	/**
	 * A null from the dialog means the input was rejected, so the user is asked again until a
	 * valid OK or a cancel; a cancel returns the empty array, and a valid OK returns the field's
	 * contents read again.
	 */
	public char[] createSecurityDevicePassword()
	{
		char[] passwd = doCreateSecurityDeviceDialog();
		while (passwd == null)
		{
			passwd = doCreateSecurityDeviceDialog();
		}
		if (passwd.length == 0)
		{
			return passwd;
		}
		return getPassword();
	}
		
	private void clearPasswdField()
	{
		passwdField.setText("");
		passwdField.setCaretPosition(0);
		confPasswdField.setText("");
	}
	
	/**
	 * Returns an empty array on cancel or close, null on invalid input, and the password
	 * otherwise; "secret" against "secreT" passes the length check (6 and 6) and then fails at
	 * index 5, giving null.
	 */
	private char[] doCreateSecurityDeviceDialog()
	{
		clearPasswdField();

		char[] passwd = null;
		if (optionPane == null)
		{
			JLabel[] labels = new JLabel[LABELS.length];
			for (int i = 0; i < labels.length; i++)
			{
				labels[i] = new JLabel(LABELS[i]); 
			}		
		
			JComponent[] components = new JComponent[LABELS.length];
			components[0] = passwdField;
			components[1] = confPasswdField;
			optionPane = new JOptionPane(Widgets.wrapHorizontal(labels, components));
			optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		}

		JFrame jf = new JFrame();
		jf.setLocationRelativeTo(optionPane);
		jf.show();
		optionPane.createDialog(jf, "Security Device Password").setVisible(true);
		jf.dispose();
		
		Object value = optionPane.getValue();	
		// getValue holds an Integer button code, so it is compared by equals.
		if (value != null && value.equals(new Integer(JOptionPane.CANCEL_OPTION)))
		{
			return (new char[0]);
		}
		if (value != null && value.equals(new Integer(JOptionPane.OK_OPTION)))
		{
			if (passwdField.getPassword().length < 6)
			{
				JOptionPane.showMessageDialog(optionPane, 
									  			"The length of password must be at least 6 characters!",
									  			"Invalid Password!", 
									  			JOptionPane.ERROR_MESSAGE);
				clearPasswdField();
				return null;
			}
			if (passwdField.getPassword().length != confPasswdField.getPassword().length)
			{
				JOptionPane.showMessageDialog(optionPane, 
									  			"The confirmation password is not the same!",
									  			"Invalid Password!", 
									  			JOptionPane.ERROR_MESSAGE);
				clearPasswdField();
				return null;
			}
			passwd = passwdField.getPassword();
			char[] confPasswd = confPasswdField.getPassword();
			for (int i = 0; i < passwd.length; i++)
			{
				if (passwd[i] != confPasswd[i])
				{
					JOptionPane.showMessageDialog(optionPane, 
										  			"The confirmation password is not the same!",
										  			"Invalid Password!", 
										  			JOptionPane.ERROR_MESSAGE);
					clearPasswdField();
					return null;
				}
			}
			// Only the confirmation is cleared; passwdField keeps the password so getPassword can
			// read it later.
			confPasswdField.setText("");
			return passwdField.getPassword();
		}
		// Closing the dialog without a button is treated like cancel.
		return (new char[0]);
	}
	
	/**
	 * Returns TRUE or FALSE after OK, depending on whether the hash matches a marker file, and
	 * null after Cancel.
	 */
	public Boolean showUserPasswordDialog() {
	    	clearPasswdField();
		JPanel jp = new JPanel();
		jp.add(new JLabel("Enter Password"));
		jp.add(passwdField);
		Object[] comps = {jp};
		Object[] buttons = {"OK", "Cancel"};
		JFrame jf = new JFrame();
		jf.setLocationRelativeTo(optionPane);
		jf.show();
		Object value = Widgets
		    .createConfDialog(jf, comps, "User Password", buttons).getValue();
		jf.dispose();
		if (value.toString().equals("OK"))
		{
			boolean result = checkPassword(encryptPassword(passwdField.getPassword()));
			if (!result) 
				JOptionPane.showMessageDialog(jp, "Invalid Password", "Invalid Password", JOptionPane.WARNING_MESSAGE);
			return new Boolean(result);
		}

		return null;
	}
		
	/**
	 * Opens a non-modal frame; all work runs in the OK listener, and each failure shows a message
	 * and opens a fresh frame by calling this method again.
	 */
	public void resetNewPassword() {
		JFrame frame = new JFrame();
		frame.setTitle("Reset New Password");
		frame.setLocationRelativeTo(SwingUtilities.getWindowAncestor(frame));
		frame.setSize(300,200);
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();	
			}
		});

		JPanel jp = new JPanel();
		jp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3,2));
		fieldsPanel.add(new JLabel("Current Password: "));
		final JPasswordField jpfOld = new JPasswordField(10);
		fieldsPanel.add(jpfOld);
		fieldsPanel.add(new JLabel("Enter New Password: "));
		final JPasswordField jpfNew = new JPasswordField(10);
		fieldsPanel.add(jpfNew);
		fieldsPanel.add(new JLabel("Confirm New Password: "));
		final JPasswordField jpfConfirm = new JPasswordField(10);
		fieldsPanel.add(jpfConfirm);
		
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					frame.dispose();
					// The old password is checked against the marker file before any keystore is
					// touched.
					String oldPasswd = encryptPassword(jpfOld.getPassword());
					if (checkPassword(oldPasswd)) {
						char[] newPasswd = jpfNew.getPassword();
						char[] confPasswd = jpfConfirm.getPassword();
						if (newPasswd.length != confPasswd.length) {
							JOptionPane.showMessageDialog(frame, "Invalid new password!");
							resetNewPassword();
							return;
						}
						else {
							for (int i = 0; i < newPasswd.length; i++) {
								if (newPasswd[i] != confPasswd[i]) {
									JOptionPane.showMessageDialog(frame, "Confirmation password is not the same!");
									resetNewPassword();
									return;
								}
							}
							// Records each rewritten keystore so a later failure can rewrite those
							// files back under the old password.
							List done = new ArrayList();
							try {
								Properties props = System.getProperties();
								String base = props.getProperty("AUTH_BASE", ".");
								
								File p12Base = new File(base + File.separator + "SD");
								// In SD itself only the first ".p12" file listed is rewritten
								// (break); in SD/P12 every entry is rewritten whatever its name.
								if (p12Base.exists() && p12Base.isDirectory()) {
									File[] files = p12Base.listFiles();
									for (int i = 0; i < files.length; i++) {
										if(files[i].getName().endsWith(".p12")) {
											storeWithNewPassword(files[i], jpfOld.getPassword(), newPasswd);
											done.add(files[i]);
											break;
										}
									}
								}
								
								p12Base = new File(base + File.separator + "SD" + File.separator + "P12");
								if (p12Base.exists() && p12Base.isDirectory()) {
									File[] files = p12Base.listFiles();
									for (int i = 0; i < files.length; i++) {
										storeWithNewPassword(files[i], jpfOld.getPassword(), newPasswd);
										done.add(files[i]);
									}
								}
								
								// The marker file is renamed only after every keystore has been
								// rewritten.
								String newPassword = encryptPassword(newPasswd);
								resetNewPassword(oldPasswd, newPassword);
								passwdField = jpfNew;
								
								return;
							} catch (AuthorizationException ae) {
								// The arguments are reversed on purpose: the files now open with
								// the new password and are stored again with the old one.
								restoreOldPassword(done, newPasswd, jpfOld.getPassword());
								JOptionPane.showMessageDialog(frame, ae.getMessage());
								resetNewPassword();
								return;
							} catch (Exception e) {
								restoreOldPassword(done, newPasswd, jpfOld.getPassword());
								JOptionPane.showMessageDialog(frame, e.getMessage());
								resetNewPassword();
								return;
							}
						}
					}
					else {
						JOptionPane.showMessageDialog(frame, "Invalid old password!");
						resetNewPassword();
						return;
					}
				}
			});
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel"); 
		cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					frame.dispose();
				}
			});
		buttonPanel.add(cancelButton);
		
		jp.add(fieldsPanel);
		jp.add(buttonPanel);
		
		frame.getContentPane().add(jp);
		frame.show();
	}
	
	/**
	 * Hashes the password's bytes in the platform default charset with MD5; a null password gives
	 * null; only the first 16 bytes of the buffer are filled and read.
	 */
	public String encryptPassword(char[] password) {
		int MDLENGTH = 32;
		if (password == null) {
			return null;
		}
		byte[] hashValue = new byte[MDLENGTH];

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			String pass = new String(password);
			md.update(pass.getBytes());
			md.digest(hashValue, 0, hashValue.length);
		} catch (NoSuchAlgorithmException nsae) {
			throw new Error("This should never happen!!!");
		} catch (DigestException de) {
			throw new Error("This should never happen!!!");
		}
		
		// hex-encode the 16-byte digest as four little-endian 32-bit words
		StringBuffer outBuf = new StringBuffer();
		for(int i = 0; i <= 3; i++) {
			long curInt = 
				((long)(hashValue[i*4+0] & 0xff)<<(0*8)) | 
				((long)(hashValue[i*4+1] & 0xff)<<(1*8)) |
				((long)(hashValue[i*4+2] & 0xff)<<(2*8)) | 
				((long)(hashValue[i*4+3] & 0xff)<<(3*8));
			outBuf.append(Long.toHexString(curInt));
		}
		return outBuf.toString();
	}
	
	/**
	 * Recursively deletes SD, including any keystores in it, then recreates SD and creates the
	 * empty marker file; each failed step throws IOException.
	 */
	public void savePassword(String encryptPassword) throws IOException {
		Properties props = System.getProperties();
		File p12Folder = new File(props.getProperty("AUTH_BASE", "."), "SD");
		if (p12Folder.exists())
		{
			if(!deleteDir(p12Folder))
				throw new IOException("Couldn't create the storage for private keys");
		}
		if (!p12Folder.mkdirs()) {
			throw new IOException("Couldn't create the storage for private keys");
		}
		File encryptFile = new File(p12Folder, encryptPassword);
		if(!encryptFile.createNewFile()) {
			throw new IOException("Error: Couldn't store the security device password!!!");
		}
	}	
	
	public boolean checkPassword() {
		return checkPassword(encryptPassword(getPassword()));
	}

	/**
	 * True only if SD holds an entry named exactly the hash; false if SD is missing or the
	 * argument is null.
	 */
	public boolean checkPassword(String encryptPassword) {
		Properties props = System.getProperties();
		File p12Folder = new File(props.getProperty("AUTH_BASE", "."), "SD");

		if (!p12Folder.exists() || !p12Folder.isDirectory()) {
			return false;
		}
		
		File[] files = p12Folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equals(encryptPassword))
				return true;
		}
		return false;
	}
	
	/**
	 * Renames the old marker file to the new hash; false if SD or the old marker is missing.
	 */
	private boolean resetNewPassword(String oldPassword, String newPassword) {
		Properties props = System.getProperties();
		File p12Folder = new File(props.getProperty("AUTH_BASE", "."), "SD");

		if (!p12Folder.exists() || !p12Folder.isDirectory()) {
			return false;
		}
		
		File[] files = p12Folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equals(oldPassword)) {
				File newFile = new File(p12Folder, newPassword);
				return files[i].renameTo(newFile);
			}
		}
		return false;
	}
	
	/**
	 * Loads the file with the old password and keeps only the first alias's key and chain, then
	 * writes them into a fresh keystore from the "BC" provider, saved over the same file with the
	 * new password; that provider must be registered; every exception becomes
	 * AuthorizationException.
	 */
	private void storeWithNewPassword(File file, char[] oldPasswd, char[] newPasswd)
		throws AuthorizationException {
		try {		
			KeyStore keyStore = KeyStore.getInstance("pkcs12");
			FileInputStream fis = new FileInputStream(file);
			keyStore.load(fis, oldPasswd); //use the old password
			fis.close();
			
			Enumeration e = keyStore.aliases();
			String alias = (String)e.nextElement();
			
			PrivateKey pkey = (PrivateKey)keyStore.getKey(alias, oldPasswd);
			Certificate[] certs = keyStore.getCertificateChain(alias);
			if (certs == null || certs.length < 0) {
				throw new GeneralSecurityException("no cert chain");
			}
			keyStore = KeyStore.getInstance("pkcs12", "BC");
			keyStore.load(null, null);
			keyStore.setKeyEntry(alias, pkey, newPasswd, certs);
			FileOutputStream fos = new FileOutputStream(file);
			keyStore.store(fos, newPasswd); //use the new password
			fos.close();
		} catch (KeyStoreException kse) {
			throw new AuthorizationException("Key Store Exception: " + kse.getMessage());
		} catch (Exception e) {
			throw new AuthorizationException(e.getMessage());
		}
	}	
	
	/**
	 * Failures are swallowed so the remaining files are still tried.
	 */
	private void restoreOldPassword(List files, char[] newPasswd, char[] oldPasswd) {
		for (int i = 0; i < files.size(); i++) {
			try {
				storeWithNewPassword((File)files.get(i), newPasswd, oldPasswd);
			} catch (AuthorizationException ae) {
			}
		}
	}
	
	/**
	 * Depth-first delete that stops and returns false at the first entry it cannot remove; a plain
	 * file is simply deleted.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (int i = 0; i < children.length; i++) {
				if (children[i].isFile()) {
					boolean success = children[i].delete();
					if (!success) {
						return false;
					}
				}
				else {
						boolean success = deleteDir(children[i]);
						if (!success) {
							return false;
						}
				}
			}
		}
		return dir.delete();
	}
}
