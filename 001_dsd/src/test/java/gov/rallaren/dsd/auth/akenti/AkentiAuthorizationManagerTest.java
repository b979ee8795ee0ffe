/*
 * Tests the Akenti authorization manager and enforcer, both picked through system properties and
 * working over a fresh temporary directory. setUp registers the BouncyCastle provider, makes the
 * base directory with its SD subdirectory, sets the properties and clears the cached singletons,
 * so the first getInstance in each test builds new objects from these settings. Each test starts
 * from setUpData's policy and group, then checks one area: a save and load round trip through
 * files, the files that removals delete, the enforcer's allow and deny decisions, and that a
 * failed call leaves the in-memory state unchanged.
 */
package gov.rallaren.dsd.auth.akenti;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.auth.PseudoUserTest;
import gov.rallaren.dsd.auth.Subject;
import gov.rallaren.dsd.auth.util.DNUtil;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import junit.framework.TestCase;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AkentiAuthorizationManagerTest extends TestCase {

  /**
   * Issuer DN shared by all three test subjects.
   */
  private static final String CA = "/O=Lab/CN=Test CA";
  private final Subject alice = new Subject("/O=Lab/CN=alice", CA);
  private final Subject bob = new Subject("/O=Lab/CN=bob", CA);
  private final Subject carol = new Subject("/O=Lab/CN=carol", CA);
  private File base;

  protected void setUp() throws Exception {
    // Registers BouncyCastle for the certificate generator in caCert; if the provider is already
    // installed, addProvider adds nothing.
    Security.addProvider(new BouncyCastleProvider());
    base = Files.createTempDirectory("akenti").toFile();
    new File(base, "SD").mkdir();
    // AUTH_BASE points the manager at this test's own directory, under which it writes ROOT,
    // ATTRIBUTES and USECONDS.
    System.setProperty("AUTH_BASE", base.getPath());
    System.setProperty("AUTHORIZATION_MANAGER_CLASS_NAME", "gov.rallaren.dsd.auth.akenti.AkentiAuthorizationManager");
    System.setProperty("AUTHORIZATION_ENFORCER_CLASS_NAME", "gov.rallaren.dsd.auth.akenti.AkentiEnforcer");
    // Without clearing, getInstance could return a manager or enforcer from an earlier test, still
    // bound to that test's deleted directory.
    PseudoUserTest.clearSingletons();
  }

  protected void tearDown() throws Exception {
    // Singletons are cleared before the properties and files go, so no cached instance outlives
    // the directory it used.
    PseudoUserTest.clearSingletons();
    System.getProperties().remove("AUTH_BASE");
    System.getProperties().remove("AUTHORIZATION_MANAGER_CLASS_NAME");
    System.getProperties().remove("AUTHORIZATION_ENFORCER_CLASS_NAME");
    PseudoUserTest.deleteTree(base);
  }

  /** Policy "data" granted to local group "staff" (alice, bob) with bob rejected. */
  private AuthorizationManager setUpData() throws Exception {
    // After these calls the tests expect two files in ATTRIBUTES, one for each member of staff.
    AuthorizationManager m = AuthorizationManager.getInstance();
    m.createPolicy("data");
    m.createGroup("staff", true);
    m.addPrincipal(alice, "staff");
    m.addPrincipal(bob, "staff");
    m.addGroup("staff", "data");
    // Bob is both a member of the granted group and a rejected user; testEnforcerDecisions expects
    // the rejection to win.
    m.addRejectedUser(bob, "data");
    return m;
  }

  public void testSaveAndLoadInNewInstance() throws Exception {
    AuthorizationManager m = setUpData();
    X509Certificate ca = caCert();
    URL idDir = new File(base, "ids").toURL();
    m.createCAInfo(new X509Certificate[] {ca}, new URL[] {idDir});
    assertTrue(m.save());

    // Dropping the cached manager forces getInstance to build a new one, which knows the policy
    // only if load reads back what save wrote.
    PseudoUserTest.clearSingletons();
    AuthorizationManager n = AuthorizationManager.getInstance();
    assertNotSame(m, n);
    assertTrue(n instanceof AkentiAuthorizationManager);
    assertTrue(n.load());
    // The saved policy for "data" sits at ROOT/data/htauthority and must carry a signature
    // element.
    assertTrue(new String(Files.readAllBytes(new File(base, "ROOT/data/htauthority").toPath()))
               .contains("<Signature algorithm=\"SHA256withRSA\">"));
    assertTrue(n.getPolicy("data").containsGroup(n.getGroup("staff")));
    assertTrue(n.getPolicy("data").containsRejectedUser(bob));
    assertTrue(n.getGroup("staff").containsPrincipal(alice));
    // getCAInfo is keyed by the CA subject DN after DNUtil converts it.
    String caName = DNUtil.to500String(ca.getSubjectDN().toString());
    assertEquals(idDir, n.getCAInfo(caName).toDirArray()[0]);
    // The CA info is also in the root policy file: removing it there finds its chain.
    assertTrue(n.removeCAInfo(caName));
  }

  public void testRemovals() throws Exception {
    AuthorizationManager m = setUpData();
    File attrs = new File(base, "ATTRIBUTES");
    assertEquals(2, attrs.list().length);
    assertTrue(m.removePrincipal(alice, "staff"));
    // Each principal removal deletes exactly one attribute file.
    assertEquals(1, attrs.list().length);

    // The member's certificate gone by other means: the removal fails and the member stays.
    new File(attrs, attrs.list()[0]).delete();
    try {
      m.removePrincipal(bob, "staff");
      fail();
    } catch (AuthorizationException ex) {
      assertTrue(m.getGroup("staff").containsPrincipal(bob));
    }

    m.removePolicy("data");
    assertFalse(m.containsPolicy("data"));
    assertFalse(new File(base, "ROOT/data/htauthority").exists());
    // Deleting the policy leaves one use-condition file, the one whose name begins with "ROOT.".
    String[] ucs = new File(base, "USECONDS").list();
    assertEquals(1, ucs.length);
    assertTrue(ucs[0].startsWith("ROOT."));
  }

  public void testEnforcerDecisions() throws Exception {
    AuthorizationManager m = setUpData();
    m.createPolicy("open");
    m.setAllowAny(true, "open");
    // Chosen by AUTHORIZATION_ENFORCER_CLASS_NAME; it sees the manager's changes without any save.
    Enforcer e = Enforcer.getInstance();
    assertTrue(e instanceof AkentiEnforcer);
    assertTrue(e.checkAccess("data", alice));
    assertFalse(e.checkAccess("data", bob));
    // Carol is in no group, and "data" does not allow any user.
    assertFalse(e.checkAccess("data", carol));
    assertTrue(e.checkAccess("open", carol));
    // Turning allow-any off again must take effect at the very next check.
    m.setAllowAny(false, "open");
    assertFalse(e.checkAccess("open", carol));
    // a policy name the manager does not know, such as a deleted one, denies
    assertFalse(e.checkAccess("gone", alice));
  }

  public void testErrorPaths() throws Exception {
    AuthorizationManager m = setUpData();
    // A rejected user is named by its CN.
    Subject noCN = new Subject("/O=Lab/OU=robots", CA);
    try {
      m.addRejectedUser(noCN, "data");
      fail();
    } catch (AuthorizationException ex) {
      assertFalse(m.getPolicy("data").containsRejectedUser(noCN));
    }
    // A distributed group needs issuers and directories before a policy can take it.
    m.createGroup("remote", false);
    try {
      m.addGroup("remote", "data");
      fail();
    } catch (AuthorizationException ex) {
      assertFalse(m.getPolicy("data").containsGroup(m.getGroup("remote")));
    }
    // CA infos go into the root policy; anything else in its place is refused.
    File root = new File(base, "ROOT/htauthority");
    File rootUC = new File(base, "USECONDS").listFiles((d, n) -> n.startsWith("ROOT."))[0];
    // REPLACE_EXISTING overwrites any htauthority already at the root, so the root file ends up
    // holding the use-condition content.
    Files.copy(rootUC.toPath(), root.toPath(), StandardCopyOption.REPLACE_EXISTING);
    try {
      m.createCAInfo(new X509Certificate[] {caCert()}, new URL[] {base.toURL()});
      fail();
    } catch (AuthorizationException ex) {
      // The refused CA info must not be kept in memory.
      assertEquals(0, m.toCAInfoArray().length);
    }
  }

  /**
   * Builds a self-signed test CA: its subject and issuer share one name, it is signed with its own
   * private key, and it is valid from now for 86400000 ms, which is one day.
   */
  private static X509Certificate caCert() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(1024);
    KeyPair pair = kpg.generateKeyPair();
    X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
    X509Name name = new X509Name("O=Lab,CN=Test CA");
    gen.setSubjectDN(name);
    gen.setIssuerDN(name);
    gen.setSerialNumber(BigInteger.ONE);
    gen.setPublicKey(pair.getPublic());
    gen.setSignatureAlgorithm("SHA1withRSA");
    gen.setNotBefore(new Date());
    gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
    return gen.generateX509Certificate(pair.getPrivate());
  }
}
