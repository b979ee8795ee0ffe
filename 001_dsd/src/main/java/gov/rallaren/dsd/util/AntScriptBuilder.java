/*
 * Writes launcher scripts for ScishareGUI: createBatScript writes bin/scishare.bat and
 * createShScript writes bin/scishare.sh under the canonical form of the given home directory. Each
 * script sets the home variables, sets a classpath built by its matching private helper, changes
 * to the home directory and runs java with rsgc.jar plus an optional first script argument. main
 * takes the home directory and the jaxb directory and writes the batch script first, then the
 * shell script.
 */
package gov.rallaren.dsd.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * <p>
 * This is utility to create scishare batch/shell script. If we change the
 * location of the jars or use other resources, this script file has to be
 * modified accordingly.
 * </p>
 * 
 */
public class AntScriptBuilder {
   
   /**
    * <p>
    * Create batch script according to a scishare's home directory and jaxb/jaxp
    * jar location.
    * </p>
    * 
    * @param scishareLoc
    *           scishare home directory
    * @param jaxbLoc
    *           dir where jaxb/jaxp jars are located
    * @exception IOException
    *               exception thrown while creating batch script
    */
   public void createBatScript(String scishareLoc, String jaxbLoc)
         throws IOException {
      // getCanonicalPath may throw IOException, which propagates to the caller before any file is
      // touched.
      File scishareDir = new File(scishareLoc);
      String sciBat = scishareDir.getCanonicalPath() + File.separator + "bin"
            + File.separator + "scishare.bat";
      File batFile = new File(sciBat);
      // The stream below opens in append mode, so the old file must be deleted first; otherwise a
      // second run would append a second copy of the script.
      if (batFile.exists()) {
         batFile.delete();
      }
      PrintWriter out = new java.io.PrintWriter(new FileOutputStream(sciBat,
            true));

      // Each write() followed by println() emits the text and then the line separator of the
      // machine running this builder.
      out.write("echo off");
      out.println();
      out.println("rem ########################################");

      // The home directory is written as its canonical absolute path, while JAXB_HOME below is
      // written exactly as passed in.
      String sciHome = "SET SCISHARE_HOME=" + scishareDir.getCanonicalPath();
      out.write(sciHome);
      out.println();

      out.println("rem ########################################");
      out.println();

      out.println("rem ########################################");
      String jaxbHome = "SET JAXB_HOME=" + jaxbLoc;
      out.write(jaxbHome);
      out.println();

      out.println("rem ########################################");
      out.println();
      out.println("rem ########################################");

      // classpath
      out.write(createClassPathForBatch("%JAXB_HOME%", "%SCISHARE_HOME%"));
      // Ends the SET MYCLASSPATH line; the helper was given the literal %JAXB_HOME% and
      // %SCISHARE_HOME% so cmd expands them when the script runs.
      out.println();
      out.println("rem ########################################");
      out.println();
      // go to your directory
      out.write("cd %SCISHARE_HOME%");
      out.println();
      String sep = File.separator;
      // IG.JAR is passed to ScishareGUI as its first program argument in both branches below.
      String runIg = "SET IG.JAR=rsgc.jar";
      out.println(runIg);
      out.println();
      // With no script argument control goes to NO_LOAD; with one, LOAD forwards it as a second
      // program argument.
      out.println("if \"%1\"==\"\" goto NO_LOAD");
      out.println("if not \"%1\"==\"\" goto LOAD");

      out.println();
      out.write(":LOAD");
      out.println();
      // sep is the separator of the machine generating the script, so a batch file built on a Unix
      // machine contains forward slashes.
      String runSci = "%JAVA_HOME%"
            + sep
            + "bin"
            + sep
            + "java -classpath %MYCLASSPATH% gov.rallaren.dsd.scishare.gui.ScishareGUI %IG.JAR% %1%";
      out.write(runSci);
      out.println();
      // Skips the NO_LOAD block so only one java command runs.
      out.println("goto EXIT");

      out.write(":NO_LOAD");
      out.println();
      runSci = "%JAVA_HOME%" + sep + "bin" + sep
            + "java -classpath %MYCLASSPATH% gov.rallaren.dsd.scishare.gui.ScishareGUI %IG.JAR%";
      out.write(runSci);
      out.println();
      out.println(":EXIT");
      // Returns the shell to the bin directory after the program exits.
      out.write("cd %SCISHARE_HOME%" + sep + "bin");
      out.flush();
   }

   /**
    * Create a classpath needed for batch script (ie, append required jars).
    */
   private String createClassPathForBatch(String jaxbHome, String sciHome) {
      // Windows path lists use ';', so each segment looks like ";%SCISHARE_HOME%\lib\rsgc.jar"
      // when sep is a backslash.
      String sep = File.separator;
      // setting up the classpath
      String path = "SET MYCLASSPATH=" + sciHome;
      String base = ";" + sciHome + sep + "lib" + sep;
      String jaxb = ";" + jaxbHome + sep + "jaxb" + sep + "lib" + sep;
      String jaxp = ";" + jaxbHome + sep + "jaxp" + sep + "lib" + sep;
      // Extends the jaxp prefix, giving ";%JAXB_HOME%\jaxp\lib\endorsed\" for the endorsed jars.
      String jaxpend = jaxp + "endorsed" + sep;
      String shared = ";" + jaxbHome + sep + "jwsdp-shared" + sep + "lib" + sep;

      //IG jar.
      path = path + base + "rsgc.jar" + base + "commons-logging-api.jar" + base
            + "commons-logging.jar" + base + "logobj.jar" + base
            + "scishare.jar" + base + "log4j-1.2.8.jar" + base 
            + "bcprov-jdk14-123.jar" + jaxb + "jaxb-xjc.jar" + jaxb 
            + "jaxb-impl.jar" + jaxb + "jaxb-api.jar" + base + "lucene.jar" 
            + base + "myParser.jar" + base + "akcore.jar" + jaxb + "jaxb-libs.jar" 
            + jaxp + "jaxp-api.jar" + jaxpend + "sax.jar" + jaxpend 
            + "dom.jar" + base + "xerces.jar" + jaxpend + "xalan.jar" 
            + jaxpend + "xercesImpl.jar" + jaxpend + "xsltc.jar" + base 
            + "sea.jar" + base + "util-concurrent.jar" + shared 
            + "relaxngDatatype.jar" + shared + "xsdlib.jar" + shared 
            + "namespace.jar" + shared + "jax-qname.jar";

      // The result is one line starting "SET MYCLASSPATH=%SCISHARE_HOME%" followed by the jars in
      // this order; the JVM searches them in order, so the first jar holding a class wins.
      return path;
   }

   /**
    * <p>
    * Create shell script according to a scishare's home directory and jaxb/jaxp
    * jar location.
    * </p>
    * 
    * @param scishareLoc
    *           scishare home directory
    * @param jaxbLoc
    *           dir where jaxb/jaxp jars are located
    * @exception IOException
    *               exception thrown while creating shell script
    */
   public void createShScript(String scishareLoc, String jaxbLoc)
         throws IOException {
      // Same path building and delete-before-append step as the batch script, for scishare.sh.
      File scishareDir = new File(scishareLoc);
      String sciSh = scishareDir.getCanonicalPath() + File.separator + "bin"
            + File.separator + "scishare.sh";
      File shFile = new File(sciSh);
      if (shFile.exists()) {
         shFile.delete();
      }
      PrintWriter out = new java.io.PrintWriter(new FileOutputStream(sciSh,
            true));
      // Init script.
      out.write("#!/usr/bin/env sh");
      out.println();
      out.println("# Set SCISHARE_HOME");
      // In sh a name exported before assignment keeps the exported mark, so the value set on the
      // next line reaches child processes.
      out.println("export SCISHARE_HOME");

      String sciHome = "SCISHARE_HOME=" + scishareDir.getCanonicalPath();
      out.write(sciHome);
      out.println();

      out.println("#");
      out.println();

      out.println("# Set JAXB_HOME");
      out.println("export JAXB_HOME");
      out.println();
      String jaxbHome = "JAXB_HOME=" + jaxbLoc;
      out.write(jaxbHome);
      out.println();

      out.println("#");
      out.println();

      out.println("export CLASSPATH");
      // classpath
      out.write(createClassPathForSh("$SCISHARE_HOME", "$JAXB_HOME"));
      out.println();

      out.println("############");
      out.println();
      out.println("prog=java");
      out.println("# select java interpreter");
      out.println("JAVA=$JAVA_HOME/bin/$prog");
      // Stops with status 1 and a message on stderr when $JAVA_HOME/bin/java is not executable.
      out.println("if [ ! -x \"$JAVA\" ] ; then");
      out.println("    echo \"Can't execute: $JAVA\" 1>&2");
      out.println("    exit 1");
      out.println("fi");
      out.println("# start application");

      out.println();
      out.println("cd $SCISHARE_HOME");
      out.println();

      out.println("ig_jar=rsgc.jar");
      out.println();
      // With no arguments the GUI gets only $ig_jar; otherwise only $1 is forwarded and further
      // arguments are dropped.
      out.println("if [ $# = 0 ] ; then");

      String exec = "exec $JAVA -classpath $CLASSPATH gov.rallaren.dsd.scishare.gui.ScishareGUI $ig_jar";
      out.write(exec);
      out.println();
      out.println("fi");

      out.println();

      out.println("if [ $# != 0 ] ; then");
      exec = "exec $JAVA -classpath $CLASSPATH gov.rallaren.dsd.scishare.gui.ScishareGUI $ig_jar $1";
      out.write(exec);
      out.println();
      out.println("fi");

      out.println();
      // Reached only if exec fails, since a successful exec replaces the shell process.
      out.println("cd $SCISHARE_HOME/bin");
      out.flush();
   }

   /**
    * Create the classpath needed for sh script (ie, append required jars).
    */
   private String createClassPathForSh(String sciHome, String jaxbHome) {
      // Unix path lists use ':'; the jar order matches the batch helper except that xerces.jar and
      // akcore.jar trade places.
      String sep = File.separator;
      // setting up the classpath
      String path = "CLASSPATH=" + sciHome;
      String base = ":" + sciHome + sep + "lib" + sep;
      String jaxb = ":" + jaxbHome + sep + "jaxb" + sep + "lib" + sep;
      String jaxp = ":" + jaxbHome + sep + "jaxp" + sep + "lib" + sep;
      String jaxpend = jaxp + "endorsed" + sep;
      String shared = ":" + jaxbHome + sep + "jwsdp-shared" + sep + "lib" + sep;

      //IG jar.
      path = path + base + "rsgc.jar" + base + "commons-logging-api.jar" + base
            + "commons-logging.jar" + base + "logobj.jar" + base
            + "scishare.jar" + base + "log4j-1.2.8.jar" + base 
            + "bcprov-jdk14-123.jar" + jaxb + "jaxb-xjc.jar" + jaxb 
            + "jaxb-impl.jar" + jaxb + "jaxb-api.jar" + base + "lucene.jar" 
            + base + "myParser.jar" + base + "xerces.jar" + jaxb  + "jaxb-libs.jar" 
            + jaxp + "jaxp-api.jar" + jaxpend + "sax.jar" + jaxpend 
            + "dom.jar" + base + "akcore.jar" + jaxpend + "xalan.jar" + jaxpend 
            + "xercesImpl.jar" + jaxpend + "xsltc.jar" + base + "sea.jar" + base 
            + "util-concurrent.jar" + shared + "relaxngDatatype.jar" + shared 
            + "xsdlib.jar" + shared + "namespace.jar" + shared + "jax-qname.jar";

      return path;
   }

   /**
    * Main processing method.
    */
   public static void main(String[] args) {
      try {
         // With fewer than two arguments it returns without writing either script.
         if (args == null || args.length < 2) {
            return;
         }
         AntScriptBuilder sb = new AntScriptBuilder();
         // Create both shell and windows script.
         sb.createBatScript(args[0], args[1]);
         // Runs only if the batch script was written without an IOException, since that exception
         // jumps straight to the catch.
         sb.createShScript(args[0], args[1]);
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }
   }
}
