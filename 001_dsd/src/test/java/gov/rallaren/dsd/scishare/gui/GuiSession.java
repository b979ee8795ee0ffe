/*
 * Runs ScishareGUI inside this JVM and drives it like a user through its Swing components,
 * printing an "ok" line for each check and throwing AssertionError on the first mismatch. Session
 * 1 seeds preferences, adds local items, connects, searches and downloads from a peer, and lets a
 * second program find and download this side's items. It then changes preferences, opens each
 * Security window, the help and About, and leaves through File, Exit. Session 2 starts again over
 * the same user.home and checks that what session 1 saved was read back. Helpers such as onEdt,
 * waitFor, later, button and dialog come from ScishareGUITest.
 */
package gov.rallaren.dsd.scishare.gui;

import static gov.rallaren.dsd.scishare.gui.ScishareGUITest.*;

import gov.rallaren.dsd.scishare.gui.local.LocalPane;
import gov.rallaren.dsd.scishare.gui.search.TreeTableSearchResponseView;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * One start of ScishareGUI from its main, driven through its components; prints what it checked
 * and ends through File, Exit (session 1) or after reading back the saved state (session 2).
 */
public class GuiSession {
   /**
    * Set once in drive and read by the steps; frame is the main window that every menu lookup
    * starts from.
    */
   static File dir;
   static JFrame frame;

   public static void main(String[] args) {
      // Any failure is printed to stdout and ends the JVM with code 1; System.exit ends it even
      // while the GUI's windows keep their threads alive.
      try {
         drive(args);
      } catch (Throwable t) {
         t.printStackTrace(System.out);
         System.exit(1);
      }
   }

   static void drive(String[] args) throws Exception {
      dir = new File(args[0]);
      // args[0] is the shared test folder and args[1] the session; any number other than 1 takes
      // session 2's path.
      int session = Integer.parseInt(args[1]);
      // Set before any preference or GUI call, so the GUI's files under user.home land inside the
      // test folder and session 2 finds what session 1 left.
      System.setProperty("user.home", new File(dir, "gui/home").getPath());
      if (session == 1) {
         // Only session 1 seeds these values: a data port of 10001, downloads into got, and both
         // sharing view options on.
         PreferencesUtilities.setStringPreferences("Execution Time", "lastExecutionTime", "before");
         PreferencesUtilities.setStringPreferences("security", "dataport", "10001");
         PreferencesUtilities.setStringPreferences("download", "downloadFolder", new File(dir, "got").getPath());
         PreferencesUtilities.setBooleanPreferences("sharing", "queryViewOption", true);
         PreferencesUtilities.setBooleanPreferences("sharing", "uploadViewOption", true);
         new File(dir, "got").mkdirs();
      }
      // main runs on its own thread so that this one can answer the password prompt with
      // enterPassword.
      new Thread() {
         public void run() {
            ScishareGUI.main(new String[] {"rsgc.jar"});
         }
      }.start();
      enterPassword();
      frame = waitFor("the main window", new Callable<JFrame>() {
         public JFrame call() {
            // The main window is the showing ScishareGUI whose title mentions User Identity; null
            // makes waitFor try again.
            for (Window w : Window.getWindows())
               if (w instanceof ScishareGUI && w.isShowing() && ((JFrame) w).getTitle().contains("User Identity"))
                  return (JFrame) w;
            return null;
         }
      });
      JTabbedPane tabs = onEdt(() -> first(frame.getContentPane(), JTabbedPane.class));
      // Later steps reach the Search/Transfer and Sharing pages by index 0 and 2, so the tab order
      // is checked first.
      check("tabs", onEdt(() -> tabs.getTitleAt(0) + "," + tabs.getTitleAt(1) + "," + tabs.getTitleAt(2)),
            "Search/Transfer,Local,Sharing");
      if (session == 1) session1(tabs);
      else session2(tabs);
   }

   static void session1(JTabbedPane tabs) throws Exception {
      // Local: a file, then a folder with its subfolders, with policies; then a sync
      LocalPane local = onEdt(() -> first(frame.getContentPane(), LocalPane.class));
      // comet-a.txt is added alone and sub with its subfolders; sub's file comet-b.txt must then
      // be in the tree too.
      addLocal(local, new File(dir, "mine/comet-a.txt"), "comet a", false);
      addLocal(local, new File(dir, "mine/sub"), "comets", true);
      check("local tree", names(local).containsAll(Set.of("comet-a.txt", "sub", "comet-b.txt")), true);
      // The GUI runs in this JVM, so its resource map singleton can be read directly for sub's
      // metadata policy.
      check("policy", ScishareResourceMap.getInstance().getPolicyMeta(new File(dir, "mine/sub").getPath()), "PUBLIC");
      // This file is written after the add, so only the Sync button can bring it into the tree.
      write(new File(dir, "mine/sub/comet-c.txt"), "comet c");
      onEdt(() -> { button(local, "Sync").doClick(); return null; });
      check("synced", names(local).contains("comet-c.txt"), true);

      // Connect
      onEdt(() -> { menu("Connect").doClick(); return null; });
      waitFor("connected", () -> frame.getTitle().startsWith("Scishare - Connected"));
      System.out.println("connected: " + frame.getTitle());

      // a basic search, then an advanced one (description)
      Container search = onEdt(() -> (Container) tabs.getComponentAt(0));
      onEdt(() -> {
         // fields returns only the fields on screen, so index 0 is the basic search box here.
         fields(search).get(0).setText("orbit");
         button(search, "Search").doClick();
         return null;
      });
      // Each search adds a result view; found waits for the n-th one and takes the row from the
      // last view.
      TreeTableSearchResponseView basic = found(search, 1, "orbit-model.dat");
      onEdt(() -> {
         JComboBox options = first(search, JComboBox.class);
         // Choosing Description brings up a second field: the basic box is emptied and the
         // description goes into field 1.
         options.setSelectedItem("Description");
         fields(search).get(0).setText("");
         fields(search).get(1).setText("orbit papers");
         button(search, "Search").doClick();
         return null;
      });
      TreeTableSearchResponseView advanced = found(search, 2, "orbit-notes.txt");
      System.out.println("searches found the peer's items");

      // download the found file: paused in the event that starts it, resumed to the end, cleared
      File got = new File(dir, "got/orbit-model.dat");
      byte[] model = java.nio.file.Files.readAllBytes(new File(dir, "data/papers/orbit-model.dat").toPath());
      JTable transfers = onEdt(() -> transferTable(search));
      ActionListener transferPane = onEdt(() -> (ActionListener) ancestor(transfers, "TransferPane"));
      // The status is read before the row is selected and Pause is sent, all within one call, so
      // no other event runs between starting the download and pausing it.
      check("running when paused", onEdt(() -> {
         download(basic, "orbit-model.dat");
         String status = String.valueOf(transfers.getValueAt(0, 3));
         transfers.setRowSelectionInterval(0, 0);
         transferPane.actionPerformed(new ActionEvent(transfers, 0, "Pause"));
         return status;
      }), "downloading");
      waitFor("paused", () -> "paused".equals(String.valueOf(transfers.getValueAt(0, 3))));
      // a piece under way when paused may still land; then the file stays as it is
      long[] last = {-1};
      int[] still = {0};
      // The length must match the previous poll 15 times running; a change such as 65536 then
      // 131072 resets the count to 0.
      waitFor("the paused file to stop growing", () -> {
         long l = got.length();
         still[0] = l == last[0] ? still[0] + 1 : 0;
         last[0] = l;
         return still[0] >= 15;
      });
      // A full file here would mean the pause came too late to test anything.
      check("paused short of the end", got.length() < model.length, true);
      check("still paused", onEdt(() -> String.valueOf(transfers.getValueAt(0, 3))), "paused");
      onEdt(() -> { transferPane.actionPerformed(new ActionEvent(transfers, 0, "Resume")); return null; });
      waitFor("the download", () -> got.length() == model.length);
      // Exactly one row must be left, with a status containing complete in any letter case.
      waitFor("completed", () -> transfers.getRowCount() == 1
              && String.valueOf(transfers.getValueAt(0, 3)).toLowerCase().contains("complete"));
      check("resumed to the same bytes", java.util.Arrays.equals(java.nio.file.Files.readAllBytes(got.toPath()), model),
            true);
      onEdt(() -> {
         // Clear takes the finished row out, and the table must end empty.
         transferPane.actionPerformed(new ActionEvent(transfers, 0, "Clear"));
         return null;
      });
      waitFor("cleared", () -> transfers.getRowCount() == 0);
      System.out.println("downloaded, cleared");

      // Sharing: the peer searches and downloads this side's items; the tab lists both
      String found = run(dir, new File(dir, "peer"), "peer-search.out", APP + "SearchApp", "-s", "pw", "-i", "comet.xml",
                         "-t", "4", "-M", "12490", "-o", "found");
      // Only the file named for comet-a.txt counts, and exactly one must have been written.
      String[] items = new File(dir, "found").list((d, n) -> n.endsWith("_comet-a.txt.xml"));
      check("peer found", items.length, 1);
      run(dir, new File(dir, "peer"), "peer-download.out", APP + "DownloadApp", "-s", "pw", "-i", "found/" + items[0],
          "-S", "got/comet-a.txt");
      // The download must give the text that this side's comet-a.txt holds.
      check("peer downloaded", new String(java.nio.file.Files.readAllBytes(new File(dir, "got/comet-a.txt").toPath())), "comet a");
      Container sharing = onEdt(() -> (Container) tabs.getComponentAt(2));
      // The Sharing tab must hold exactly two tables, and both must have gained a row from the
      // peer's search and download.
      waitFor("the query and the upload listed", () -> {
         List<JTable> t = all(sharing, JTable.class);
         return t.size() == 2 && t.get(0).getRowCount() > 0 && t.get(1).getRowCount() > 0;
      });
      System.out.println("sharing lists the query and the upload");

      // Preferences: logging to the console at debug level, another download folder
      onEdt(() -> { menu("Preferences").doClick(); return null; });
      JFrame prefs = waitFor("the preferences", () -> frame("PrefsFrame"));
      new File(dir, "got2").mkdirs();
      onEdt(() -> {
         // Tab 0 holds the logging options and tab 2 the download folder; each has its own Apply.
         JTabbedPane p = first(prefs.getContentPane(), JTabbedPane.class);
         Container logging = (Container) p.getComponentAt(0);
         button(logging, "Logging to Console").doClick();
         button(logging, "Debug").doClick();
         button(logging, "Apply").doClick();
         Container download = (Container) p.getComponentAt(2);
         // The field showing dir/got is the download folder; it is pointed at got2, which was made
         // just before.
         for (JTextField f : all(download, JTextField.class))
            if (f.getText().equals(new File(dir, "got").getPath())) f.setText(new File(dir, "got2").getPath());
         button(download, "Apply").doClick();
         prefs.dispose();
         return null;
      });
      // Read straight from the preferences, to show that Apply stored the new folder.
      check("download folder saved", PreferencesUtilities.getStringPreferences("download", "downloadFolder", ""),
            new File(dir, "got2").getPath());

      // Security: each item opens its manager
      for (String item : new String[] {"User Identity Manager", "Password Manager", "Manage CAs", "Manage Policies",
                                       "Manage Groups", "Untrusted Users"}) {
         // Windows already showing before the click are kept out, so the one found belongs to the
         // menu item.
         Set<Window> before = onEdt(() -> showing());
         // later queues the click instead of running it inside an onEdt call, since a modal window
         // would not return until it was closed.
         later(() -> menu(item).doClick());
         Window w = waitFor(item, () -> {
            Set<Window> now = showing();
            now.removeAll(before);
            return now.isEmpty() ? null : now.iterator().next();
         });
         if (item.equals("User Identity Manager")) {
            // its modal list is answered with Cancel, and the pseudo user notice that follows with OK
            JDialog ids = waitFor("the User Identities dialog", () -> dialog("User Identities"));
            onEdt(() -> { button(ids, "Cancel").doClick(); return null; });
            JDialog notice = waitFor("the pseudo user notice",
                                     () -> dialog("Changing User Identity can be through Security item menu."));
            onEdt(() -> { button(notice, "OK").doClick(); return null; });
         }
         // every window the item opened is closed, until none has shown up for a second
         int[] quiet = {0};
         waitFor(item + " closed", () -> {
            Set<Window> now = showing();
            now.removeAll(before);
            for (Window x : now) x.dispose();
            quiet[0] = now.isEmpty() ? quiet[0] + 1 : 0;
            return quiet[0] >= 10;
         });
         // w is the first new window found, named here by its class.
         System.out.println("ok " + item + " opens " + w.getClass().getSimpleName());
      }

      // Help: a topic, the search, About
      later(() -> menu("Help Topics").doClick());
      // The help window is recognised by its SEARCH button, not by its title.
      JFrame help = waitFor("the help window", () -> {
         for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JFrame && button((Container) w, "SEARCH") != null) return (JFrame) w;
         return null;
      });
      onEdt(() -> {
         JTree topics = first(help.getContentPane(), JTree.class);
         // Row 2 of the topics tree opens the installation page checked next.
         topics.setSelectionRow(2);
         return null;
      });
      waitFor("a help page", () -> first(help.getContentPane(), JEditorPane.class).getPage().toString().endsWith("InstallationInstructions.htm"));
      onEdt(() -> {
         JTextField word = first(help.getContentPane(), JTextField.class);
         word.setText("catalogue");
         // Inside the onEdt call the SEARCH click is only queued, so the call returns before the
         // search runs.
         later(() -> button(help, "SEARCH").doClick());
         return null;
      });
      waitFor("the help search", () -> first(help.getContentPane(), JTextArea.class).getText().contains("LocalManager.htm"));
      System.out.println("ok help search");
      onEdt(() -> { help.dispose(); later(() -> menu("About").doClick()); return null; });
      // About is found by any showing editor pane whose page is sci_license.htm and whose text
      // holds the expected line.
      waitFor("the licence page", () -> {
         for (Window w : Window.getWindows())
            for (JEditorPane e : all((Container) w, JEditorPane.class))
               if (w.isShowing() && e.getPage() != null && e.getPage().toString().endsWith("sci_license.htm")
                   && e.getText().contains("not part of this repository")) return true;
         return false;
      });
      System.out.println("ok help");

      System.out.println("session 1 done");
      // Exit should end the JVM; if it is still alive a minute later, the AssertionError reaches
      // main, which ends it with code 1.
      onEdt(() -> { later(() -> menu("Exit").doClick()); return null; });
      Thread.sleep(60000);
      throw new AssertionError("File, Exit did not end the program");
   }

   static void session2(JTabbedPane tabs) throws Exception {
      LocalPane local = onEdt(() -> first(frame.getContentPane(), LocalPane.class));
      // This is a new start over the same user.home, so the items added in session 1, including
      // comet-c.txt from the sync, must be back.
      check("local tree kept", names(local).containsAll(Set.of("comet-a.txt", "comet-c.txt")), true);
      Container search = onEdt(() -> (Container) tabs.getComponentAt(0));
      // The search page must again show a second result view that lists orbit-model.dat.
      found(search, 2, "orbit-model.dat");
      // Choosing "Logging to Console" in session 1 is stored as logOpt stdout.
      check("logging read back", PreferencesUtilities.getStringPreferences("logging", "logOpt", ""), "stdout");
      onEdt(() -> { menu("Preferences").doClick(); return null; });
      JFrame prefs = waitFor("the preferences", () -> frame("PrefsFrame"));
      check("download folder read back", onEdt(() -> {
         for (JTextField f : all(prefs.getContentPane(), JTextField.class))
            if (f.getText().equals(new File(dir, "got2").getPath())) return true;
         return false;
      }), true);
      System.out.println("session 2 done");
      // Session 2 has no Exit step, so the JVM is ended here with code 0.
      System.exit(0);
   }

   // ---- steps ----

   static void addLocal(LocalPane local, File f, String desc, boolean recursive) throws Exception {
      // The chooser is modal, so the click is queued with later and the dialog is found
      // afterwards.
      later(() -> button(local, "Add").doClick());
      JDialog chooser = waitFor("the file chooser", () -> dialog("Add File"));
      onEdt(() -> {
         JFileChooser fc = first(chooser, JFileChooser.class);
         // One file is set and approved as if the user had picked it, which opens the item form.
         fc.setSelectedFiles(new File[] {f});
         fc.approveSelection();
         return null;
      });
      JDialog form = waitFor("the item form", () -> dialog("Metadata Policy"));
      onEdt(() -> {
         // The form's first text field takes the description, every combo box is set to PUBLIC,
         // and the first check box decides whether subfolders are added.
         first(form, JTextField.class).setText(desc);
         for (JComboBox c : all(form, JComboBox.class)) c.setSelectedItem("PUBLIC");
         first(form, JCheckBox.class).setSelected(recursive);
         button(form, "OK").doClick();
         return null;
      });
      // The add counts as done once the tree holds the file's name.
      waitFor("the item in the tree", () -> names(local).contains(f.getName()));
   }

   /** On the event thread: selects the result row named name and takes the result menu's Download. */
   static void download(TreeTableSearchResponseView view, String name) {
      // setRowSelectionInterval replaces the selection, so if several rows carry the name, the
      // last of them stays selected for Download.
      for (int r = 0; r < view.getRowCount(); r++)
         if (name.equals(view.getValueAt(r, 0))) view.setRowSelectionInterval(r, r);
      ((ActionListener) ancestor(view, "SearchResponsePane")).actionPerformed(new ActionEvent(view, 0, "Download"));
   }

   /**
    * Walks up the parents by simple class name and ends on null if none matches, which the cast
    * lets through.
    */
   static Container ancestor(java.awt.Component c, String simpleName) {
      while (c != null && !c.getClass().getSimpleName().equals(simpleName)) c = c.getParent();
      return (Container) c;
   }

   /**
    * Returns the first showing window with that class name, or null so that waitFor polls again.
    */
   static JFrame frame(String simpleName) {
      for (Window w : Window.getWindows())
         if (w.isShowing() && w.getClass().getSimpleName().equals(simpleName)) return (JFrame) w;
      return null;
   }

   /**
    * A fresh set is built on each call, so callers can remove from it freely.
    */
   static Set<Window> showing() {
      Set<Window> s = new HashSet<Window>();
      for (Window w : Window.getWindows()) if (w.isShowing()) s.add(w);
      return s;
   }

   static Set<String> names(LocalPane local) {
      Set<String> s = new HashSet<String>();
      // The root is counted too, and every node is named by its toString.
      TreeModel m = first(local, JTree.class).getModel();
      collect(m, m.getRoot(), s);
      return s;
   }

   static void collect(TreeModel m, Object node, Set<String> s) {
      s.add(node.toString());
      for (int i = 0; i < m.getChildCount(node); i++) collect(m, m.getChild(node, i), s);
   }

   /**
    * getMenu gives null for a bar entry that is not a JMenu, and those are skipped; an item that
    * is not found throws, so a misspelt text fails at once.
    */
   static JMenuItem menu(String text) {
      for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
         javax.swing.JMenu m = frame.getJMenuBar().getMenu(i);
         if (m == null) continue;
         for (JMenuItem item : all(m, JMenuItem.class)) if (text.equals(item.getText())) return item;
      }
      throw new AssertionError("no menu item " + text);
   }

   static List<JTextField> fields(Container search) {
      // Hidden fields are dropped, so indexes count only the fields now on screen.
      List<JTextField> l = all(search, JTextField.class);
      l.removeIf(f -> !f.isShowing());
      return l;
   }

   /** Waits for the n-th result view to list a row named name. */
   static TreeTableSearchResponseView found(Container search, int n, String name) throws Exception {
      return waitFor(name + " in search " + n, () -> {
         List<TreeTableSearchResponseView> views = all(search, TreeTableSearchResponseView.class);
         // Fewer views than n means the n-th search has not answered yet; a match counts only in
         // the last view.
         if (views.size() < n) return null;
         for (TreeTableSearchResponseView v : views)
            for (int r = 0; r < v.getRowCount(); r++)
               if (name.equals(v.getValueAt(r, 0)) && views.indexOf(v) == views.size() - 1) return v;
         return null;
      });
   }

   static JTable transferTable(Container search) {
      for (JTable t : all(search, JTable.class))
         if (!(t instanceof TreeTableSearchResponseView) && t.getColumnCount() > 3
             && "Status".equals(t.getColumnName(3))) return t;
      return null;
   }

   static void check(String what, Object got, Object expected) {
      // expected is the receiver, so got may be null; a mismatch throws with both values.
      if (!expected.equals(got)) throw new AssertionError(what + ": " + got + " instead of " + expected);
      System.out.println("ok " + what);
   }
}
