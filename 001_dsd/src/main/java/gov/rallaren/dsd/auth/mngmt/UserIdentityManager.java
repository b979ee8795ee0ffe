/*
 * Lets the user choose which certificate identity the application runs under. The choice is either
 * a pseudo identity taken from a user-info file or an imported PKCS#12 identity stored under
 * AUTH_BASE/SD/P12. manageUserIdentity builds a modal list dialog and stores the list, its panel
 * and the UserInfos in static fields, which actionPerformed and loadUserIdentity then read, so it
 * must run before either of them. New stores a key and chain in a file named from the absolute
 * hash code of the subject DN, and Delete and View derive the same file name. Confirming the
 * dialog invalidates cached client SSL sessions, then loads the selected keystore into UserInfo
 * and records the choice in the USER IDENTITY system property.
 */
package gov.rallaren.dsd.auth.mngmt;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.UntrustedUserList;
import gov.rallaren.dsd.auth.UserInfo;
import gov.rallaren.dsd.auth.UserInfos;
import gov.rallaren.dsd.auth.ssl.SSLAuthUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * class to manage User Identities
 * including adding new identities
 * and viewing the details of the user certificate
 */

public class UserIdentityManager implements AuthConstants, ActionListener {
    // Singleton
    private static UserIdentityManager uim = null;
    
    /**
     * Set by manageUserIdentity; New and Delete update it alongside the list model so the two stay
     * in step.
     */
    private static UserInfos userInfos = null;
    /**
     * Parent for message boxes and the certificate viewer; it is null until manageUserIdentity has
     * run.
     */
    private static JPanel listPanel = null;
    /**
     * The identity list whose model holds the pseudo entry first, then every stored identity; its
     * selection drives Delete, View and loadUserIdentity.
     */
    private static JList identities = null;

    // constructor made protected as this is created via getInstance()
    protected UserIdentityManager() {}

    /**
     * Get a reference to the Singleton Identity Manager
     */
    public static UserIdentityManager getInstance() throws AuthorizationException {
        // The instance is created only once; later calls return it regardless of any later change
        // to the property.
        if (uim == null) {
        try {
            String name = System.getProperty("USER_IDENTITY_MANAGER_CLASS_NAME",
        "gov.rallaren.dsd.auth.mngmt.UserIdentityManager");
            // The class named by the property must be UserIdentityManager or a subclass whose
            // no-argument constructor can be reached by reflection, or the cast and instantiation
            // fail.
            Class clazz = Class.forName(name);
            uim = (UserIdentityManager)clazz.newInstance();
        }
        catch (Exception ex) {
            // Any reflection or cast failure is reported as an AuthorizationException that carries
            // only the cause's message.
            throw new AuthorizationException("Unable to start authorizer:" + ex.getMessage());
        }
        }
        return uim;
    }

    /**
     * Opens the user identity dialog; the same dialog serves the manage usage (true) and the
     * regular usage at start-up (false).
     */
    public void createUserIdentityDialog(boolean manage) throws AuthorizationException {
        // Both usages open the same manage dialog.
        manageUserIdentity();
    }

    /**
     * Manage User Identities
     */
    public void manageUserIdentity() throws AuthorizationException { 
        // Refreshed on every call, so the list always reflects the current UserInfos.
        userInfos = AuthorizationManager.getInstance().getUserInfos();

        listPanel = new JPanel();

        File userInfoFile = getUserInfoFile();
        // Default pseudo entry, used when no user-info file exists.
        String userDN = "PSEUDO USER";

        if ( userInfoFile.exists() ) {
        try {
            FileReader reader = new FileReader( userInfoFile );
            BufferedReader in = new BufferedReader( reader );
            // Only the first line of the file is used, wrapped so that it starts with PSEUDO;
            // Delete, View and loadUserIdentity recognise pseudo entries by that prefix.
            if ( (userDN = in.readLine() ) != null) {
            userDN = "PSEUDO["+userDN+"]";
            }
            reader.close();
            in.close();
        }
        catch (IOException ioe) {
            throw new RuntimeException( ioe.getMessage(), ioe );
        }
        }
                        
        String userIdentity;
        if ( UserInfo.getInstance() != null ) {

        // The title shows the text before the first slash with its first three characters dropped,
        // so a subject DN beginning "CN=name/" shows "name".
        StringTokenizer st = new StringTokenizer( UserInfo.getInstance().getSubjectDN(), "/" );            
        userIdentity = "Running Scishare as: " + st.nextToken().substring(3);
        } else {

        userIdentity = "Running Scishare as: "+userDN;

        }

        JPanel labelPanel = new JPanel();
        JLabel titleLabel = new JLabel(userIdentity);
        labelPanel.add(titleLabel);
        
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.add(labelPanel);
        
        DefaultListModel dlm = new DefaultListModel();
        // The pseudo entry is always the first list item, ahead of the stored identities.
        dlm.addElement(userDN);
        
        String[] userIdentities = userInfos.getUserIdentities();
        
        for (int i = 0; i < userIdentities.length; i++) {
        dlm.addElement(userIdentities[i]);
        }
        
        identities = new JList(dlm);
        // Reselects the identity chosen last time, or the pseudo entry when none has been
        // recorded.
        identities.setSelectedValue(System.getProperty("USER IDENTITY", userDN), true);
        JScrollPane jsp = new JScrollPane(identities);
        jsp.setPreferredSize(new Dimension(200, 200));
        listPanel.add(jsp);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        
        JButton newButton = new JButton("New");
        newButton.addActionListener(this);
        JButton deleteButton = new JButton("Delete");
        deleteButton.addActionListener(this);
        JButton viewButton = new JButton("View");
        viewButton.addActionListener(this);
        
        JPanel hlpPanel = new JPanel(new BorderLayout());
        hlpPanel.add( new JLabel("   "), BorderLayout.NORTH);
        hlpPanel.add( new JLabel("   "), BorderLayout.SOUTH);        
        JButton helpButton = new JButton("HELP");
        helpButton.addActionListener(this);
        
        buttonPanel.add(newButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(viewButton);
        buttonPanel.add(hlpPanel);
        buttonPanel.add(helpButton);
        
        JPanel jp = new JPanel();
        jp.add(listPanel);
        jp.add(buttonPanel);
        
        JComponent[] comps = { jp };
        Object[] buttons = { "OK", "Cancel" };        
        
        JFrame jf = new JFrame();
        
        // The visible frame serves as the owner of the modal dialog that follows.
        jf.setLocationRelativeTo(listPanel);
        jf.show();
        // Blocks until the dialog closes; the value is "OK", "Cancel", or an Integer CLOSED_OPTION
        // when the window is closed, and the last two take the else branch.
        Object value = Widgets.createConfDialog(jf, comps, "User Identities", buttons ).getValue();
    
        jf.dispose();
        
        if ( value.equals("OK") ) {
        
        try {
            // Loading failures are shown to the user rather than thrown to the caller.
            loadUserIdentity();
        }
        catch (GeneralSecurityException gse) {
            JOptionPane.showMessageDialog(listPanel, gse.getMessage());
        }
        catch (IOException ioe) {
            JOptionPane.showMessageDialog(listPanel, ioe.getMessage());            
        }
        
        } else {
        
        // The warning appears only when no real identity is loaded.
        if ( UserInfo.getInstance() == null ) {

        String warning =

            "You will run Scishare as "+userDN+"\n"+
            "Changing User Identity can be through Security item menu.";
            
        JOptionPane.showMessageDialog(listPanel, warning);
        }
            
        // Cancelling or closing records the pseudo DN as the identity property.
        System.setProperty("USER IDENTITY", userDN);
        }
    }

    public void actionPerformed(ActionEvent event) {

        String actionName = event.getActionCommand();

        if (actionName.equals("New")) {

        // Element 0 is the private key and element 1 the certificate chain; a null result ends the
        // New action without changes.
        Object[] rt = P12ReaderUtil.loadUserP12();

        if ( rt != null ) {
        
        try {
        
            PrivateKey pk = (PrivateKey)rt[0];
            Certificate[] certs = (Certificate[])rt[1];
            X509Certificate x509 = (X509Certificate)certs[0];
            // The leaf certificate's subject DN becomes the list entry, the keystore alias and the
            // source of the file name.
            String userIdentity = x509.getSubjectDN().toString();

            DefaultListModel dlm = (DefaultListModel)identities.getModel();

            // A duplicate is only selected; nothing is written a second time.
            if (dlm.contains(userIdentity) ) {
            
            identities.setSelectedValue(userIdentity, true);
            return;

            }

            Properties props = System.getProperties();
            String base = props.getProperty("AUTH_BASE", ".");
            
            File p12Base = new File(base+File.separator+"SD", "P12");
            p12Base.mkdirs();
            
            // The file name is the absolute hash code of the DN, so a hash of -42 gives "42.p12".
            // Delete, View and loadUserIdentity compute the same name.
            int hash = userIdentity.hashCode();
            if (hash < 0) {
            hash *= -1;
            }
            // Uses the Bouncy Castle provider; loading with null creates an empty keystore to
            // fill.
            KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");            
            keyStore.load(null, null);
            // The same PasswordManager password protects both the key entry and the written file,
            // and loadUserIdentity and viewUserIdentity open the file with it.
            keyStore.setKeyEntry( userIdentity, pk,
                          PasswordManager.getInstance().getPassword(), certs);
            
            FileOutputStream fos = new FileOutputStream
            ( new File (p12Base, String.valueOf(hash) + ".p12") );
            keyStore.store(fos, PasswordManager.getInstance().getPassword());
            fos.close();
            // The list and UserInfos are updated only after the file is written, so a storage
            // failure leaves both unchanged.
            userInfos.addUserIdentity(userIdentity);
            dlm.addElement(userIdentity);
            
            identities.setSelectedValue(userIdentity, true);
        }
        catch (GeneralSecurityException gse) {
        
            JOptionPane.showMessageDialog(listPanel, 
             "Couldn't store user identity: " + gse.getMessage(), 
                          "WARNING!", JOptionPane.WARNING_MESSAGE);

        } catch (IOException ioe) {
        
            JOptionPane.showMessageDialog(listPanel, 
             "Couldn't store user identity: " + ioe.getMessage(), 
                          "WARNING!", JOptionPane.WARNING_MESSAGE);

        }
        
        }
        }

        if (actionName.equals("Delete")) {

        String userIdentity = (String)identities.getSelectedValue();

        if ( userIdentity == null ) {
            
            return;
        }

        // Pseudo entries have no keystore file and cannot be removed.
        if (userIdentity.startsWith("PSEUDO")) {
        
            JOptionPane.showMessageDialog(listPanel, 
                          "Cannot remove Pseudo User!");
            return;
        }

        Properties props = System.getProperties();
        String base = props.getProperty("AUTH_BASE", ".");
        
        File p12Base = new File(base+File.separator+"SD"+File.separator+"P12");
        
        int hash = userIdentity.hashCode();
        if (hash < 0) {
            hash *= -1;
        }
        
        File file = new File(p12Base, String.valueOf(hash) + ".p12");
        // The entry leaves the list and UserInfos only if the file is actually deleted; a missing
        // file leaves the entry in place with a warning.
        if ( !file.delete() ) {
            JOptionPane.showMessageDialog(listPanel, "Warning: Couldn't delete " + userIdentity);
        } else {
            // remove from list and ui object
            DefaultListModel dlm = (DefaultListModel)identities.getModel();
            dlm.removeElement(userIdentity);
            userInfos.removeUserIdentity(userIdentity);
        }
        }

        if (actionName.equals("View")) {

        String userIdentity = (String)identities.getSelectedValue();
        
        if ( userIdentity != null ) {
        // Pseudo entries have no certificate to show, so View does nothing for them.
        if ( userIdentity.startsWith("PSEUDO") ) {
            return;
        }
        try {
            viewUserIdentity(userIdentity);
        }
        catch (Exception e) {
            // Any lookup, keystore or cast error appears as a message box.
            JOptionPane.showMessageDialog(listPanel, e.getMessage());
        }
        }

        }

        if ( actionName.equals("OK")) {

        try {
            // Same handling as confirming the dialog in manageUserIdentity.
            loadUserIdentity();
        }
        catch (GeneralSecurityException gse) {
            JOptionPane.showMessageDialog(listPanel, gse.getMessage());
        }
        catch (IOException ioe) {
            JOptionPane.showMessageDialog(listPanel, ioe.getMessage());            
        }
        
        }

        if ( actionName.equals("HELP")) {
        
        // Adds lib/scishare.jar to the class path when that jar exists, and passes the help text
        // as the argument.
        if ( !(new File("lib/scishare.jar")).exists() ) {

        CmdInterface.execCmd("java gov.rallaren.dsd.auth.mngmt.HelpPanel " + help);
        } else {
        
        CmdInterface.execCmd("java -cp lib/scishare.jar gov.rallaren.dsd.auth.mngmt.HelpPanel " + help);
        }
        }

    }
    
    /**
     * Applies the current list selection: no selection records the pseudo DN and nothing else; a
     * pseudo selection also clears UserInfo; any other entry loads its keystore as the active
     * credential.
     */
    protected void loadUserIdentity() 
        throws GeneralSecurityException, IOException {
    
        String userDN = "PSEUDO USER";
        
        File userInfoFile = getUserInfoFile();
        if ( userInfoFile.exists() ) {
        BufferedReader in
            = new BufferedReader( new FileReader( userInfoFile ) );
        // Rebuilds the pseudo DN the same way manageUserIdentity does, so both use the same
        // recorded value.
        if ( (userDN = in.readLine() ) != null) {
            userDN = "PSEUDO["+userDN+"]";
        }
        in.close();
        }
        
        String userIdentity = (String)identities.getSelectedValue();

        if ( userIdentity == null ) {
            System.setProperty("USER IDENTITY", userDN);
            return;
        }
    
        if (userIdentity.startsWith("PSEUDO")) {
        
        System.setProperty("USER IDENTITY", userDN);
        
        // Ensure no sessions are reused with the old credential set
        invalidateSessions();
        
        UserInfo.setInstance(null);
        
        return;
        }
        
        Properties props = System.getProperties();
        
        String base = props.getProperty("AUTH_BASE", ".");
        
        File p12Base = new File(base+File.separator+"SD"+File.separator+"P12");
        
        int hash = userIdentity.hashCode();
        if (hash < 0) {
            hash *= -1;
        }
        
        File file = new File(p12Base, String.valueOf(hash) + ".p12");
        
        FileInputStream fis = new FileInputStream(file);
    
        KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
        // Opened with the Bouncy Castle provider, matching how New wrote the file.
        keyStore.load(fis, PasswordManager.getInstance().getPassword());
        Enumeration aliases = keyStore.aliases();
        // Only the first alias is used; files written by New hold exactly one entry.
        String alias = (String)aliases.nextElement();
        Certificate[] chain = keyStore.getCertificateChain(alias);
        PrivateKey pKey = (PrivateKey)keyStore.getKey( alias, PasswordManager.getInstance().getPassword());

        // Ensure no sessions are reused with the old credential set
        invalidateSessions();
        
        UserInfo.setInstance(new UserInfo(chain, pKey));
        
        fis.close();
        
        // The property is set only after loading succeeds, so a failure leaves the previous
        // identity recorded.
        System.setProperty("USER IDENTITY", userIdentity);
    }

    public static void viewUserIdentity(String userIdentity) 
        throws GeneralSecurityException, IOException {
    
        X509Certificate cert;
        // An untrusted user has no keystore file; its certificate is the one its peer presented.
        Certificate[] chain = UntrustedUserList.getInstance().getUntrustedUserCertificateChain(userIdentity);
        if (chain != null) {
            cert = (X509Certificate)chain[0];
        } else {
        Properties props = System.getProperties();

        String base = props.getProperty("AUTH_BASE", ".");
        
        File p12Base = new File(base+File.separator+"SD"+File.separator+"P12");

        int hash = userIdentity.hashCode();
        if (hash < 0) {
            hash *= -1;
        }
        File file = new File(p12Base, String.valueOf(hash) + ".p12");
        FileInputStream fis = new FileInputStream(file);
        
        // Opened with the default PKCS12 provider, not Bouncy Castle.
        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        
        keyStore.load(fis, PasswordManager.getInstance().getPassword());

        fis.close();

        Enumeration aliases = keyStore.aliases();
        String alias = (String)aliases.nextElement();

        // The viewer uses the first alias's certificate.
        cert = (X509Certificate)keyStore.getCertificate(alias);
        }

        String subjectDN = cert.getSubjectDN().getName();

        String[] chainNames = { "Common Name (CN)", "Organization (O)", "Organizational Unit (OU)" };
        // The DN is split on commas, so a value that contains a comma is split into separate
        // tokens.
        StringTokenizer st = new StringTokenizer(subjectDN, ",");
        String[] tokens = new String[st.countTokens()];

        int i=0;

        while (st.hasMoreTokens()) {

        tokens[i] = st.nextToken();

        i++;
        }

        JPanel subjectPane = new JPanel();

        // Four rows: CN, O, OU and the serial number.
        subjectPane.setLayout( new GridLayout(4,2));
        subjectPane.setBorder( BorderFactory.createTitledBorder(
                     BorderFactory.createEtchedBorder()," Issued To "));
        subjectPane.add( new JLabel(chainNames[0]));
        subjectPane.add( getLabel( tokens, "CN="));
        subjectPane.add( new JLabel("Organization (O)"));
        subjectPane.add( getLabel( tokens, "O="));
        subjectPane.add( new JLabel("Organizational Unit (OU)"));
        subjectPane.add( getLabel( tokens, "OU="));
        subjectPane.add( new JLabel("Serial Number"));
        subjectPane.add( new JLabel(cert.getSerialNumber().toString()));

        String issuerDN = cert.getIssuerDN().getName();

        // The issuer DN is split the same way as the subject DN.
        st = new StringTokenizer(issuerDN, ",");
        tokens = new String[st.countTokens()];

        i=0;

        while (st.hasMoreTokens()) {

        tokens[i] = st.nextToken();
        i++;
        }

        JPanel issuerPane = new JPanel();
        issuerPane.setLayout( new GridLayout(3,2));
        issuerPane.setBorder( BorderFactory.createTitledBorder(
                     BorderFactory.createEtchedBorder()," Issued By "));
        issuerPane.add( new JLabel(chainNames[0]));
        issuerPane.add( getLabel( tokens, "CN="));
        issuerPane.add( new JLabel("Organization (O)"));
        issuerPane.add( getLabel( tokens, "O="));
        issuerPane.add( new JLabel("Organizational Unit (OU)"));
        issuerPane.add( getLabel( tokens, "OU="));

        JPanel validityPane = new JPanel();
        validityPane.setLayout( new GridLayout(2,2));
        validityPane.setBorder( BorderFactory.createTitledBorder(
                     BorderFactory.createEtchedBorder()," Validity "));
        validityPane.add( new JLabel("Issued On "));
        validityPane.add( new JLabel(cert.getNotBefore().toString()));
        validityPane.add( new JLabel("Expires On "));
        validityPane.add( new JLabel(cert.getNotAfter().toString()));

        // The trailing empty panel adds a blank area below the three sections.
        Object[] comps = { subjectPane, issuerPane, validityPane, new JPanel()};
        Object[] actions = { "Close" };

        // Blocks until Close is pressed or the window is closed; the result is not used.
        Widgets.createConfDialog(listPanel, comps, "Certificate Viewer", actions );
    }

    /**
     * Returns the value of the first token whose trimmed text starts with the prefix. "OU=x" does
     * not start with "O=", so O and OU never collide. The last "=" piece is kept, so " O=Lab"
     * gives "Lab". The placeholder label is returned when no token matches.
     */
    private static JLabel getLabel(String[] tokens, String match) {

        for ( int i =0; i<tokens.length; i++) {

        String token = tokens[i].trim();

        if ( token.startsWith(match) ) {

            StringTokenizer st = new StringTokenizer(token, "=");

            String name = "";
            
            while ( st.hasMoreElements() ) {

            name = st.nextToken();

            }
            
            return new JLabel(name);
        } 
        }

        return new JLabel("<No Part Of Certificate>");

    }

    /**
     * Resolves to AUTH_BASE/SD/USER_INFO_FILE, where AUTH_BASE defaults to the working directory.
     */
    private File getUserInfoFile() {
    
        Properties props = System.getProperties();
        String base = props.getProperty("AUTH_BASE", ".");
        
        return new File(base+File.separator+"SD",
                     "USER_INFO_FILE");
    }

    /**
     * Invalidates every cached client session of the shared SSL context, so the next connection
     * has to do a full handshake.
     */
    private void invalidateSessions() 
        throws GeneralSecurityException, IOException {
        
        SSLContext ctx = SSLAuthUtil.getSSLContext();
        SSLSessionContext sslCtx = ctx.getClientSessionContext();
        
        Enumeration ids = sslCtx.getIds();
        
        while ( ids.hasMoreElements() ) {
            
            byte[] sessionID = (byte[])ids.nextElement();
            SSLSession session = sslCtx.getSession(sessionID);
            session.invalidate();
        }
    }
    
    /**
     * The text contains literal backslash-n pairs, not newline characters, and is passed as a
     * command-line argument.
     */
    private static String help = 
    
    "User Identity Manager : When the user starts the application " +
    "for the first time, Scishare will use the default settings " +
    "that identify the user (PSEUDO USER). Pseudo users are provided with " +
    "automatically generated X.509 certificates and have access " +
    "to public resources. But these peers will not be granted higher " + 
    "levels of trust in the system. " +
    "Even though the application runs in a secure state, it is highly " + 
    "recommended that the user should use his/her own p12 " + 
    "(The file extension assigned to all Certificates " +
    "exported from Netscape Communicator using the PKCS #12 standard.)" +
    "file to login. \\n \\n " +
    "When managing \"User Identity\", the user has the following options: \\n \\n " +
    "1. Create new user identity :  To create a new user identity the " + 
    "user should click on  \"New\" and a dialog will pop up asking the user " +
    "to enter his p12 file and the password for that file. If the \"OK\" " +
    "button is clicked, then the selected user identity will be used to identify " + 
    "the user in communication with other users. \\n \\n " +
    "2.\tDelete user identity : To delete a user identity from the list of " +
    "user identities the user should select the user identity and " +
    "click on \"Delete\" button. \\n \\n " +
    "3.\tView user identity : To view a selected user identity, the user " +
    "should click on \"View\" button. This will display information contained " + 
    "in the certificate issued  for this user. ";

}
