/*
 * Builds a temporary directory tree, installs a default SSL context from a freshly generated
 * self-signed key, starts a GenericNode that serves that tree through an FSDatabase, and has a
 * GenericAgent query it over HTTPS. The ask helper blocks on a latch until the agent's handler
 * receives the first response. The test then checks the returned item description and its service
 * description. The node is stopped and the tree deleted in a finally block, so a failed assertion
 * still frees the port and the files.
 */
package gov.rallaren.dsd.discofish;

import static org.junit.Assert.*;

import gov.rallaren.dsd.discofish.agents.GenericAgent;
import gov.rallaren.dsd.discofish.dbs.FSDatabase;
import gov.rallaren.dsd.discofish.nodes.GenericNode;
import gov.rallaren.dsd.discofish.services.http.SSLUtil;
import gov.rallaren.dsd.rdmf.QRHandler;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionNaturalLanguage;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

/**
 * The discofish job: a GenericNode over an FSDatabase answers a GenericAgent's query, the query
 * and the response each going over the HTTPS server and client services.
 */
public class GenericNodeAgentTest {

   @Test(timeout = 60000)
   public void nodeOverFSDatabaseAnswersAgentQueryOverHttps() throws Exception {
      File root = Files.createTempDirectory("fsdb").toFile();
      new File(root, "docs").mkdirs();
      // Three files at two depths: only report-2004.txt holds the word "report", and café-menu.txt
      // carries a non-ASCII letter for the second query.
      write(new File(root, "docs/report-2004.txt"), "r");
      write(new File(root, "notes.txt"), "n");
      write(new File(root, "docs/café-menu.txt"), "c");
      // The password "pw" must match the one the key entry is stored under in selfSigned; the path
      // lies inside root, so deleting the tree at the end also removes it.
      SSLUtil.setDefaultSSLContext(SSLUtil.createSSLContext(selfSigned(), "pw".toCharArray(),
                                                            new File(root, "RAND").getPath()));
      // freePort closes its socket before returning, so these ports are only likely to be free,
      // not reserved.
      int nodePort = freePort(), agentPort = freePort();
      // The FSDatabase base URL uses the node's own port and the /files/ prefix, which is why the
      // resource expected below is /files/docs/report-2004.txt and the port is nodePort.
      GenericNode node = new GenericNode(Collections.singletonList(https(nodePort)).iterator(),
            new FSDatabase(root, new URL("https://127.0.0.1:" + nodePort + "/files/")));
      node.startNode();
      // The first iterator names the node to query and the second an HTTPS endpoint on agentPort;
      // the two ports differ so both can listen on the same host.
      GenericAgent agent = new GenericAgent(Collections.singletonList(https(nodePort)).iterator(),
            Collections.singletonList(https(agentPort)).iterator());
      try {
         List<ItemDescription> found = ask(agent, "report");
         ItemDescription d = found.get(0);
         assertEquals("report-2004.txt", d.getName());
         assertEquals("false", d.getValue("TRUSTED"));
         ServiceDescription sd = (ServiceDescription) d.serviceDescriptions().next();
         assertEquals("/files/docs/report-2004.txt", sd.getResource());
         assertEquals(nodePort, sd.getPort());
         // The size is read after the other checks; further responses would still be appended to
         // the synchronized list.
         assertEquals(1, found.size());

         // a word with a letter of two bytes: the request bodies are read by their byte length
         assertEquals("café-menu.txt", ask(agent, "café").get(0).getName());
      } finally {
         node.stopNode();
         delete(root);
      }
   }

   /** Starts a query for the word and waits for its first response. */
   private static List<ItemDescription> ask(GenericAgent agent, String word) throws Exception {
      // The handler can run on another thread while the test reads the list, so the list is
      // synchronized.
      final List<ItemDescription> found = Collections.synchronizedList(new ArrayList<ItemDescription>());
      // A count of one means ask waits only for the first response; later ones are still added to
      // found.
      final CountDownLatch latch = new CountDownLatch(1);
      agent.startQuery(query(word), new QRHandler() {
         public void handleQueryResponse(Query q, ItemDescription r) {
            found.add(r);
            latch.countDown();
         }
      });
      // Two waits of 20 s each fit within the test's 60 s timeout.
      assertTrue("no response to " + word, latch.await(20, TimeUnit.SECONDS));
      return found;
   }

   /**
    * Builds a message with one query holding one simple English expression; the ID "1" is reused
    * on every call.
    */
   private static QueryMsg query(String word) {
      Expression e = new Expression();
      e.setType(ExpressionType.SIMPLE);
      e.setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH);
      e.setContent(word);
      Query q = new Query();
      q.setID("1");
      q.addExpression(e);
      QueryMsg qm = new QueryMsg();
      qm.addQuery(q);
      return qm;
   }

   private static ServiceDescription https(int port) {
      ServiceDescription sd = new ServiceDescription();
      sd.setProtocol("https");
      sd.setAddress("127.0.0.1");
      sd.setPort(port);
      sd.setResource("/");
      return sd;
   }

   /**
    * The certificate's issuer equals its subject, and it is valid from one minute ago to one hour
    * ahead, so slight clock skew does not make it not yet valid.
    */
   private static KeyStore selfSigned() throws Exception {
      Security.addProvider(new BouncyCastleProvider());
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      KeyPair kp = g.generateKeyPair();
      X509V3CertificateGenerator cg = new X509V3CertificateGenerator();
      cg.setSerialNumber(BigInteger.ONE);
      cg.setIssuerDN(new X509Name("CN=node"));
      cg.setSubjectDN(new X509Name("CN=node"));
      cg.setNotBefore(new Date(System.currentTimeMillis() - 60000));
      cg.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
      cg.setPublicKey(kp.getPublic());
      cg.setSignatureAlgorithm("SHA256WithRSAEncryption");
      X509Certificate cert = cg.generate(kp.getPrivate(), "BC");
      KeyStore ks = KeyStore.getInstance("pkcs12");
      // Loading with nulls creates an empty keystore, which must happen before setKeyEntry.
      ks.load(null, null);
      ks.setKeyEntry("node", kp.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
      return ks;
   }

   static int freePort() throws Exception {
      // Port 0 lets the operating system pick any free port.
      ServerSocket s = new ServerSocket(0);
      int p = s.getLocalPort();
      s.close();
      return p;
   }

   static void write(File f, String s) throws Exception {
      FileOutputStream o = new FileOutputStream(f);
      // The platform default charset is used, and the contents written here are ASCII.
      o.write(s.getBytes());
      o.close();
   }

   /**
    * Deletes children first because File.delete fails on a non-empty directory; listFiles returns
    * null for a plain file, which ends the recursion.
    */
   static void delete(File f) {
      File[] c = f.listFiles();
      if (c != null) for (File x : c) delete(x);
      f.delete();
   }
}
