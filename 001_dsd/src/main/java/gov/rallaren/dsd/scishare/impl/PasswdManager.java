package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.mngmt.PasswordManager;

import java.io.IOException;

/**
 * Implementation of PasswordManager
 * for different classes
 *
 */
public class PasswdManager extends PasswordManager {

    private char[] passwd;

    /**
     * Returs password
     *
     * @return Password
     */
    public char[] getPassword() {
        // Returns the stored array itself, null before readPassword. An empty array means the last
        // password failed the check.
        return passwd;
    }

    /**
     * Sets a new password has to be implemented
     */
    public void setPassword() {
        //TODO implement it if necessary
        throw new UnsupportedOperationException("readPassword is not supported for this version");
    }

    /**
     * Sets the internal password; if it does not pass the check
     * an empty password is kept instead
     *
     * @throws IOException if any io problem occours
     */
    public void readPassword(char[] passwd) throws IOException {
        // The caller's array is kept by reference. The field is set before checkPassword() runs
        // because that check takes no argument. On failure an empty array replaces it and the
        // caller's array is left as is.
        if (passwd == null) throw new NullPointerException("Password is null");
        this.passwd = passwd;
        if (!checkPassword()) this.passwd = new char[0];
    }


    /**
     * Reset password has to be implemented
     */
    public void resetPassword() {
        //TODO implement it if necessary
        throw new UnsupportedOperationException("resetPassword is not supported for this version");
    }

}
