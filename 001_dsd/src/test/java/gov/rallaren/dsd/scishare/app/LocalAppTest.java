/*
 * Drives LocalApp's add, update, remove, getall, getsub and sync commands against one state folder
 * and checks their printed output and exit codes. setUp lays out one 12 byte file and a folder
 * with a subfolder. Each command works on the state the earlier ones left, so the order of
 * commands inside a test matters. The other tests check that a missing file, a wrong password file
 * and a state folder without a security device are refused.
 */
package gov.rallaren.dsd.scishare.app;

import gov.rallaren.dsd.Children;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LocalApp job, each command a run of LocalApp's main in its own JVM over one state folder
 * (SCISHARE_HOME).
 */
public class LocalAppTest {

   static final String MAIN = "gov.rallaren.dsd.scishare.app.LocalApp";
   File dir, home;

   @Before
   public void setUp() throws Exception {
      dir = Apps.tempDir("localapp");
      home = Apps.home(dir, "home");
      new File(dir, "data/folder/sub").mkdirs();
      // "hello world\n" is 12 bytes, the Size later expected for one.txt.
      Apps.write(new File(dir, "data/one.txt"), "hello world\n");
      Apps.write(new File(dir, "data/folder/a.txt"), "a");
      Apps.write(new File(dir, "data/folder/sub/b.txt"), "b");
   }

   @After
   public void tearDown() {
      Apps.delete(dir);
   }

   /**
    * Every run uses dir as its working folder and home as its state, so relative paths in args
    * resolve under dir.
    */
   Apps.Result local(String... args) throws Exception {
      return Apps.run(dir, home, MAIN, args);
   }

   @Test
   public void addGetUpdateRemoveSync() throws Exception {
      // Messages name resources by their full path, though the commands are given relative ones.
      String d = dir.getPath() + "/data";
      Apps.Result r = local("add", "data/one.txt", "-s", "pw", "-d", "one file", "-M", "PUBLIC", "-D", "PUBLIC");
      assertTrue(r.toString(), r.out.contains(d + "/one.txt -- is added to the database."));
      r = local("add", "data/folder", "-r", "-s", "pw", "-d", "a folder", "-M", "PUBLIC", "-D", "PRIVATE");
      assertTrue(r.toString(), r.out.contains(d + "/folder/sub/b.txt -- is added to the database."));
      r = local("getall", "-s", "pw", "-o", "all.txt");
      String all = new String(Files.readAllBytes(new File(dir, "all.txt").toPath()));
      // Five items: one.txt, plus folder, a.txt, sub and sub/b.txt from the recursive add.
      assertTrue(all, all.startsWith("Number of items 5"));
      assertTrue(all, all.contains("Resource name: " + d + "/one.txt\nSubscription type: CHILDREN\n"
                                   + "Description: one file\nFile type: FILE\nSize: 12\n"));
      // A plain add is recorded as CHILDREN and an add with -r as RECURSIVE; the folder's PRIVATE
      // data policy shows in the next check.
      assertTrue(all, all.contains("Resource name: " + d + "/folder\nSubscription type: RECURSIVE\n"));
      assertTrue(all, all.contains("Meta Policy: PUBLIC\nData Policy: PRIVATE\n"));
      r = local("getsub", "-s", "pw");
      // getsub lists only what was added directly, one.txt and folder, not the files found under
      // folder.
      assertTrue(r.toString(), r.out.startsWith("Number of items 2"));
      assertFalse(r.out, r.out.contains("a.txt"));

      r = local("update", "data/one.txt", "-s", "pw", "-d", "new words", "-M", "PUBLIC", "-D", "PUBLIC");
      assertTrue(r.toString(), r.out.contains(d + "/one.txt -- is updated."));
      r = local("remove", "data/folder/sub/b.txt", "-s", "pw");
      assertTrue(r.toString(), r.out.contains(d + "/folder/sub/b.txt -- is removed from the database."));
      r = local("getall", "-s", "pw");
      // Removing sub/b.txt leaves four items; one.txt keeps its size of 12 under its new
      // description.
      assertTrue(r.toString(), r.out.startsWith("Number of items 4"));
      assertTrue(r.out, r.out.contains("Description: new words\nFile type: FILE\nSize: 12\n"));

      // sync finds the file made since and the one deleted; a one-time sync then ends
      Apps.write(new File(dir, "data/folder/sub/c.txt"), "c");
      new File(dir, "data/folder/a.txt").delete();
      Process p = Apps.builder(dir, home, new ArrayList<String>(), MAIN, "sync", "-s", "pw").start();
      try {
         // Children.until returns the output up to the add of c.txt; by then the removal of a.txt
         // must already have been printed.
         String seen = Children.until(p, out -> out.contains("c.txt -- is added to the database."), 60);
         assertTrue(seen.toString(), seen.toString().contains(d + "/folder/a.txt -- is removed from the database."));
         // waitFor gives false if the process is still alive after 30 seconds.
         assertTrue("a one-time sync keeps running", p.waitFor(30, TimeUnit.SECONDS));
      } finally {
         p.destroyForcibly();
         p.waitFor(10, TimeUnit.SECONDS);
      }
   }

   @Test
   public void addOfMissingFileIsRefusedAndLeavesTheDatabase() throws Exception {
      // One item is in the database before the failing add, so the count afterwards shows that the
      // refused add changed nothing.
      local("add", "data/one.txt", "-s", "pw");
      Apps.Result r = local("add", "data/none.txt", "-s", "pw");
      assertEquals(r.toString(), 1, r.code);
      assertTrue(r.out, r.out.contains("IllegalArgumentException: data/none.txt does not exist."));
      r = local("getall", "-s", "pw");
      assertTrue(r.toString(), r.out.startsWith("Number of items 1"));
      r = local("remove", "data/none.txt", "-s", "pw");
      assertTrue(r.toString(), r.out.contains("data/none.txt -- does not exists in the database."));
   }

   @Test
   public void wrongPasswordOrNoSecurityDeviceIsRefused() throws Exception {
      // A first run with the right password file, so the state folder exists before the wrong one
      // is tried.
      local("getall", "-s", "pw");
      Apps.write(new File(dir, "wrong"), "secret2\n");
      // -s names a file in dir that holds the password; "wrong" holds a different one, and the
      // PKCS12 store rejects it.
      Apps.Result r = local("getall", "-s", "wrong");
      assertEquals(r.toString(), 1, r.code);
      assertTrue(r.out, r.out.contains("couldn't init Pseudo User: PKCS12 key store mac invalid"));
      File empty = new File(dir, "empty");
      empty.mkdirs();
      r = Apps.run(dir, empty, MAIN, "getall", "-s", "pw");
      assertEquals(r.toString(), 1, r.code);
      assertTrue(r.out, r.out.contains("couldn't init Pseudo User"));
      // A refused start must not create the database folder in the empty state folder.
      assertFalse(new File(empty, "SCIDB").exists());
   }
}
