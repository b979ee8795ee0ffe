package gov.rallaren.dsd.auth;

/**
 * Interface containing various system wide constants.
 */
public interface AuthConstants {

  /**
   * Properties only setting for specifing auth manager class name.
   */
  public final static String AUTHORIZATION_MANAGER_CLASS_NAME=
    "AUTHORIZATION_MANAGER_CLASS_NAME";
  /**
   * Proerties only setting for specifing auth enforcer class name.
   */
  public final static String AUTHORIZATION_ENFORCER_CLASS_NAME=
    "AUTHORIZATION_ENFORCER_CLASS_NAME";
  /**
   * Proerties only setting for specifing password mangager class name.
   */
  public final static String PASSWORD_MANAGER_CLASS_NAME=
    "PASSWORD_MANAGER_CLASS_NAME";
  /**
   * Proerties only setting for specifing user identity mangager class name.
   */
  public final static String USER_IDENTITY_MANAGER_CLASS_NAME=
    "USER_IDENTITY_MANAGER_CLASS_NAME";
  /**
   * Property setting for specifing the base directory for authorization.
   */
  public final static String AUTH_BASE="AUTH_BASE";
  /**
   * Property setting for specifing the authorization directory, relative to base.
   */
  public final static String AUTH_STATE="AUTH_STATE";
  /**
   * Property setting for specifing the authorizaton file.
   */
  public final static String AUTH_FILE="AUTH_FILE";
  /**
   * Property setting for specifing the random seed file.
   */
  public final static String RAND_FILE="RAND_FILE";
  /**
   * Property setting for specifing the user info file.
   */
  public final static String USER_INFO_FILE="USER_INFO_FILE";
  /**
   * Universal constant (makes things clear).
   */
  public final static String SD="SD";
  /**
   * Universal constant (makes things clear).
   */
  public final static String P12="P12";
  /**
   * Universal constant.
   */
  public final static int NUM_BITS=1024;
  /**
   * Universal constant (Of course this would be better as a property setting).
   */
  public final static String PSEUDO_DN="O=SciShare Software,CN=Pseudo User";
  /**
   * Universal constant.
   */
  public final static String ALIAS="SCI_CLIENT";
  /**
   * principal name for psuedo user
   */
  public final static String PSEUDO_USER="PSEUDO USER";
  /**
   * principal name for user identity
   */
  public final static String USER_IDENTITY="USER IDENTITY";
  /**
   * algorithm for key stores.
   */
  public final static String PKCS12="pkcs12";
  /**
   * name of provider (fixme should be a property).
   */
  public final static String BC="BC";
  /**
   * name of algorithm for key stores.
   */
  public final static String RSA="RSA";
  /**
   * name of algorithm for secure random.
   */
  public final static String SHA1PRNG = "SHA1PRNG";
  /**
   * name of algorithm for certificates.
   */
  public final static String SHA1_WITH_RSA="SHA1withRSA";

}
