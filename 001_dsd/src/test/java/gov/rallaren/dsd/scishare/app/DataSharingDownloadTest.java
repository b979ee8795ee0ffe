/*
 * Runs the sharing and download programs end to end over one temporary folder. setUp uses LocalApp
 * to add two files to the "share" state, one under a PUBLIC data policy and one under a PRIVATE
 * one, then starts DataSharingApp on a free port. Each test builds an item file with item and
 * hands it to DownloadApp, which keeps its own "fetch" state. The server is started for each test
 * and killed in tearDown before the folder is deleted.
 */
package gov.rallaren.dsd.scishare.app;

import gov.rallaren.dsd.Children;
import static org.junit.Assert.*;

import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.ExpressionNaturalLanguage;
import gov.rallaren.dsd.rdmf.elements.ExpressionType;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The DataSharingApp and DownloadApp job, each from its main in its own JVM with its own state
 * folder: the item, as a search returns it (the shared file's description with the data
 * server's HTTPS service description), downloads byte for byte; a file under a PRIVATE data
 * policy is refused.
 */
public class DataSharingDownloadTest {

   /**
    * dir is the working folder of every child program, so relative paths such as data/pub.bin and
    * got/pub.bin resolve under it; share and fetch are the two state folders.
    */
   File dir, share, fetch;
   Process server;
   int port;

   @Before
   public void setUp() throws Exception {
      dir = Apps.tempDir("datashare");
      share = Apps.home(dir, "share");
      fetch = Apps.home(dir, "fetch");
      new File(dir, "data").mkdirs();
      // A fixed seed gives the same 250000 bytes on each run, so a failing comparison can be
      // repeated.
      byte[] bytes = new byte[250000];
      new Random(7).nextBytes(bytes);
      Files.write(new File(dir, "data/pub.bin").toPath(), bytes);
      Apps.write(new File(dir, "data/secret.txt"), "not for you");
      String local = "gov.rallaren.dsd.scishare.app.LocalApp";
      Apps.run(dir, share, local, "add", "data/pub.bin", "-s", "pw", "-M", "PUBLIC", "-D", "PUBLIC");
      Apps.run(dir, share, local, "add", "data/secret.txt", "-s", "pw", "-M", "PUBLIC", "-D", "PRIVATE");
      // Binding to port 0 lets the system pick a free port; the socket is closed at once so the
      // server can bind the same number.
      ServerSocket s = new ServerSocket(0);
      port = s.getLocalPort();
      s.close();
      server = Apps.builder(dir, share, new ArrayList<String>(), "gov.rallaren.dsd.scishare.app.DataSharingApp",
                            "-s", "pw", "-p", Integer.toString(port), "-O", "-g", "stdout", "-G", "INFO_LEVEL").start();
      // The tests only start once the server's output announces the service, with a limit of 60
      // given to Children.until.
      Children.until(server, out -> out.contains("starting data sharing service"), 60);
   }

   @After
   public void tearDown() throws Exception {
      // Waiting for the killed process means Apps.delete below does not run while the server still
      // has its files open.
      server.destroyForcibly();
      server.waitFor(10, TimeUnit.SECONDS);
      Apps.delete(dir);
   }

   /** The item as the metadata node answers a search for the name: served at 127.0.0.1:port. */
   File item(String name) throws Exception {
      ScishareDatabase db = new ScishareDatabase();
      db.loadState(share.getPath());
      ScishareExpression se = new ScishareExpression();
      se.setName(name);
      Expression e = new Expression();
      e.setType(ExpressionType.SIMPLE);
      e.setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH);
      e.setContent(se.toString());
      Item[] found = db.executeQuery(e);
      // The name must pick exactly one item, or the description taken from found[0] would be
      // arbitrary.
      assertEquals(1, found.length);
      Item item = new Item();
      item.setItemDescription(found[0].getItemDescription());
      ServiceDescription sd = new ServiceDescription();
      sd.setProtocol("https");
      sd.setAddress("127.0.0.1");
      sd.setPort(port);
      sd.setResource("/");
      item.getItemDescription().addServiceDescription(sd);
      File f = new File(dir, name + ".xml");
      FileOutputStream out = new FileOutputStream(f);
      item.toStream(out);
      out.close();
      return f;
   }

   Apps.Result download(String name) throws Exception {
      // -S got/name is resolved against dir, which is where the byte comparison reads the copy.
      return Apps.run(dir, fetch, "gov.rallaren.dsd.scishare.app.DownloadApp", "-s", "pw", "-i", item(name).getPath(),
                      "-S", "got/" + name, "-O", "-g", "stdout", "-G", "INFO_LEVEL");
   }

   @Test
   public void sharedFileDownloadsOverHttpsByteForByte() throws Exception {
      Apps.Result r = download("pub.bin");
      assertTrue(r.toString(), r.out.contains("Transfer complete."));
      // Besides the console line, the status event must also report COMPLETE.
      assertTrue(r.out, r.out.contains("EVENT=STPStatus") && r.out.contains("STATUS=COMPLETE"));
      assertTrue(Arrays.equals(Files.readAllBytes(new File(dir, "data/pub.bin").toPath()),
                               Files.readAllBytes(new File(dir, "got/pub.bin").toPath())));
   }

   @Test
   public void privateDataIsRefused() throws Exception {
      Apps.Result r = download("secret.txt");
      assertTrue(r.toString(), r.out.contains("Permission Denied") && r.out.contains("Transfer failed!!!"));
      // A refused download may leave an empty file behind; only a file with content fails the
      // test.
      assertFalse(new File(dir, "got/secret.txt").exists() && new File(dir, "got/secret.txt").length() > 0);
   }

   @Test
   public void unreadableItemEndsTheDownload() throws Exception {
      Apps.write(new File(dir, "broken.xml"), "not an item");
      // broken.xml is given relative to dir, the working folder; with no item to read, DownloadApp
      // must exit with code 1.
      Apps.Result r = Apps.run(dir, fetch, "gov.rallaren.dsd.scishare.app.DownloadApp", "-s", "pw", "-i", "broken.xml",
                               "-S", "got/broken");
      assertEquals(r.toString(), 1, r.code);
      assertTrue(r.out, r.out.contains("couldn't read the item"));
   }
}
