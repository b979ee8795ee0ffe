/*
 * Supplies one process-wide pseudo identity: an RSA private key and its certificate chain, kept in
 * a PKCS#12 file under AUTH_BASE/SD. init loads the first entry of that store. When the file is
 * absent, init instead generates a key pair with a seeded SHA1PRNG, builds a self-signed ten-year
 * X.509 certificate and saves both under the alias SCI_CLIENT. The same PasswordManager password
 * protects both the store and the key. The BouncyCastle provider must be registered before init,
 * as main does, and the getters return null until init has run.
 */
package gov.rallaren.dsd.auth;

import gov.rallaren.dsd.auth.mngmt.PasswordManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <code>PseudoUser</code> is used for generate user information for
 * pseudo user. The user information file is under $AUTH_BASE/SD
 * directory. If the information does not exist, generate a new pseudo
 * user and store it in the file for later use. 
 *
 */
public class PseudoUser implements AuthConstants {
  /** The singleton instance of pseudo user for users. */
  private static PseudoUser instance;

  /**
   * key and chain are set together by init; a non-null chain marks the identity as already loaded.
   */
  private PrivateKey key;
  private X509Certificate[] chain;

  private PseudoUser() {
  }

  /**
   * Lazily creates the single instance on the first call and returns that same instance
   * afterwards.
   */
  public static PseudoUser getInstance() {
    if(instance == null) {
      instance = new PseudoUser();
    }
    return instance;
  }

  /**
   * Returns false without reading any file if an identity is already held, and true after loading
   * or creating one.
   */
  public boolean init() throws IOException, GeneralSecurityException {
    if (chain != null) { // already got pseudo user
      return false;
    }
    File p12 = getP12File();
    // Asking for provider "BC" needs BouncyCastleProvider registered first, otherwise getInstance
    // throws.
    KeyStore ks = KeyStore.getInstance("pkcs12", "BC");
    if (p12.exists()) {
      ks.load(new FileInputStream(p12), getPassword());
      Enumeration e = ks.aliases();
      // Only the first alias is read, and the store written below holds exactly one entry.
      String alias = (String)e.nextElement();
      key = (PrivateKey)ks.getKey(alias, getPassword());
      Certificate[] temp = ks.getCertificateChain(alias);
      // The chain is copied into an X509Certificate array so getX509CertChain returns the typed
      // chain.
      chain = new X509Certificate[temp.length];
      System.arraycopy(temp, 0, chain, 0, temp.length);      
      return true;
    } else {
      // The random source is self-seeded and also mixes in the SD/RAND_FILE seed when that file
      // exists, otherwise a fresh seed is made and written there.
      SecureRandom sr = createSecureRandom(getSecureRandomFile());
      KeyPair pair = generateRSAKeyPair(NUM_BITS, sr);
      X509Certificate cert = (X509Certificate)
        generateX509Cert(pair.getPublic(), pair.getPrivate(), sr);
      // Loading with null arguments initialises an empty store, which is required before entries
      // can be set.
      ks.load(null,null);      
      ks.setKeyEntry("SCI_CLIENT", pair.getPrivate(), getPassword(),
		     new Certificate[] { cert });
      ks.store(new FileOutputStream(p12), getPassword());
      key = pair.getPrivate();
      chain = new X509Certificate[] { cert };
      return true;
    }
  }

  public X509Certificate[] getX509CertChain() {
    return chain;
  }

  public PrivateKey getPrivateKey() {
    return key;
  }

  private File getSecureRandomFile() {
    Properties props = System.getProperties();
    String base = props.getProperty("AUTH_BASE",".");
    return new File(new File(base, "SD"), "RAND_FILE");
  }

  private char[] getPassword() throws AuthorizationException {
    return PasswordManager.getInstance().getPassword();
  }

  private File getP12File() {
    Properties props = System.getProperties();
    String base = props.getProperty("AUTH_BASE",".");
    File pseudoFileBase = new File(base+File.separator+"SD");
    // The file name is the absolute value of the hash of the fixed default DN, so it stays the
    // same even when the certificate takes its DN from USER_INFO_FILE.
    int hash = "O=SciShare Software,CN=Pseudo User".hashCode();
    if(hash < 0) {
      hash *= -1;
    }
    return new File(pseudoFileBase, String.valueOf(hash) + ".p12");
  }

  private static Certificate generateX509Cert(
    PublicKey pkey, PrivateKey prkey, SecureRandom sr)
    throws GeneralSecurityException, IOException {
    
    X509V3CertificateGenerator  certGen = new X509V3CertificateGenerator();  

    Properties props = System.getProperties();
    String base = props.getProperty("AUTH_BASE", ".");    
    File userInfoFile = new File(new StringBuffer().append(base)
				 .append(File.separator)
				 .append("SD").toString(),
				 "USER_INFO_FILE");
    String userDN = null;
    // Only the first line of USER_INFO_FILE is used, wrapped as a CN: a line "lab1" gives
    // O=SciShare Software,CN=PSEUDO[lab1]. A missing or empty file gives the default DN.
    if(userInfoFile.exists()) {
      BufferedReader in = new BufferedReader(new FileReader(userInfoFile));
      if((userDN = in.readLine()) != null) {
	userDN = new StringBuffer().append("O=SciShare Software,CN=PSEUDO[")
	  .append(userDN).append("]").toString();
      } else {
	userDN = "O=SciShare Software,CN=Pseudo User";
      }
      in.close();
    } else {
      userDN = "O=SciShare Software,CN=Pseudo User";
    }
    X509Name name = new X509Name(userDN);
    certGen.setSubjectDN(name);
    certGen.setSerialNumber(new BigInteger("0"));
    // Issuer equals subject and the certificate is signed with the matching private key, so it is
    // self-signed.
    certGen.setIssuerDN(name);
    certGen.setPublicKey(pkey);
    certGen.setSignatureAlgorithm("SHA1withRSA");    
    // The end date is ten 365-day years later, with no leap days; the long literals keep
    // 315,360,000,000 ms from overflowing an int.
    Date date = new Date();
    certGen.setNotBefore(date);
    // 10 years
    date.setTime(date.getTime() + 10L*365L*86400L*1000L);
    certGen.setNotAfter(date);    
    return certGen.generateX509Certificate(prkey, sr);
  }

  private static KeyPair generateRSAKeyPair(int numbits, SecureRandom sr)
    throws GeneralSecurityException {
    KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
    keyGen.initialize(numbits, sr);   
    return keyGen.genKeyPair();    
  }  
  
  private static SecureRandom createSecureRandom(File useFile) 
    throws IOException, GeneralSecurityException {
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    if (useFile != null && useFile.exists()) {
      FileInputStream fis = new FileInputStream(useFile);
      byte[] seed = new byte[20];
      fis.read(seed);      
      fis.close();
      // Drawing bytes before setSeed makes SHA1PRNG seed itself first, so the file's 20 bytes are
      // added to that state instead of replacing it.
      random.nextBytes(new byte[20]);
      random.setSeed(seed);
    } else {
      // A fresh 20-byte seed is saved to the file so that later runs can mix it in.
      byte[] seed = random.generateSeed(20);
      if (useFile != null) {
        FileOutputStream fos = new FileOutputStream(useFile);
        fos.write(seed);  
        fos.close();
      }
    }
    return random;
  }

  /**
   * Registers BouncyCastle and then runs init once, which creates the PKCS#12 file if it does not
   * yet exist.
   */
  public static void main(String[] args) throws Exception {
    Security.addProvider(new BouncyCastleProvider());
    PseudoUser user = getInstance();
    user.init();
  }
}
