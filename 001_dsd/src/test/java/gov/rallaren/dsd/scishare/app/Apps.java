/*
 * Starts the programs' main classes in child JVMs with the test's own Java and classpath, and
 * prepares their state folders. home makes a folder whose SD subfolder holds an empty file named
 * by the encrypted PASSWORD, and writes that password to a pw file beside it. builder assembles
 * the command, and run starts it and waits for its exit code and merged output.
 */
package gov.rallaren.dsd.scishare.app;

import gov.rallaren.dsd.Children;
import gov.rallaren.dsd.scishare.impl.PasswdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the programs from their main in child JVMs, as a user would, with SCISHARE_HOME set.
 */
class Apps {

   static final String PASSWORD = "secret1";

   /** A state folder whose security device holds PASSWORD, and the password file. */
   static File home(File parent, String name) throws Exception {
      File home = new File(parent, name);
      new File(home, "SD").mkdirs();
      new File(home, "SD/" + new PasswdManager().encryptPassword(PASSWORD.toCharArray())).createNewFile();
      // The pw file lies in parent, next to the state folder, with a trailing newline.
      write(new File(parent, "pw"), PASSWORD + "\n");
      return home;
   }

   static ProcessBuilder builder(File dir, File home, List<String> prefix, String main, String... args) {
      // Prefix words come first, so the java command follows them as their arguments.
      List<String> cmd = new ArrayList<String>(prefix);
      // Preferences go under dir/prefs, so each child's stored settings stay inside its test
      // folder.
      cmd.addAll(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                               "-Djava.util.prefs.userRoot=" + new File(dir, "prefs"),
                               "-cp", System.getProperty("java.class.path"), main));
      cmd.addAll(Arrays.asList(args));
      ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
      // SCISHARE_HOME is set only when a home is given; otherwise the child keeps whatever value
      // the parent's environment has.
      if (home != null) pb.environment().put("SCISHARE_HOME", home.getPath());
      return pb;
   }

   /** Runs the program to its end; returns its exit code and output. */
   static Result run(File dir, File home, String main, String... args) throws Exception {
      Process p = builder(dir, home, new ArrayList<String>(), main, args).start();
      String out = Children.output(p, 60);
      return new Result(p.exitValue(), out);
   }

   static void write(File f, String s) throws Exception {
      FileOutputStream o = new FileOutputStream(f);
      o.write(s.getBytes());
      o.close();
   }

   static File tempDir(String name) throws Exception {
      // The canonical form resolves any links in the temporary path.
      return Files.createTempDirectory(name).toFile().getCanonicalFile();
   }

   static void delete(File f) {
      File[] c = f.listFiles();
      // listFiles gives null for a plain file, so files are deleted directly and folders only
      // after their contents.
      if (c != null) for (File x : c) delete(x);
      f.delete();
   }

   static class Result {
      final int code;
      final String out;
      Result(int code, String out) { this.code = code; this.out = out; }
      public String toString() { return "exit " + code + ":\n" + out; }
   }
}
