/*
 * Picks the credentials for the current user: a named identity whose PKCS#12 keystore is loaded
 * into UserInfo, or a pseudo user for which UserInfo is cleared. manageUserIdentity switches on
 * GUI mode, after which loadUserIdentity defers to the superclass. Outside that mode,
 * setUserIdentity has to be called before loadUserIdentity chooses the identity. setClassProperty
 * puts this class's name in a system property.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.UserInfo;
import gov.rallaren.dsd.auth.mngmt.PasswordManager;
import gov.rallaren.dsd.auth.mngmt.UserIdentityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Properties;

public class UserIDMng extends UserIdentityManager {
    private String userIdentity;
    private boolean isGUIMode = false;

    public UserIDMng() {}
    
    public static void setClassProperty() {
        System.setProperty("USER_IDENTITY_MANAGER_CLASS_NAME",
                           "gov.rallaren.dsd.scishare.impl.UserIDMng");
    }

    public void manageUserIdentity() throws AuthorizationException {
        // The flag is set before the superclass call, so loadUserIdentity takes the superclass
        // path during that call and in all later calls.
        isGUIMode = true;
        super.manageUserIdentity();
    }    
    
    public void setUserIdentity(String userIdentity) throws IOException {
        if (userIdentity == null) {
            // A null identity becomes the pseudo-user marker, which loadUserIdentity recognises by
            // its "PSEUDO" prefix.
            this.userIdentity = "PSEUDO USER";
            return;
        }
        this.userIdentity = userIdentity;
    }
    
    public void loadUserIdentity() throws GeneralSecurityException, IOException {
        if (isGUIMode) {
            super.loadUserIdentity();
            return;
        }        
        
        isGUIMode = false;
        // Any identity that starts with "PSEUDO", and an identity never set, counts as the pseudo
        // user.
        if (userIdentity == null || userIdentity.startsWith("PSEUDO")) {
            // No real identity: clear the user info so the pseudo user is used.
            UserInfo.setInstance(null);
            return;
        }
        
        Properties props = System.getProperties();
        String base = props.getProperty("AUTH_BASE", ".");
        // The keystores live in AUTH_BASE/SD/P12, and AUTH_BASE defaults to the current directory.
        File p12Base = new File(base + File.separator + "SD" + File.separator + "P12");
        // The file name is the identity's String.hashCode made non-negative. For example, "abc"
        // hashes to 96354, so the file is 96354.p12.
        int hash = userIdentity.hashCode();
        if (hash < 0) {
            hash = hash * -1;
        }
        File file = new File(p12Base, String.valueOf(hash) + ".p12");
        // If no such file exists, the method returns and leaves UserInfo unchanged.
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
            keyStore.load(fis,
                          PasswordManager.getInstance().getPassword());
            Enumeration aliases = keyStore.aliases();
            // Only the first alias is used, and a keystore with no entries makes nextElement throw
            // NoSuchElementException.
            String alias = (String)aliases.nextElement();
            Certificate[] chain = keyStore.getCertificateChain(alias);
            PrivateKey pKey =
                (PrivateKey)keyStore.getKey(alias,
                                            PasswordManager.getInstance().getPassword());
            UserInfo.setInstance(new UserInfo(chain, pKey));
        }
    }
}
