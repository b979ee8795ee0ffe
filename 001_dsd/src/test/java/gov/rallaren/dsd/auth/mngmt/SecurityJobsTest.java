/*
 * Drives the security management windows end to end through Swing. startTester runs Tester.main
 * with user.home pointed at a temporary directory. It also makes a self-signed CA and a pkcs12
 * file holding a user key whose certificate that CA signed. The tests run in name order and share
 * state: t1 sets the password that t3 checks and changes, and t2 imports the pkcs12 file that t3
 * expects to be re-encrypted. Each step finds a window by title and a button by text, clicks
 * through invokeLater, and polls with waitFor until the effect shows in the managers or files. The
 * class is skipped without a display.
 */
package gov.rallaren.dsd.auth.mngmt;

import static org.junit.Assert.*;

import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.CAInfo;
import gov.rallaren.dsd.auth.Group;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.auth.Subject;
import gov.rallaren.dsd.auth.UntrustedUserList;
import gov.rallaren.dsd.auth.UserInfo;
import gov.rallaren.dsd.auth.ssl.SSLAuthUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/**
 * The Security jobs, run from Tester's main (as the program starts them) on a display, with the
 * Swing windows driven by their buttons and fields. Runs in name order: the password comes first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SecurityJobsTest {

   /**
    * Temporary directory used as user.home; the SD folder, the imported key stores and the test's
    * own certificate files all live under it and are deleted in cleanUp.
    */
   static File base;
   /**
    * The main Tester frame; its buttons and menu bar open every job the tests drive.
    */
   static Frame tester;
   /**
    * CA key pair whose private key signs the user certificate; caCert is also served as a PEM file
    * in t4.
    */
   static KeyPair caKeys;
   static X509Certificate caCert;
   /**
    * Holds the user key under alias "alice" with the chain user certificate then CA certificate,
    * password p12pass; t4 also offers it as a file that holds no PEM certificate.
    */
   static File p12;

   @BeforeClass
   public static void startTester() throws Exception {
      // An Assume failure skips every test in the class instead of failing it when no display
      // exists.
      Assume.assumeFalse("needs a display (DISPLAY, e.g. Xvfb)", GraphicsEnvironment.isHeadless());
      base = Files.createTempDirectory("authbase").toFile();
      // The program's files go under the user home, so pointing it at base lets the tests find
      // them in base/SD and base/SD/P12.
      System.setProperty("user.home", base.getPath());
      new File(base, "SD").mkdirs();
      // Tester.main returns once it has started; window then polls up to 15 s until the frame is
      // showing.
      Tester.main(new String[0]);
      tester = (Frame)window("Testing Security Settings");
      caKeys = keys();
      // Subject and issuer are the same and the CA signs its own key, making a root certificate.
      caCert = cert("CN=Test CA,O=Test Org", "CN=Test CA,O=Test Org", caKeys.getPublic(), caKeys.getPrivate());
      KeyPair userKeys = keys();
      // Issued by the CA name and signed with the CA's private key, so the user certificate chains
      // to caCert.
      X509Certificate userCert = cert("CN=Alice User,OU=Dev,O=Test Org", "CN=Test CA,O=Test Org",
                                      userKeys.getPublic(), caKeys.getPrivate());
      KeyStore ks = KeyStore.getInstance("pkcs12");
      ks.load(null, null);
      // The chain goes leaf first, then the CA, as KeyStore.setKeyEntry expects for a private key
      // entry.
      ks.setKeyEntry("alice", userKeys.getPrivate(), "p12pass".toCharArray(), new Certificate[] { userCert, caCert });
      p12 = new File(base, "alice.p12");
      FileOutputStream fos = new FileOutputStream(p12);
      ks.store(fos, "p12pass".toCharArray());
      fos.close();
   }

   @AfterClass
   public static void cleanUp() throws Exception {
      // Disposes every window, including the Tester frame and any dialog a failed test left open.
      for (Window w : Window.getWindows()) {
         w.dispose();
      }
      if (base != null) {
         delete(base);
      }
   }

   @Test
   public void t1SetPasswordLoginAndRefuseWrongOne() throws Exception {
      // Both password fields must hold the same text. Afterwards the test waits until
      // PasswordManager accepts the encrypted secret1 and the pseudo-user store appears in SD.
      click(button(tester, "Set New Password"));
      Window w = window("Security Device Password");
      type(w, JPasswordField.class, 0, "secret1");
      type(w, JPasswordField.class, 1, "secret1");
      click(button(w, "OK"));
      PasswordManager pm = PasswordManager.getInstance();
      waitFor(() -> pm.checkPassword(pm.encryptPassword("secret1".toCharArray())));
      waitFor(() -> pseudoP12() != null);

      // A wrong password brings up Invalid Password, then Warning, then the password dialog again;
      // each must be dismissed in that order, or the next window call times out after 15 s.
      click(button(tester, "Login"));
      w = window("User Password");
      type(w, JPasswordField.class, 0, "wrongpw");
      click(button(w, "OK"));
      click(button(window("Invalid Password"), "OK"));
      click(button(window("Warning"), "OK"));
      w = window("User Password");
      type(w, JPasswordField.class, 0, "secret1");
      click(button(w, "OK"));
      gone(w);
      // After the correct login, the argument-less check passes while the encrypted wrong password
      // is still refused.
      assertTrue(pm.checkPassword());
      assertFalse(pm.checkPassword(pm.encryptPassword("wrongpw".toCharArray())));
   }

   @Test
   public void t2ImportViewAndLoadUserIdentity() throws Exception {
      // The first New uses a wrong pkcs12 password and must bring up a WARNING! dialog whose
      // labels contain Couldn't read; the second New uses the right one.
      click(menuItem("User Identity Manager"));
      Window ids = window("User Identities");

      click(button(ids, "New"));
      Window w = window("User Identity");
      type(w, JTextField.class, 0, p12.getPath());
      type(w, JPasswordField.class, 0, "badpass");
      click(button(w, "OK"));
      Window warn = window("WARNING!");
      assertTrue(labels(warn).toString(), labels(warn).toString().contains("Couldn't read"));
      click(button(warn, "OK"));

      click(button(ids, "New"));
      w = window("User Identity");
      type(w, JTextField.class, 0, p12.getPath());
      type(w, JPasswordField.class, 0, "p12pass");
      click(button(w, "OK"));
      // The identities list shows the subject DN of the imported certificate, so its selection
      // proves the import succeeded.
      String dn = readP12Cert().getSubjectDN().toString();
      JList list = find(ids, JList.class, 0);
      waitFor(() -> dn.equals(list.getSelectedValue()));
      // Exactly one file is expected in SD/P12 after import; t3 later re-opens that file with the
      // new password.
      assertEquals(1, new File(base, "SD/P12").list().length);

      click(button(ids, "View"));
      w = window("Certificate Viewer");
      assertTrue(labels(w).toString(), labels(w).contains("Alice User"));
      assertTrue(labels(w).contains("Test CA"));
      click(button(w, "Close"));

      // OK loads the selected identity: UserInfo gets an instance and the USER IDENTITY system
      // property holds the DN.
      click(button(ids, "OK"));
      gone(ids);
      waitFor(() -> UserInfo.getInstance() != null);
      assertEquals(dn, System.getProperty("USER IDENTITY"));
      // X500 principals are compared as well, so the check does not rest on one DN string form.
      assertEquals(readP12Cert().getSubjectX500Principal(),
                   ((X509Certificate)UserInfo.getInstance().getCertificateChain()[0]).getSubjectX500Principal());
   }

   @Test
   public void t3ChangePasswordRekeysStores() throws Exception {
      // First the current-password field gets a wrong value, which must be refused with a Message
      // dialog; the retry gives the password set in t1.
      click(menuItem("Password Manager"));
      Window w = window("Reset New Password");
      type(w, JPasswordField.class, 0, "notmine");
      type(w, JPasswordField.class, 1, "secret22");
      type(w, JPasswordField.class, 2, "secret22");
      click(button(w, "OK"));
      click(button(window("Message"), "OK"));

      w = window("Reset New Password");
      type(w, JPasswordField.class, 0, "secret1");
      type(w, JPasswordField.class, 1, "secret22");
      type(w, JPasswordField.class, 2, "secret22");
      click(button(w, "OK"));
      PasswordManager pm = PasswordManager.getInstance();
      // The new password is accepted and the old one refused.
      waitFor(() -> pm.checkPassword(pm.encryptPassword("secret22".toCharArray())));
      assertFalse(pm.checkPassword(pm.encryptPassword("secret1".toCharArray())));
      // Both the pseudo-user store and the single imported store must now open with secret22;
      // loading either with secret1 must throw IOException.
      File[] stores = { pseudoP12(), new File(base, "SD/P12").listFiles()[0] };
      for (File f : stores) {
         KeyStore ks = KeyStore.getInstance("pkcs12");
         ks.load(new FileInputStream(f), "secret22".toCharArray());
         try {
            KeyStore.getInstance("pkcs12").load(new FileInputStream(f), "secret1".toCharArray());
            fail(f + " still opens with the old password");
         } catch (java.io.IOException expected) {
         }
      }
   }

   @Test
   public void t4AddListAndRemoveCAInfos() throws Exception {
      // Three CAs arrive three ways: caCert from a PEM file, httpCa over HTTP, ldapCa from the
      // LDAP directory.
      KeyPair k2 = keys(), k3 = keys();
      X509Certificate httpCa = cert("CN=Http CA,O=Test Org", "CN=Http CA,O=Test Org", k2.getPublic(), k2.getPrivate());
      X509Certificate ldapCa = cert("CN=Test LDAP CA,O=Test Org", "CN=Test LDAP CA,O=Test Org", k3.getPublic(), k3.getPrivate());
      File pem = new File(base, "ca.pem");
      Files.write(pem.toPath(), pem(caCert).getBytes());

      // Port 0 lets the system pick a free loopback port; getAddress().getPort() reads it back for
      // the URL.
      HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      byte[] b = pem(httpCa).getBytes();
      // Serves the PEM bytes with their exact length as Content-Length and closes each exchange.
      http.createContext("/ca2.pem", ex -> {
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
         });
      http.start();
      InMemoryDirectoryServer ldap = ldap(ldapCa);
      String ldapPort = String.valueOf(ldap.getListenPort());
      try {
         click(button(tester, "Manage CA"));
         Window mgr = window("CA Manager");

         // from a certificate file; its identity directory is asked for
         click(button(mgr, "NEW"));
         // After a file or HTTP source, the program shows a Message and then a second URL Panel
         // for the CA's directory, pointed here at the in-memory LDAP server.
         urlPanel("file", "", "", pem.getPath());
         click(button(window("Message"), "OK"));
         urlPanel("ldap", "127.0.0.1", ldapPort, "dc=example,dc=org");
         // caNames keys read CN first, unlike the O-first slash form the group and policy panels
         // use.
         waitFor(() -> caNames().contains("/CN=Test CA/O=Test Org"));

         // a file that holds no certificate is refused
         click(button(mgr, "NEW"));
         // The pkcs12 file holds no PEM certificate, so adding it must end in an Authorization
         // Error and add nothing.
         urlPanel("file", "", "", p12.getPath());
         click(button(window("Authorization Error"), "OK"));

         // from a URL on 127.0.0.1
         click(button(mgr, "NEW"));
         urlPanel("http", "127.0.0.1", String.valueOf(http.getAddress().getPort()), "/ca2.pem");
         click(button(window("Message"), "OK"));
         urlPanel("ldap", "127.0.0.1", ldapPort, "dc=example,dc=org");
         waitFor(() -> caNames().contains("/CN=Http CA/O=Test Org"));

         // from the LDAP directory: base, then the CN found there
         click(button(mgr, "NEW"));
         // An LDAP source takes the base DN, then an LDAP Panel listing the entries found there,
         // then an untitled dialog to confirm; window(null) matches that dialog.
         urlPanel("ldap", "127.0.0.1", ldapPort, "dc=example,dc=org");
         click(button(window("LDAP Panel"), "OK"));
         click(button(window(null), "OK"));
         waitFor(() -> caNames().contains("/CN=Test LDAP CA/O=Test Org"));
         CAInfo fromLdap = AuthorizationManager.getInstance().getCAInfo("/CN=Test LDAP CA/O=Test Org");
         assertEquals(ldapCa, fromLdap.toCertArray()[0]);
         // The directory is stored as an ldap URL of host, port and base DN.
         assertEquals("ldap://127.0.0.1:" + ldapPort + "/dc=example,dc=org", fromLdap.toDirArray()[0].toString());

         JList list = find(mgr, JList.class, 0);
         // Three entries: the file, HTTP and LDAP CAs; the refused file added none.
         assertEquals(3, list.getModel().getSize());
         // Selection goes by the CAInfo object itself, since that is what the list model holds.
         onEdt(() -> list.setSelectedValue(fromLdap, false));
         click(button(mgr, "DELETE"));
         // Both AuthorizationManager and the list must drop to two, and CAInfoManager must agree.
         waitFor(() -> caNames().size() == 2 && list.getModel().getSize() == 2);
         assertEquals(2, CAInfoManager.getInstance().getCAInfos().length);
         click(button(mgr, "OK"));
      } finally {
         // Stops both servers even when a step fails, so their threads and ports do not outlive
         // the test.
         http.stop(0);
         ldap.shutDown(true);
      }
   }

   @Test
   public void t5GroupsPrincipalsAndDirectories() throws Exception {
      AuthorizationManager am = AuthorizationManager.getInstance();
      click(menuItem("Group Manager"));
      Window mgr = window("Group Manager");
      click(button(mgr, "NEW"));
      Window w = window("Input");
      type(w, JTextField.class, 0, "readers");
      click(button(w, "OK"));
      // The group exists once the Input dialog's name is accepted.
      waitFor(() -> am.containsGroup("readers"));

      click(button(mgr, "ADD PRINCIPAL"));
      w = window("User Panel");
      // The first field takes the subject DN and the second the CA DN, both in slash form with O
      // first.
      type(w, JTextField.class, 0, "/O=Test Org/CN=Bob");
      type(w, JTextField.class, 1, "/O=Test Org/CN=Test CA");
      click(button(w, "OK"));
      Subject bob = new Subject("/O=Test Org/CN=Bob", "/O=Test Org/CN=Test CA");
      waitFor(() -> am.getGroup("readers").containsPrincipal(bob));

      click(button(mgr, "ADD DIRECTORY"));
      // No server is started on port 3890; the test checks only the stored URL string.
      urlPanel("ldap", "127.0.0.1", "3890", "o=test");
      waitFor(() -> am.getGroup("readers").toDirectoryArray().length == 1);
      assertEquals("ldap://127.0.0.1:3890/o=test", am.getGroup("readers").toDirectoryArray()[0].toString());

      // find counts JLists in component order; index 1 is taken as the principal list and index 2
      // as the directory list.
      JList pris = find(mgr, JList.class, 1), dirs = find(mgr, JList.class, 2);
      onEdt(() -> pris.setSelectedIndex(0));
      click(button(mgr, "REMOVE PRINCIPAL"));
      waitFor(() -> am.getGroup("readers").toPrincipalArray().length == 0);
      onEdt(() -> dirs.setSelectedIndex(0));
      click(button(mgr, "REMOVE DIRECTORY"));
      waitFor(() -> am.getGroup("readers").toDirectoryArray().length == 0);

      click(button(mgr, "DELETE"));
      waitFor(() -> !am.containsGroup("readers"));
      click(button(mgr, "OK"));
   }

   @Test
   public void t6CreateEditAndDeletePolicy() throws Exception {
      AuthorizationManager am = AuthorizationManager.getInstance();
      // Made directly through AuthorizationManager so the group is there for the Groups chooser to
      // pick.
      am.createGroup("writers", true);
      click(menuItem("Policy Manager"));
      Window mgr = window("Policy Manager");
      click(button(mgr, "NEW"));
      Window w = window("Input");
      type(w, JTextField.class, 0, "shared");
      click(button(w, "OK"));
      waitFor(() -> am.containsPolicy("shared"));
      Policy policy = am.getPolicy("shared");

      click(button(mgr, "EDIT"));
      Window ed = window("Policy Editor: shared");
      click(button(ed, "ADD GROUP"));
      // A name that matches no group must be refused with a Message and leave the policy
      // unchanged.
      chooseGroup("nosuchgroup");
      click(button(window("Message"), "OK"));
      click(button(ed, "ADD GROUP"));
      chooseGroup("writers");
      waitFor(() -> policy.containsGroup(am.getGroup("writers")));

      click(button(ed, "ADD USER"));
      w = window("User Panel");
      type(w, JTextField.class, 0, "/O=Test Org/CN=Mallory");
      type(w, JTextField.class, 1, "/O=Test Org/CN=Test CA");
      click(button(w, "OK"));
      // A user added in the editor lands on the policy's rejected-user list.
      waitFor(() -> policy.toRejectedUserArray().length == 1);

      // allowing any user drops the groups
      click(button(ed, "Allow any user"));
      waitFor(() -> policy.getAllowAny());
      assertEquals(0, policy.toGroupArray().length);
      assertEquals(0, find(ed, JList.class, 0).getModel().getSize());

      // JList 1 of the editor is the rejected-user list.
      onEdt(() -> find(ed, JList.class, 1).setSelectedIndex(0));
      click(button(ed, "REMOVE USER"));
      waitFor(() -> policy.toRejectedUserArray().length == 0);
      click(button(ed, "Close"));
      gone(ed);

      onEdt(() -> find(mgr, JList.class, 0).setSelectedValue(policy, false));
      click(button(mgr, "DELETE"));
      waitFor(() -> !am.containsPolicy("shared"));
      click(button(mgr, "OK"));
   }

   @Test
   public void t7ListAndViewUntrustedUser() throws Exception {
      // A peer whose certificate no CA info vouches for becomes an untrusted user.
      KeyPair k = keys();
      // Self-signed, so it chains to none of the CA infos added in t4.
      X509Certificate bob = cert("CN=Bob Peer,O=Elsewhere", "CN=Bob Peer,O=Elsewhere", k.getPublic(), k.getPrivate());
      KeyStore ks = KeyStore.getInstance("pkcs12");
      ks.load(null, null);
      ks.setKeyEntry("bob", k.getPrivate(), "x".toCharArray(), new Certificate[] { bob });
      // A TLS server on a free loopback port that presents the peer certificate, with a backlog of
      // one.
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      kmf.init(ks, "x".toCharArray());
      SSLContext sctx = SSLContext.getInstance("TLS");
      sctx.init(kmf.getKeyManagers(), null, null);
      SSLServerSocket ss = (SSLServerSocket)sctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
      // Accepts one connection, completes the handshake and reads until the client closes; errors
      // are ignored because that close may end the read with one.
      Thread server = new Thread(() -> {
            try (SSLSocket s = (SSLSocket)ss.accept()) {
               s.startHandshake();
               s.getInputStream().read();
            } catch (Exception ignored) {
            }
         });
      server.start();
      // The client uses the program's SSL context. The handshake must complete, since an exception
      // here fails the test. The assertion below then checks that the program recorded the peer as
      // untrusted.
      try (SSLSocket c = (SSLSocket)SSLAuthUtil.getSSLContext().getSocketFactory()
              .createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
         c.startHandshake();
      }
      ss.close();
      // The DN comes from a copy re-parsed by the standard X.509 factory, not from the Bouncy
      // Castle object, so its string form is the JDK's.
      String dn = ((X509Certificate)java.security.cert.CertificateFactory.getInstance("X.509")
                   .generateCertificate(new java.io.ByteArrayInputStream(bob.getEncoded()))).getSubjectDN().toString();
      assertTrue(UntrustedUserList.getInstance().containsUntrustedUser(dn));

      UntrustedUsers uu = new UntrustedUsers();
      // The untrusted-users window is built and shown on the event thread, as Swing requires.
      onEdt(() -> uu.showUntrustedUsers());
      Window w = window("Untrusted Users");
      JList list = find(w, JList.class, 0);
      onEdt(() -> list.setSelectedValue(dn, false));
      assertEquals(dn, list.getSelectedValue());
      click(button(w, "View"));
      Window v = window("Certificate Viewer");
      assertTrue(labels(v).toString(), labels(v).contains("Bob Peer"));
      click(button(v, "Close"));
      click(button(w, "OK"));
   }

   @Test
   public void t8HelpButtonStartsHelpPanel() throws Exception {
      click(menuItem("User Identity Manager"));
      Window ids = window("User Identities");
      // HELP starts a child process whose command line contains HelpPanel and the help text
      // itself.
      click(button(ids, "HELP"));
      ProcessHandle[] help = new ProcessHandle[1];
      waitFor(() -> {
            Optional<ProcessHandle> p = ProcessHandle.current().children()
               .filter(h -> h.info().commandLine().orElse("").contains("HelpPanel")).findFirst();
            p.ifPresent(h -> help[0] = h);
            return p.isPresent();
         });
      try {
         String cmd = help[0].info().commandLine().get();
         assertTrue(cmd, cmd.contains("User Identity Manager : When the user starts"));
         // Waiting 1.5 s and checking the process is still alive shows the panel did not exit at
         // once.
         Thread.sleep(1500);
         assertTrue("HelpPanel ended: " + cmd, help[0].isAlive());
      } finally {
         // Destroyed in finally so no help process outlives the test.
         help[0].destroy();
      }
      click(button(ids, "Cancel"));
      gone(ids);
   }

   /* ---------------- helpers ---------------- */

   interface Cond { boolean ok() throws Exception; }
   /**
    * Cond and Run let the lambdas throw checked exceptions.
    */
   interface Run { void run() throws Exception; }

   /**
    * Polls every 50 ms for up to 15 s. An exception from the condition ends the wait at once and
    * fails the test. A timeout fails with the titles of the showing windows.
    */
   static void waitFor(Cond c) throws Exception {
      long end = System.currentTimeMillis() + 15000;
      while (!c.ok()) {
         if (System.currentTimeMillis() > end) fail("timed out; showing: " + showing());
         Thread.sleep(50);
      }
   }

   /**
    * Waits for the body on the event thread; checked exceptions are wrapped so they can leave the
    * Runnable, and invokeAndWait rethrows them wrapped again.
    */
   static void onEdt(Run r) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
            try { r.run(); } catch (Exception e) { throw new RuntimeException(e); }
         });
   }

   /** The showing window with this title (null or "" for an untitled dialog), newest first. */
   static Window window(String title) throws Exception {
      Window[] found = new Window[1];
      waitFor(() -> {
            Window[] ws = Window.getWindows();
            for (int i = ws.length - 1; i >= 0; i--) {
               String t = ws[i] instanceof Dialog ? ((Dialog)ws[i]).getTitle()
                  : ws[i] instanceof Frame ? ((Frame)ws[i]).getTitle() : null;
               // A null title matches only a Dialog whose title is null or empty, never a Frame;
               // any other title must match exactly.
               boolean match = title == null ? (t == null || t.isEmpty()) && ws[i] instanceof Dialog : title.equals(t);
               if (match && ws[i].isShowing()) { found[0] = ws[i]; return true; }
            }
            return false;
         });
      return found[0];
   }

   /**
    * Titles of the showing windows for the timeout message; windows that are neither Dialog nor
    * Frame show as "?".
    */
   static List<String> showing() {
      List<String> l = new ArrayList<String>();
      for (Window w : Window.getWindows()) {
         if (w.isShowing()) l.add(w instanceof Dialog ? ((Dialog)w).getTitle() : w instanceof Frame ? ((Frame)w).getTitle() : "?");
      }
      return l;
   }

   static void gone(Window w) throws Exception {
      waitFor(() -> !w.isShowing());
   }

   /**
    * Depth-first over nested containers. Because JPasswordField extends JTextField, password
    * fields are left out when plain text fields are asked for, so text-field indexes count only
    * plain fields.
    */
   static <T extends Component> List<T> all(Container c, Class<T> cls, List<T> out) {
      for (Component k : c.getComponents()) {
         if (cls.isInstance(k) && (cls != JTextField.class || !(k instanceof JPasswordField))) out.add(cls.cast(k));
         if (k instanceof Container) all((Container)k, cls, out);
      }
      return out;
   }

   static <T extends Component> T find(Container c, Class<T> cls, int i) throws Exception {
      List<T> l = new ArrayList<T>();
      // The list is rebuilt on each poll, and the wait ends once index i exists.
      waitFor(() -> { l.clear(); all(c, cls, l); return l.size() > i; });
      return l.get(i);
   }

   static AbstractButton button(Container c, String text) throws Exception {
      AbstractButton[] b = new AbstractButton[1];
      waitFor(() -> {
            for (AbstractButton k : all(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
               // A button must be showing, have a width and a non-negative x; until layout gives
               // it these, it is passed over.
               if (text.equals(k.getText()) && k.isShowing() && k.getWidth() > 0 && k.getX() >= 0) { b[0] = k; return true; }
            }
            return false;
         });
      return b[0];
   }

   /**
    * Only the direct items of each top-level menu are searched; getItem gives null for entries
    * such as separators, which are skipped.
    */
   static JMenuItem menuItem(String text) {
      javax.swing.JMenuBar bar = ((javax.swing.JFrame)tester).getJMenuBar();
      for (int i = 0; i < bar.getMenuCount(); i++) {
         for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
            JMenuItem it = bar.getMenu(i).getItem(j);
            if (it != null && text.equals(it.getText())) return it;
         }
      }
      throw new AssertionError("no menu item " + text);
   }

   static void click(AbstractButton b) {
      // invokeLater rather than invokeAndWait, so a click that opens a modal dialog does not block
      // the test thread; doClick(0) presses with no hold time.
      SwingUtilities.invokeLater(() -> b.doClick(0));
   }

   static <T extends JTextField> void type(Container c, Class<T> cls, int i, String text) throws Exception {
      T f = find(c, cls, i);
      // Text is set on the event thread, after find has waited for the field to exist.
      onEdt(() -> f.setText(text));
   }

   static List<String> labels(Container c) {
      List<String> l = new ArrayList<String>();
      for (JLabel k : all(c, JLabel.class, new ArrayList<JLabel>())) l.add(k.getText());
      return l;
   }

   /**
    * Fills the protocol box, then host, port and file fields in that order, and waits for the
    * panel to close.
    */
   static void urlPanel(String prot, String host, String port, String file) throws Exception {
      Window w = window("URL Panel");
      JComboBox box = find(w, JComboBox.class, 0);
      onEdt(() -> box.setSelectedItem(prot));
      type(w, JTextField.class, 0, host);
      type(w, JTextField.class, 1, port);
      type(w, JTextField.class, 2, file);
      click(button(w, "OK"));
      gone(w);
   }

   static void chooseGroup(String name) throws Exception {
      Window w = window("Groups");
      JComboBox box = find(w, JComboBox.class, 0);
      onEdt(() -> box.setSelectedItem(name));
      click(button(w, "OK"));
      gone(w);
   }

   static List<String> caNames() throws Exception {
      List<String> l = new ArrayList<String>();
      // Each CA is named by CAInfoManager's key for its certificate array, the form t4 waits for.
      for (CAInfo c : AuthorizationManager.getInstance().toCAInfoArray()) l.add(CAInfoManager.getKey(c.toCertArray()));
      return l;
   }

   static File pseudoP12() {
      // Same file-name rule as main uses for the pseudo-user store; null until the file exists,
      // which t1 polls on.
      int hash = Math.abs("O=SciShare Software,CN=Pseudo User".hashCode());
      File f = new File(base, "SD/" + hash + ".p12");
      return f.exists() ? f : null;
   }

   static X509Certificate readP12Cert() throws Exception {
      KeyStore ks = KeyStore.getInstance("pkcs12");
      ks.load(new FileInputStream(p12), "p12pass".toCharArray());
      return (X509Certificate)ks.getCertificate("alice");
   }

   static KeyPair keys() throws Exception {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      return g.generateKeyPair();
   }

   static X509Certificate cert(String subject, String issuer, PublicKey pub, PrivateKey signer) throws Exception {
      X509V3CertificateGenerator g = new X509V3CertificateGenerator();
      // nanoTime gives each certificate made in the run its own serial number.
      g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
      g.setIssuerDN(new X509Name(issuer));
      g.setSubjectDN(new X509Name(subject));
      // Valid from one minute back for one day (86400000 ms).
      g.setNotBefore(new Date(System.currentTimeMillis() - 60000));
      g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
      g.setPublicKey(pub);
      g.setSignatureAlgorithm("SHA256withRSA");
      return g.generateX509Certificate(signer);
   }

   static String pem(X509Certificate c) throws Exception {
      // PEM body: MIME Base64 with 64-character lines separated by "\n", between the certificate
      // markers.
      return "-----BEGIN CERTIFICATE-----\n"
         + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(c.getEncoded())
         + "\n-----END CERTIFICATE-----\n";
   }

   static InMemoryDirectoryServer ldap(X509Certificate ca) throws Exception {
      InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=org");
      // A null schema turns off schema checking, so the domain entry and the CA entry with its
      // binary attribute are accepted as they are.
      cfg.setSchema(null);
      // Plain LDAP on a free loopback port with no socket factory; getListenPort reports the port.
      cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
      InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
      ds.add(new Entry("dc=example,dc=org", new Attribute("objectClass", "top", "domain"), new Attribute("dc", "example")));
      // The CA entry sits right under the base DN, where the LDAP import in t4 looks for it;
      // cACertificate;binary holds the DER bytes compared in t4.
      ds.add(new Entry("cn=Test LDAP CA,dc=example,dc=org",
                       new Attribute("objectClass", "top", "applicationProcess", "certificationAuthority"),
                       new Attribute("cn", "Test LDAP CA"),
                       new Attribute("cACertificate;binary", ca.getEncoded())));
      ds.startListening();
      return ds;
   }

   static void delete(File f) {
      File[] k = f.listFiles();
      // listFiles gives null for a plain file, which ends the recursion; contents go before their
      // directory.
      if (k != null) for (File c : k) delete(c);
      f.delete();
   }
}
