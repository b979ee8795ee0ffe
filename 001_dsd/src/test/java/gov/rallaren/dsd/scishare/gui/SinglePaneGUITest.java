package gov.rallaren.dsd.scishare.gui;

import static gov.rallaren.dsd.scishare.gui.ScishareGUITest.*;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The single-pane windows' jobs, each started from its own main in its own JVM (PaneSession) in
 * one network namespace, with a MetadataSharingApp (and its IG node) as the other peer: PrefsFrame
 * saves the Sharing and Stable Storage tabs and reads them back at the next start; LocalGUI adds
 * a folder with policies and syncs; MetashareGUI and DatashareGUI share that folder with the
 * peer's SearchApp and DownloadApp, first with no preferences stored, then after PrefsFrame;
 * SearchGUI finds the peer's items and downloads one from the peer's DataSharingApp.
 */
public class SinglePaneGUITest {
   File dir;

   @After
   public void tearDown() {
      if (dir != null) delete(dir);
   }

   @Test
   public void singlePaneWindowJobs() throws Exception {
      Assume.assumeTrue("no display", System.getenv("DISPLAY") != null && !GraphicsEnvironment.isHeadless());
      Assume.assumeTrue("network namespaces need root (unshare -n)",
                        new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
      dir = Files.createTempDirectory("pane").toFile().getCanonicalFile();
      home(new File(dir, "peer"));
      home(new File(dir, "win"));
      write(new File(dir, "pw"), PASSWORD + "\n");
      new File(dir, "data").mkdirs();
      write(new File(dir, "data/orbit-model.dat"), "orbit model");
      new File(dir, "win/mine").mkdirs();
      write(new File(dir, "win/mine/comet-a.txt"), "comet a");
      write(new File(dir, "comet.xml"), "<scishareExpression><name>comet</name></scishareExpression>");
      run(dir, new File(dir, "peer"), "peer-add.out", APP + "LocalApp", "add", "data", "-r", "-s", "pw",
          "-d", "orbit", "-M", "PUBLIC", "-D", "PUBLIC");
      // LocalGUI keeps its items' policies for its own run only (it saves the catalogue, not the
      // resource map), so the item shared with the peer is added with LocalApp
      new File(dir, "win/shared").mkdirs();
      write(new File(dir, "win/shared/comet-s.txt"), "comet s");
      run(dir, new File(dir, "win"), "win-add.out", APP + "LocalApp", "add", "win/shared", "-r", "-s", "pw",
          "-d", "comets", "-M", "PUBLIC", "-D", "PUBLIC");
      Process p = builder(dir, null, Arrays.asList("../scripts/netns-run"), Driver.class.getName(), dir.getPath())
         .directory(null).start();
      // the namespace's driver: the peer's two start-ups and the six sessions, each bounded below
      String out = read(p, 2 * 60 + 6 * 150 + 60);
      assertTrue(out, out.contains("all done"));
   }

   /** Runs inside the namespace: the peer, then each window's session in turn. */
   public static class Driver {
      public static void main(String[] args) throws Exception {
         File dir = new File(args[0]);
         Process peer = ScishareGUITest.Driver.started(dir, new File(dir, "peer"), "MetadataSharingApp",
                                                       "Starting metasharing service");
         Process data = null;
         try {
            // the first share runs with no preferences stored, its data server on the default port
            for (String job : new String[] {"share", "prefs1", "prefs2", "local", "share", "search"}) {
               if (job.equals("prefs1"))
                  data = ScishareGUITest.Driver.started(dir, new File(dir, "peer"), "DataSharingApp",
                                                        "starting data sharing service");
               Process s = builder(dir, null, new ArrayList<String>(), PaneSession.class.getName(), dir.getPath(), job)
                  .directory(new File(dir, "win")).start();
               // a session holds at most two peer programs of 60 s each (share)
               String out = read(s, 150);
               System.out.println(out);
               if (s.exitValue() != 0 || !out.contains(job + " done")) throw new AssertionError(job + " failed, exit " + s.exitValue());
            }
            System.out.println("all done");
         } finally {
            peer.destroyForcibly().waitFor();
            if (data != null) data.destroyForcibly().waitFor();
         }
      }
   }
}
