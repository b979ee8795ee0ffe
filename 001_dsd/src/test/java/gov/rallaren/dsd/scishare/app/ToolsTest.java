/*
 * Runs the helper programs with Apps.run in dir and checks the files or output they leave. It
 * covers the shell and batch launchers from ScriptBuilder and AntScriptBuilder, preferences
 * cleared by ClearPrefs, ScishareLog's console and file output, and the order of FakeSearch's
 * state changes. Each test gets a fresh temporary folder from setUp and loses it in tearDown.
 */
package gov.rallaren.dsd.scishare.app;

import static org.junit.Assert.*;

import gov.rallaren.dsd.util.ClearPrefs;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The small programs, each run from its main in its own JVM: the launcher writers, ClearPrefs,
 * ScishareLog's log and FakeSearch's status changes.
 */
public class ToolsTest {

   File dir;

   @Before
   public void setUp() throws Exception {
      dir = Apps.tempDir("tools");
   }

   @After
   public void tearDown() {
      Apps.delete(dir);
   }

   String read(String name) throws Exception {
      return new String(Files.readAllBytes(new File(dir, name).toPath()));
   }

   @Test
   public void scriptBuilderWritesLaunchersIntoBinOfTheWorkingFolder() throws Exception {
      // ScriptBuilder writes into bin of its working folder, so that folder must exist first; its
      // two arguments become JAVA_HOME and JAXB_HOME, and the working folder becomes
      // SCISHARE_HOME.
      new File(dir, "bin").mkdirs();
      Apps.Result r = Apps.run(dir, null, "gov.rallaren.dsd.util.ScriptBuilder", "/opt/jdk", "/opt/jwsdp");
      assertEquals(r.toString(), 0, r.code);
      String sh = read("bin/scishare.sh");
      assertTrue(sh, sh.contains("JAVA_HOME=/opt/jdk\n") && sh.contains("SCISHARE_HOME=" + dir + "\n"));
      assertTrue(sh, sh.contains("JAXB_HOME=/opt/jwsdp\n"));
      assertTrue(sh, sh.contains("exec $JAVA -classpath $CLASSPATH gov.rallaren.dsd.scishare.gui.ScishareGUI $ig_jar"));
      String bat = read("bin/scishare.bat");
      assertTrue(bat, bat.contains("SET JAVA_HOME=/opt/jdk") && bat.contains("SET SCISHARE_HOME=" + dir));
   }

   @Test
   public void antScriptBuilderWritesLaunchersIntoBinOfTheGivenHome() throws Exception {
      new File(dir, "home/bin").mkdirs();
      // The home is given as home/../home, and the launcher must hold it as dir/home with the ".."
      // step resolved.
      Apps.Result r = Apps.run(dir, null, "gov.rallaren.dsd.util.AntScriptBuilder", dir + "/home/../home", "/opt/jwsdp");
      assertEquals(r.toString(), 0, r.code);
      String sh = read("home/bin/scishare.sh");
      assertTrue(sh, sh.contains("export SCISHARE_HOME\nSCISHARE_HOME=" + dir + "/home\n"));
      assertTrue(sh, sh.contains("$JAXB_HOME/jaxb/lib/jaxb-impl.jar"));
      assertTrue(read("home/bin/scishare.bat").contains(dir + "/home"));
   }

   @Test
   public void clearPrefsRemovesThePreferences() throws Exception {
      String prefs = "-Djava.util.prefs.userRoot=" + new File(dir, "prefs");
      // Put reads the dataport value from the security node under PreferencesUtilities' package
      // node and prints "none" when it is unset; given any argument, it first stores 10000 and
      // flushes so that a later JVM sees it.
      Apps.write(new File(dir, "Put.java"),
                 "public class Put { public static void main(String[] a) throws Exception {\n"
                 + "  java.util.prefs.Preferences p = java.util.prefs.Preferences.userNodeForPackage("
                 + "gov.rallaren.dsd.util.PreferencesUtilities.class).node(\"security\");\n"
                 + "  if (a.length > 0) { p.put(\"dataport\", \"10000\"); p.flush(); }\n"
                 + "  System.out.print(p.get(\"dataport\", \"none\")); } }\n");
      assertTrue(Apps.run(dir, null, "Put.java", "put").out.endsWith("\n10000"));
      // ClearPrefs runs in its own JVM between the two runs of Put, so the second run shows
      // whether the stored value survived.
      Apps.Result r = Apps.run(dir, null, ClearPrefs.class.getName());
      assertEquals(r.toString(), 0, r.code);
      String after = Apps.run(dir, null, "Put.java").out;
      assertTrue(after, after.endsWith("none"));
   }

   @Test
   public void scishareLogWritesByLevelToConsoleThenFile() throws Exception {
      Apps.Result r = Apps.run(dir, null, "gov.rallaren.dsd.scishare.util.ScishareLog");
      assertEquals(r.toString(), 0, r.code);
      // Debug and info messages numbered 1 reach the console and those numbered 2 do not; in the
      // log file info 2 appears but debug 3 does not, so once output goes to the file only INFO
      // and above is kept.
      assertTrue(r.out, r.out.contains("DEBUG") && r.out.contains("debug 1 hello"));
      assertTrue(r.out, r.out.contains("[unknown]: hello -- 5") && r.out.contains("info 1 hello"));
      assertFalse(r.out, r.out.contains("debug 2") || r.out.contains("info 2"));
      String log = read("scishare.log");
      assertTrue(log, log.contains("INFO ") && log.contains("[java.lang.Object]: info 2 hello"));
      assertFalse(log, log.contains("debug 3"));
   }

   @Test
   public void fakeSearchPrintsItsStatusChanges() throws Exception {
      Apps.Result r = Apps.run(dir, null, FakeSearch.class.getName());
      // The four states must come first and in this order; the exception for an unknown handle
      // follows them.
      assertTrue(r.out, r.out.startsWith("Search state now RUNNING\nSearch state now PAUSED\n"
                                         + "Search state now RUNNING\nSearch state now STOPPED\n"));
      assertTrue(r.out, r.out.contains("InvalidHandleException: The provided handle is not in my list"));
   }
}
