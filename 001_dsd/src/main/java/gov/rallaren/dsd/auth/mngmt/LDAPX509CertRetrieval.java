/*
 * Asks the user, through Swing dialogs, for an LDAP search base and a CN substring, lists the
 * matching CNs from the directory, and returns the first X.509 certificate found for the chosen
 * entry. The two public methods pick the binary certificate attribute and delegate to
 * retrieveCerts. That method gets the base and filter from getLDAPParams, then calls LDAPUtil
 * twice: once for the CN list and once for the certificates. The three static widgets are built on
 * the first prompt and reused by every later call, and nothing synchronizes them.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.util.LDAPUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.naming.NamingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class LDAPX509CertRetrieval {

    /**
     * Created lazily by getLDAPParams; baseOptionPane also serves as the parent of every error and
     * choice dialog in retrieveCerts.
     */
    private static JComboBox baseComboBox;

    private static JOptionPane baseOptionPane;

    private static JTextField cnField;

    private LDAPX509CertRetrieval() {
	super();
    }

    /**
     * Returns {base, filter}, or null when the dialog is cancelled or closed, or when no base is
     * selected; for example, "smith" gives "CN=*smith*" and a blank field gives "CN=*".
     */
    private static String[] getLDAPParams(String[] bases) {
	if (baseOptionPane == null) {
	    baseComboBox = new JComboBox(bases);
	    cnField = new JTextField(15);
	    JLabel[] labels = {
		new JLabel("Enter a base:"),
		new JLabel("CN contains:")
	    };
	    JComponent[] components = { baseComboBox, cnField };
	    JPanel panel = Widgets.wrapHorizontal(labels, components);
	    baseOptionPane = new JOptionPane(panel);
	    baseOptionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
	}

	// The pane outlives each call, so the combo box is refilled with this call's bases and the CN
	// field is cleared every time.
	DefaultComboBoxModel model =
	    (DefaultComboBoxModel) baseComboBox.getModel();
	model.removeAllElements();
	for (int i = 0; i < bases.length; i++) model.addElement(bases[i]);
	// With no bases the box is not editable, so nothing can be selected and the null check below
	// returns null.
	baseComboBox.setEditable(!(bases.length == 0));
	cnField.setText("");

	// A throwaway frame owns the modal dialog and is disposed once the dialog returns.
	JFrame jf = new JFrame();
	jf.setLocationRelativeTo(baseOptionPane);
	jf.show();
	baseOptionPane.createDialog(jf, "LDAP Panel").setVisible(true);
	jf.dispose();
	Integer value = (Integer) baseOptionPane.getValue();
	if (value == null || value.intValue() == JOptionPane.CANCEL_OPTION)
		return null;

	String base = (String) baseComboBox.getSelectedItem();
	if (base == null) return null;
	String temp = cnField.getText().trim();
	String filter = (temp.length() == 0) ?
	    "CN=*" : new StringBuffer().append("CN=*").append(temp).append("*")
		.toString();
	return new String[] { base, filter };
    }

    public static X509Certificate retrieveCACerts(URL url) {
	return retrieveCerts(url, new String[] { "cacertificate;binary" });
    }

    public static X509Certificate retrieveUSERCerts(URL url) {
	return retrieveCerts(url, new String[] { "usercertificate;binary" });
    }

    private static X509Certificate retrieveCerts(URL url, String[] attrs) {
	try {
	    // A non-empty URL path, minus its leading slash, is used as the only base; an empty path
	    // makes LDAPUtil load the bases from the server.
	    String base = url.getFile();
	    if (base.startsWith("/")) base = base.substring(1);

	    String[] ldapParams;
	    if (base.length() == 0) {
		ldapParams = getLDAPParams(LDAPUtil.loadLDAPBases(url));
	    } else ldapParams = getLDAPParams(new String[] { base });
	
	    if (ldapParams == null) return null;

	    // Keeps protocol, host and port, but puts the chosen base in the path for the CN and
	    // certificate lookups.
	    url = new URL(url.getProtocol(), url.getHost(), url.getPort(),
		ldapParams[0]);
	    String[] cns = LDAPUtil.loadCns(url, ldapParams[1]);
	    if (cns.length == 0) {
		JOptionPane.showMessageDialog(baseOptionPane, "No such principal",
		    null, JOptionPane.ERROR_MESSAGE);
		// Re-prompts after a failed search; the rebuilt url's path is now the chosen base, so the
		// retry offers only that base.
		return retrieveCerts(url, attrs);
	    }

	    Object selectedValue = JOptionPane.showInputDialog(baseOptionPane,
		null, null, JOptionPane.INFORMATION_MESSAGE, null, cns, cns[0]);
	    if (selectedValue == null) return null;

	    String filter = new StringBuffer().append("CN=*")
		.append(selectedValue).append("*").toString();
	    X509Certificate[] certs = LDAPUtil.loadX509Certs(url, filter, attrs);
	    if (certs.length == 0) {
		JOptionPane.showMessageDialog(baseOptionPane,
		    "Subject has no X509 cert", null, JOptionPane.ERROR_MESSAGE);
		return null;
	    }
	    return certs[0];
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (MalformedURLException ex) {
	    throw new RuntimeException();
	} catch (NamingException ex) {
	    JOptionPane.showMessageDialog(baseOptionPane, ex.getMessage(),
		ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
	} 
	return null;
    }
}
