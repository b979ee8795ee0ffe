/*
 * Runs PseudoUser's main against a fresh temporary AUTH_BASE that holds an empty SD folder, with
 * the singletons cleared, so each run starts as a first run. The first test checks the pkcs12
 * store main writes: its certificate's subject, self-signature and private key. It then checks
 * that a new instance's init reads that same certificate back. The second test checks that two
 * runs made after the seed file exists give different public keys. clearSingletons reaches private
 * static fields by name, so it must change whenever those fields are renamed.
 */
package gov.rallaren.dsd.auth;

import gov.rallaren.dsd.auth.mngmt.PasswordManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Comparator;

import junit.framework.TestCase;

public class PseudoUserTest extends TestCase {

  private File base;

  protected void setUp() throws Exception {
    base = Files.createTempDirectory("pseudo").toFile();
    // SD is the security device folder the password set-up makes.
    new File(base, "SD").mkdir();
    // Set before the singletons are cleared, so that any instance built later starts under this
    // directory; the tests then look for main's files under base/SD.
    System.setProperty("AUTH_BASE", base.getPath());
    clearSingletons();
  }

  protected void tearDown() throws Exception {
    clearSingletons();
    System.getProperties().remove("AUTH_BASE");
    deleteTree(base);
  }

  public void testMainMakesKeyStoreAndCertificate() throws Exception {
    FileWriter w = new FileWriter(new File(base, "SD/USER_INFO_FILE"));
    w.write("alice\n");
    w.close();
    PseudoUser.main(new String[0]);
    // The store's name is the absolute hashCode of the fixed distinguished-name string followed by
    // .p12, computed here the same way to find the file.
    File p12 = new File(base, "SD/" + Math.abs("O=SciShare Software,CN=Pseudo User".hashCode()) + ".p12");
    KeyStore ks = KeyStore.getInstance("pkcs12", "BC");
    // The store must open with the password PasswordManager holds, so main is expected to have
    // saved it under that password.
    ks.load(new FileInputStream(p12), PasswordManager.getInstance().getPassword());
    X509Certificate cert = (X509Certificate) ks.getCertificate("SCI_CLIENT");
    assertTrue(cert.getSubjectDN().getName().indexOf("CN=PSEUDO[alice]") >= 0);
    // verify with the certificate's own public key succeeds only if it is self-signed; otherwise
    // it throws and the test fails.
    cert.verify(cert.getPublicKey());
    assertNotNull(ks.getKey("SCI_CLIENT", PasswordManager.getInstance().getPassword()));
    // A later run reads the same key store back instead of making a new user.
    clearSingletons();
    assertTrue(PseudoUser.getInstance().init());
    assertEquals(cert, PseudoUser.getInstance().getX509CertChain()[0]);
  }

  public void testKeyPairsMadeWithTheSeedFileDiffer() throws Exception {
    // the first run leaves the seed file SD/RAND_FILE; the runs after it seed from that file
    PseudoUser.main(new String[0]);
    File p12 = new File(base, "SD/" + Math.abs("O=SciShare Software,CN=Pseudo User".hashCode()) + ".p12");
    PublicKey[] keys = new PublicKey[2];
    for (int i = 0; i < keys.length; i++) {
      // Deleting the store and clearing the singletons on each pass makes main build a new key
      // pair instead of loading the previous one.
      p12.delete();
      clearSingletons();
      PseudoUser.main(new String[0]);
      keys[i] = PseudoUser.getInstance().getX509CertChain()[0].getPublicKey();
    }
    assertFalse(keys[0].equals(keys[1]));
  }

  /** Drops the process-wide singletons so the next use starts as a new program would. */
  public static void clearSingletons() throws Exception {
    // Each pair is a simple class name in gov.rallaren.dsd.auth and one of its static fields; each
    // field is set to null.
    String[][] fields = {{"PseudoUser", "instance"}, {"AuthorizationManager", "authorizationManager"},
                         {"Enforcer", "enforcer"}};
    for (int i = 0; i < fields.length; i++) {
      Field f = Class.forName("gov.rallaren.dsd.auth." + fields[i][0]).getDeclaredField(fields[i][1]);
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  public static void deleteTree(File dir) throws Exception {
    // Reverse path order puts every entry before the directory that holds it, so each directory is
    // already empty when it is deleted.
    Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
  }
}
