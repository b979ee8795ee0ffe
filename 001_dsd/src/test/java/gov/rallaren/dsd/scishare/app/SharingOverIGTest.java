package gov.rallaren.dsd.scishare.app;

import gov.rallaren.dsd.Children;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The jobs over the IG group, inside a network namespace of their own (scripts/netns-run): a
 * MetadataSharingApp and a DataSharingApp share a catalogue; SearchApp, from another state
 * folder, finds a shared item by name and prints it, writes it as XML with -o, finds nothing for
 * a name that matches nothing and nothing under a PRIVATE metadata policy; DownloadApp fetches the
 * found item over HTTPS, byte for byte. Each program runs from its main in its own JVM; the
 * Driver below starts them inside the namespace and keeps their outputs in files.
 */
public class SharingOverIGTest {

   static final String APP = "gov.rallaren.dsd.scishare.app.";
   File dir;

   @After
   public void tearDown() {
      if (dir != null) Apps.delete(dir);
   }

   String read(String name) throws Exception {
      return new String(Files.readAllBytes(new File(dir, name).toPath()));
   }

   @Test
   public void searchFindsSharedItemsOverTheGroupAndTheFoundItemDownloads() throws Exception {
      // Skips rather than fails where no network namespace can be made, since every program below
      // runs inside one.
      Assume.assumeTrue("network namespaces need root (unshare -n)",
                        new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
      dir = Apps.tempDir("overig");
      File share = Apps.home(dir, "share");
      Apps.home(dir, "search");
      new File(dir, "data/papers").mkdirs();
      // 180000 seeded random bytes give the same file each run; the size is checked as "Size:
      // 180000" and the download is compared byte for byte.
      byte[] bytes = new byte[180000];
      new Random(3).nextBytes(bytes);
      Files.write(new File(dir, "data/papers/orbit-model.dat").toPath(), bytes);
      Apps.write(new File(dir, "data/papers/orbit-notes.txt"), "notes");
      Apps.write(new File(dir, "data/orbit-private.txt"), "private");
      Apps.run(dir, share, APP + "LocalApp", "add", "data/papers", "-r", "-s", "pw", "-d", "orbit papers",
               "-M", "PUBLIC", "-D", "PUBLIC");
      // Only the metadata policy is given here, PRIVATE, so this file must never show up in a
      // search.
      Apps.run(dir, share, APP + "LocalApp", "add", "data/orbit-private.txt", "-s", "pw", "-M", "PRIVATE");
      Apps.write(new File(dir, "orbit.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                 + "<scishareExpression><name>orbit</name></scishareExpression>");
      Apps.write(new File(dir, "none.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                 + "<scishareExpression><name>comet</name></scishareExpression>");

      // directory(null) starts the driver in this JVM's own working folder, not in dir; the Driver
      // gets dir as its only argument.
      Process p = Apps.builder(dir, null, Arrays.asList("../scripts/netns-run"), Driver.class.getName(),
                               dir.getPath()).directory(null).start();
      // the namespace's driver: two start-ups and four runs of 60 s at most each
      String driver = Children.output(p, 6 * 60 + 60);
      assertEquals(driver, 0, p.exitValue());

      String printed = read("search.out");
      assertTrue(printed, printed.contains("Name: orbit-model.dat\nDescription: orbit papers\nSize: 180000\n"));
      assertTrue(printed, printed.contains("Name: orbit-notes.txt\n"));
      assertTrue(printed, printed.contains("IP Address: 127.0.0.1"));
      assertFalse(printed, printed.contains("orbit-private"));
      String[] found = new File(dir, "found").list();
      // Sorted the same way as in the Driver, so found[0] is the item DownloadApp fetched.
      Arrays.sort(found);
      // Two items: the two PUBLIC files under data/papers.
      assertEquals(Arrays.toString(found), 2, found.length);
      assertTrue(found[0], found[0].endsWith("_127.0.0.1_orbit-model.dat.xml"));
      String xml = read("found/" + found[0]);
      assertTrue(xml, xml.contains("<serviceDescription><protocol>https</protocol><address>127.0.0.1</address>"
                                   + "<port>10000</port>"));
      // The -o folder for the unmatched name must exist but stay empty; list() on a missing folder
      // would return null here.
      assertEquals(0, new File(dir, "none").list().length);
      assertTrue(read("download.out"), read("download.out").contains("Transfer complete."));
      assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(dir, "got/orbit-model.dat").toPath())));
   }

   /** Runs inside the namespace: starts the two sharing programs, then the searches and the download. */
   public static class Driver {
      public static void main(String[] args) throws Exception {
         File dir = new File(args[0]), share = new File(dir, "share"), search = new File(dir, "search");
         List<Process> servers = new ArrayList<Process>();
         try {
            servers.add(started(dir, share, "MetadataSharingApp", "Starting metasharing service"));
            servers.add(started(dir, share, "DataSharingApp", "starting data sharing service"));
            run(dir, search, "search.out", "SearchApp", "-s", "pw", "-i", "orbit.xml", "-t", "4");
            run(dir, search, "found.out", "SearchApp", "-s", "pw", "-i", "orbit.xml", "-t", "4", "-o", "found");
            run(dir, search, "none.out", "SearchApp", "-s", "pw", "-i", "none.xml", "-t", "4", "-o", "none");
            String[] found = new File(dir, "found").list();
            Arrays.sort(found);
            // With nothing found no download runs, and the test then fails on reading
            // download.out.
            if (found.length > 0) {
               run(dir, search, "download.out", "DownloadApp", "-s", "pw", "-i", "found/" + found[0],
                   "-S", "got/orbit-model.dat", "-g", "stdout", "-G", "INFO_LEVEL");
            }
         } finally {
            // In finally, so the servers are killed even when a run throws; waitFor lets them end
            // before the driver leaves the namespace.
            for (Process s : servers) s.destroyForcibly().waitFor();
         }
      }

      static Process started(File dir, File home, String app, String ready) throws Exception {
         Process p = Apps.builder(dir, home, new ArrayList<String>(), APP + app, "-s", "pw", "-g", "stdout",
                                  "-G", "INFO_LEVEL").start();
         // Searches start only after the ready line has shown, or after 60 s at most.
         Children.until(p, out -> out.contains(ready), 60);
         return p;
      }

      static void run(File dir, File home, String out, String app, String... args) throws Exception {
         Apps.Result r = Apps.run(dir, home, APP + app, args);
         // Output goes to a file because the test reads it after the namespace and this JVM have
         // ended.
         FileOutputStream o = new FileOutputStream(new File(dir, out));
         o.write(r.out.getBytes());
         o.close();
      }
   }
}
