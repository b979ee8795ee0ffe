package gov.rallaren.dsd.scishare.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.rallaren.dsd.Children;
import gov.rallaren.dsd.scishare.impl.PasswdManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The main window's jobs, under the display .ci/run provides, inside a network namespace
 * (scripts/netns-run) with the command-line programs as the other peer: GuiSession (below) starts
 * ScishareGUI from its main in its own JVM and drives it through its components, twice: the
 * second start reads back what the first saved.
 */
public class ScishareGUITest {
   static final String APP = "gov.rallaren.dsd.scishare.app.";
   static final String PASSWORD = "secret1";
   File dir;

   @After
   public void tearDown() {
      if (dir != null) delete(dir);
   }

   @Test
   public void mainWindowJobs() throws Exception {
      // Skips rather than fails where no X display is reachable.
      Assume.assumeTrue("no display", System.getenv("DISPLAY") != null && !GraphicsEnvironment.isHeadless());
      // A throwaway unshare probe: exit 0 only where this user may make a network namespace;
      // otherwise the test is skipped.
      Assume.assumeTrue("network namespaces need root (unshare -n)",
                        new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
      // Canonical, so the path handed to the namespace driver and its children names the same
      // folder from any working directory.
      dir = Files.createTempDirectory("gui").toFile().getCanonicalFile();
      home(new File(dir, "peer"));
      // Both homes get the same SD entry, made from PASSWORD, so the one pw file serves the peer
      // and the window.
      home(new File(dir, "gui/home/.SCISHARE"));
      // The programs get "-s pw" relative to dir, the working directory builder gives them.
      write(new File(dir, "pw"), PASSWORD + "\n");
      new File(dir, "data/papers").mkdirs();
      write(new File(dir, "data/papers/orbit-notes.txt"), "orbit notes");
      // 3 MB, 30 of the download's 100000-byte pieces: a pause at the start leaves most of it to come
      byte[] model = new byte[3000000];
      // A fixed seed gives the same 3 MB on every run.
      new java.util.Random(11).nextBytes(model);
      Files.write(new File(dir, "data/papers/orbit-model.dat").toPath(), model);
      new File(dir, "mine/sub").mkdirs();
      write(new File(dir, "mine/comet-a.txt"), "comet a");
      write(new File(dir, "mine/sub/comet-b.txt"), "comet b");
      write(new File(dir, "comet.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
            + "<scishareExpression><name>comet</name></scishareExpression>");
      // The peer's items are added before its services start in the namespace, so they are there
      // from the first query.
      run(dir, new File(dir, "peer"), "peer-add.out", APP + "LocalApp", "add", "data/papers", "-r", "-s", "pw",
          "-d", "orbit papers", "-M", "PUBLIC", "-D", "PUBLIC");

      // directory(null) drops the dir builder set: the script's relative path resolves from this
      // JVM's working directory.
      Process p = builder(dir, null, Arrays.asList("../scripts/netns-run"), Driver.class.getName(), dir.getPath())
         .directory(null).start();
      // the namespace's driver: the two peers' start-ups and the two sessions, each bounded below
      String out = read(p, 2 * 60 + 2 * 300 + 60);
      // The driver's output is the message, so a failure shows what it printed.
      assertEquals(out, 0, p.exitValue());
      String s1 = new String(Files.readAllBytes(new File(dir, "session1.out").toPath()));
      String s2 = new String(Files.readAllBytes(new File(dir, "session2.out").toPath()));
      assertTrue(s1, s1.contains("session 1 done"));
      assertTrue(s2, s2.contains("session 2 done"));
   }

   /** Runs inside the namespace: the other peer's programs, then the two window sessions. */
   public static class Driver {
      public static void main(String[] args) throws Exception {
         File dir = new File(args[0]), peer = new File(dir, "peer");
         List<Process> servers = new ArrayList<Process>();
         try {
            servers.add(started(dir, peer, "MetadataSharingApp", "Starting metasharing service"));
            servers.add(started(dir, peer, "DataSharingApp", "starting data sharing service"));
            // the window starts in the folder that holds doc/ and lib/ (the project's root)
            File root = new File("..").getCanonicalFile();
            session(dir, root, "1");
            session(dir, root, "2");
         } finally {
            // Runs even when a session throws; waiting for each one means the namespace holds no
            // live server once main returns.
            for (Process s : servers) s.destroyForcibly().waitFor();
         }
      }

      static void session(File dir, File root, String n) throws Exception {
         // With no home, builder sets no SCISHARE_HOME and uses dir/gui/prefs for both sessions;
         // that shared root is what lets session 2 read what session 1 saved.
         Process p = builder(dir, null, new ArrayList<String>(), GuiSession.class.getName(), dir.getPath(), n)
            .directory(root).start();
         String s = read(p, 300);
         // The driver does not check the exit code; it is written out with the output, and the
         // test then looks for "session n done".
         write(new File(dir, "session" + n + ".out"), s + "\nexit " + p.exitValue() + "\n");
      }

      static Process started(File dir, File home, String app, String ready) throws Exception {
         Process p = builder(dir, home, new ArrayList<String>(), APP + app, "-s", "pw", "-g", "stdout",
                             "-G", "INFO_LEVEL").start();
         // Returns once the ready line shows in the program's output, waiting at most 60 s.
         Children.until(p, out -> out.contains(ready), 60);
         return p;
      }
   }

   // ---- helpers shared with GuiSession ----

   static void home(File home) throws Exception {
      new File(home, "SD").mkdirs();
      new File(home, "SD/" + new PasswdManager().encryptPassword(PASSWORD.toCharArray())).createNewFile();
   }

   static ProcessBuilder builder(File dir, File home, List<String> prefix, String main, String... args) {
      List<String> cmd = new ArrayList<String>(prefix);
      // Programs with a home keep their preferences in dir/prefs and the window in dir/gui/prefs,
      // so the two never share a store.
      cmd.addAll(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                               "-Djava.util.prefs.userRoot=" + new File(home == null ? new File(dir, "gui") : dir, "prefs"),
                               "-cp", System.getProperty("java.class.path"), main));
      cmd.addAll(Arrays.asList(args));
      // stderr is merged into stdout so that read returns both; dir is the default working
      // directory, for relative arguments such as "pw".
      ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
      if (home != null) pb.environment().put("SCISHARE_HOME", home.getPath());
      return pb;
   }

   static String run(File dir, File home, String out, String main, String... args) throws Exception {
      Process p = builder(dir, home, new ArrayList<String>(), main, args).start();
      String s = read(p, 60);
      // run does not check the exit code itself; the file keeps output and exit code for a later
      // look.
      write(new File(dir, out), s + "\nexit " + p.exitValue() + "\n");
      return s;
   }

   /** The program's output once it ended; past seconds it is killed with its descendants and the test fails. */
   static String read(Process p, long seconds) throws Exception {
      return Children.output(p, seconds);
   }

   static void write(File f, String s) throws Exception {
      FileOutputStream o = new FileOutputStream(f);
      o.write(s.getBytes());
      o.close();
   }

   static void delete(File f) {
      File[] c = f.listFiles();
      // listFiles gives null for a plain file, which ends the recursion there.
      if (c != null) for (File x : c) delete(x);
      f.delete();
   }

   /**
    * Polls every 100 ms for up to 30 s; null and Boolean.FALSE mean not yet, and any other value
    * is returned.
    */
   static <T> T waitFor(String what, Callable<T> c) throws Exception {
      long end = System.currentTimeMillis() + 30000;
      while (System.currentTimeMillis() < end) {
         // Each check runs on the event thread, so it never reads components while Swing is
         // changing them.
         T t = onEdt(c);
         if (t != null && !Boolean.FALSE.equals(t)) return t;
         Thread.sleep(100);
      }
      throw new AssertionError("timed out waiting for " + what);
   }

   /** Runs c on the event thread; fails, with that thread's stack, if it does not get to it within 60 s. */
   static <T> T onEdt(final Callable<T> c) throws Exception {
      java.util.concurrent.FutureTask<T> t = new java.util.concurrent.FutureTask<T>(c);
      SwingUtilities.invokeLater(t);
      try {
         return t.get(60, java.util.concurrent.TimeUnit.SECONDS);
      } catch (java.util.concurrent.ExecutionException x) {
         // Unwrapped, so an AssertionError thrown in c reaches the test as itself.
         if (x.getCause() instanceof Error) throw (Error) x.getCause();
         throw x.getCause() instanceof Exception ? (Exception) x.getCause() : x;
      } catch (java.util.concurrent.TimeoutException x) {
         AssertionError a = new AssertionError("the event thread is busy for 60 s");
         // The event thread's stack becomes the error's cause, to show what kept it busy.
         for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
            if (e.getKey().getName().startsWith("AWT-EventQueue")) {
               Exception busy = new Exception(e.getKey().getName());
               busy.setStackTrace(e.getValue());
               a.initCause(busy);
            }
         throw a;
      }
   }

   static void later(Runnable r) {
      SwingUtilities.invokeLater(r);
   }

   /**
    * Depth first in component order, so first() gives the earliest match in that walk.
    */
   static <T extends Component> List<T> all(Container root, Class<T> type) {
      List<T> found = new ArrayList<T>();
      for (Component c : root.getComponents()) {
         if (type.isInstance(c)) found.add(type.cast(c));
         if (c instanceof Container) found.addAll(all((Container) c, type));
      }
      // A JMenu's items sit in its popup, not among its components, so they are walked as well.
      if (root instanceof javax.swing.JMenu) {
         for (Component c : ((javax.swing.JMenu) root).getMenuComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
         }
      }
      return found;
   }

   static <T extends Component> T first(Container root, Class<T> type) {
      List<T> l = all(root, type);
      return l.isEmpty() ? null : l.get(0);
   }

   static AbstractButton button(Container root, String text) {
      for (AbstractButton b : all(root, AbstractButton.class))
         if (text.equals(b.getText()) || text.equals(b.getActionCommand())) return b;
      return null;
   }

   /** A showing dialog holding the given text on one of its buttons or labels. */
   static JDialog dialog(final String text) {
      for (Window w : Window.getWindows()) {
         // Window.getWindows also lists hidden and disposed windows; only showing dialogs count.
         if (!(w instanceof JDialog) || !w.isShowing()) continue;
         if (button((Container) w, text) != null) return (JDialog) w;
         for (javax.swing.JLabel l : all((Container) w, javax.swing.JLabel.class))
            if (text.equals(l.getText())) return (JDialog) w;
         if (text.equals(((JDialog) w).getTitle())) return (JDialog) w;
      }
      return null;
   }

   /** Answers the start-up password dialog. */
   static void enterPassword() throws Exception {
      final JDialog d = waitFor("the password dialog", new Callable<JDialog>() {
         public JDialog call() { return dialog("User Password"); }
      });
      // JOptionPane resets its value when its dialog's "shown" event arrives, which Dialog.show
      // posts just after the dialog turns visible: an OK clicked before it would be undone
      Thread.sleep(500);
      onEdt(new Callable<Object>() {
         public Object call() {
            first(d, JPasswordField.class).setText(PASSWORD);
            button(d, "OK").doClick();
            return null;
         }
      });
   }
}
