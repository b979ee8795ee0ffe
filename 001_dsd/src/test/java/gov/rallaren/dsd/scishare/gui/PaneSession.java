/*
 * Runs one job of the single-pane window test in its own JVM. main passes the work folder and the
 * job name to drive, which starts the window's main, waits for its frame and works its components
 * on the event thread. It then checks saved preferences, files or tables, and any failed check
 * ends in main's catch with exit 1. prefs2 only reads what prefs1 saved, so the jobs must run in
 * order in separate JVMs that share one preferences root.
 */
package gov.rallaren.dsd.scishare.gui;

import static gov.rallaren.dsd.scishare.gui.GuiSession.*;
import static gov.rallaren.dsd.scishare.gui.ScishareGUITest.*;

import gov.rallaren.dsd.scishare.gui.local.LocalPane;
import gov.rallaren.dsd.scishare.gui.search.SearchPane;
import gov.rallaren.dsd.scishare.gui.search.TreeTableSearchResponseView;
import gov.rallaren.dsd.scishare.gui.transfer.TransferHandleObserver;
import gov.rallaren.dsd.scishare.gui.preferences.PrefsFrame;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/** One single-pane window (two for "share") started from its main and driven through its components. */
public class PaneSession {
   /** Set when the job is done; a System.exit before that shows, on the output, who called it. */
   static volatile boolean done;

   public static void main(String[] args) {
      // The hook runs on every JVM exit. Until done is set, it looks through every thread's stack
      // for a System.exit frame and prints that stack, so an early exit made by the window code
      // shows which thread made it.
      Runtime.getRuntime().addShutdownHook(new Thread(() -> {
         if (done) return;
         for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement f : e.getValue())
               if (f.getClassName().equals("java.lang.System") && f.getMethodName().equals("exit")) {
                  Exception x = new Exception("System.exit before the job was done, on " + e.getKey().getName());
                  x.setStackTrace(e.getValue());
                  x.printStackTrace(System.out);
               }
      }));
      try {
         // args[0] is the work folder and args[1] the job name, such as "prefs1" or "share". done
         // is set only after drive returns, so main's own exit is not reported by the hook.
         drive(new File(args[0]), args[1]);
         done = true;
         // The driver counts the run as passed only if this line appears and the exit code is 0.
         System.out.println(args[1] + " done");
         System.exit(0);
      } catch (Throwable t) {
         t.printStackTrace(System.out);
         System.exit(1);
      }
   }

   static void drive(File dir, String job) throws Exception {
      File store = new File(dir, "store");
      if (job.startsWith("prefs")) {
         PrefsFrame.main(new String[0]);
         JFrame prefs = waitFor("the preferences", () -> frame("PrefsFrame"));
         JTabbedPane tabs = onEdt(() -> first(prefs.getContentPane(), JTabbedPane.class));
         // Tab 1 is taken as the Sharing tab and tab 3 as the Stable Storage tab.
         Container sharing = onEdt(() -> (Container) tabs.getComponentAt(1));
         Container storage = onEdt(() -> (Container) tabs.getComponentAt(3));
         if (job.equals("prefs1")) {
            onEdt(() -> {
               // Fields are found by their start values 10000 and 12480, and each is raised by
               // one, so the later read-back can tell saved values from start values.
               for (JTextField f : all(sharing, JTextField.class)) {
                  if (f.getText().equals("10000")) f.setText("10001");
                  if (f.getText().equals("12480")) f.setText("12481");
               }
               button(sharing, "Apply").doClick();
               first(storage, JTextField.class).setText(store.getPath());
               button(storage, "Apply").doClick();
               return null;
            });
            // Read after onEdt has returned, so both Apply clicks have already run.
            check("data port saved", PreferencesUtilities.getStringPreferences("security", "dataport", ""), "10001");
            check("storage saved", PreferencesUtilities.getStringPreferences("stableStorageRoot", "storage", ""), store.getPath());
         } else {
            // Exactly two fields must show the raised values. count yields a long, hence 2L.
            check("sharing read back", onEdt(() -> all(sharing, JTextField.class).stream()
                  .filter(f -> f.getText().equals("10001") || f.getText().equals("12481")).count()), 2L);
            check("storage read back", onEdt(() -> first(storage, JTextField.class).getText()), store.getPath());
         }
      } else if (job.equals("local")) {
         later(() -> LocalGUI.main(new String[0]));
         JFrame w = waitFor("the local window", () -> frame("LocalGUI"));
         LocalPane local = onEdt(() -> first(w.getContentPane(), LocalPane.class));
         addLocal(local, new File("mine").getCanonicalFile(), "comets", true);
         check("policy", ScishareResourceMap.getInstance().getPolicyMeta(new File("mine").getCanonicalPath()), "PUBLIC");
         // Written after the add, so this file is listed only once Sync has scanned the folder
         // again.
         write(new File("mine/comet-c.txt"), "comet c");
         onEdt(() -> { button(local, "Sync").doClick(); return null; });
         check("synced", names(local).contains("comet-c.txt"), true);
         // done is set before the close because that close is expected to end the JVM; otherwise
         // the hook would report the exit.
         done = true;
         System.out.println("local done");
         // closing saves the catalogue and ends the program
         onEdt(() -> { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); return null; });
         // Keeps drive from returning while the close ends the program. If the program has not
         // ended within 30 s, main prints and exits 0 itself.
         Thread.sleep(30000);
      } else if (job.equals("share")) {
         // The mains run on a thread of their own, so this thread stays free to answer the
         // password dialogs; one dialog is answered for each window.
         new Thread(() -> { MetashareGUI.main(new String[0]); DatashareGUI.main(new String[0]); }).start();
         enterPassword();
         JFrame meta = waitFor("the metadata window", () -> frame("MetashareGUI"));
         enterPassword();
         JFrame data = waitFor("the data window", () -> frame("DatashareGUI"));
         // The peer's SearchApp queries with comet.xml and writes each item it finds into found.
         // Exactly one item for comet-s.txt must come back.
         run(dir, new File(dir, "peer"), "peer-search.out", APP + "SearchApp", "-s", "pw", "-i", "comet.xml",
             "-t", "4", "-M", "12490", "-o", "found");
         String[] items = new File(dir, "found").list((d, n) -> n.endsWith("_comet-s.txt.xml"));
         check("peer found", items.length, 1);
         run(dir, new File(dir, "peer"), "peer-download.out", APP + "DownloadApp", "-s", "pw", "-i",
             "found/" + items[0], "-S", "got-comet-s.txt");
         check("peer downloaded", new String(Files.readAllBytes(new File(dir, "got-comet-s.txt").toPath())), "comet s");
         // waitFor reruns the lambda until it returns true, so each window's table must show a row
         // within 30 s.
         waitFor("the query listed", () -> first(meta.getContentPane(), JTable.class).getRowCount() > 0);
         waitFor("the upload listed", () -> first(data.getContentPane(), JTable.class).getRowCount() > 0);
      } else {
         // Set in this JVM's preferences before SearchGUI starts, so the download lands in the got
         // folder checked below.
         PreferencesUtilities.setStringPreferences("download", "downloadFolder", new File(dir, "got").getPath());
         new File(dir, "got").mkdirs();
         new Thread(() -> SearchGUI.main(new String[0])).start();
         enterPassword();
         JFrame w = waitFor("the search window", () -> frame("SearchGUI"));
         Container search = w.getContentPane();
         onEdt(() -> {
            fields(search).get(0).setText("orbit");
            button(search, "Search").doClick();
            return null;
         });
         TreeTableSearchResponseView view = found(search, 1, "orbit-model.dat");
         // Download, as the result's right-click menu gives it, into the download folder; the
         // window shows no transfer table, so the row is read from the pane's transfer model
         java.lang.reflect.Field model = SearchPane.class.getDeclaredField("transferHandleObserver");
         model.setAccessible(true);
         TransferHandleObserver transfers = (TransferHandleObserver) model.get(onEdt(() -> first(search, SearchPane.class)));
         onEdt(() -> { download(view, "orbit-model.dat"); return null; });
         // Column 4 of the only row holds the status. String.valueOf turns a null cell into "null"
         // instead of throwing.
         waitFor("completed", () -> transfers.getRowCount() == 1 && "completed".equals(String.valueOf(transfers.getValueAt(0, 4))));
         check("downloaded", new String(Files.readAllBytes(new File(dir, "got/orbit-model.dat").toPath())), "orbit model");
      }
   }
}
