/*
 * Writes two launcher scripts into the bin subdirectory of the process's working directory:
 * scishare.bat for Windows batch and scishare.sh for POSIX sh. Each script sets JAVA_HOME and
 * JAXB_HOME from the caller's arguments and sets SCISHARE_HOME to the canonical working directory.
 * It then builds a class path from fixed jar names under those homes and starts the ScishareGUI
 * class with rsgc.jar, passing on a first script argument when one is given. main reads both homes
 * from its arguments and writes the batch script, then the shell script.
 */
package gov.rallaren.dsd.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class ScriptBuilder {

	/**
	 * javaHome becomes JAVA_HOME and jaxbLoc becomes JAXB_HOME in the generated script. The
	 * values are written without quoting.
	 */
	public void createBatScript(String javaHome, String jaxbLoc) throws IOException {

		// "." resolves against the working directory at run time, so the output location and the
		// SCISHARE_HOME value both depend on where the JVM was started. getCanonicalPath may throw
		// IOException.
		File currentDir = new File(".");

		String sciBat = new StringBuffer().append(currentDir.getCanonicalPath()).append(File.separator).append(
				"bin").append(File.separator).append("scishare.bat").toString();

		File batFile = new File(sciBat);

		// The stream below opens in append mode, so removing any old file first keeps the new
		// script from being appended after the previous content.
		if (batFile.exists()) {
			batFile.delete();
		}

		// This throws FileNotFoundException, an IOException, if the bin directory does not exist.
		PrintWriter out = new PrintWriter(new FileOutputStream(sciBat, true));

		out.write("echo off");
		out.println();
		out.println("rem ########################################");

		String jHome = new StringBuffer().append("SET JAVA_HOME=").append(javaHome).toString();
		out.write(jHome);
		out.println();
		out.println("rem ########################################");
		out.println();
		out.println("rem ########################################");

		String sciHome = new StringBuffer().append("SET SCISHARE_HOME=").append(currentDir.getCanonicalPath())
				.toString();
		out.write(sciHome);
		out.println();
		out.println("rem ########################################");
		out.println();
		out.println("rem ########################################");

		String jaxbHome = new StringBuffer().append("SET JAXB_HOME=").append(jaxbLoc).toString();
		out.write(jaxbHome);
		out.println();
		out.println("rem ########################################");
		out.println();
		out.println("rem ########################################");

		// Batch variable references are passed rather than the values, so the class path line
		// expands %JAXB_HOME% and %SCISHARE_HOME% when the script runs.
		out.write(createClassPathForBatch("%JAXB_HOME%", "%SCISHARE_HOME%"));
		out.println();
		out.println("rem ########################################");
		out.println();
		out.write("cd %SCISHARE_HOME%");
		out.println();

		// File.separator comes from the JVM running this builder, not from the machine that will
		// later run the script.
		String sep = File.separator;

		String runIg = "SET IG.JAR=rsgc.jar";

		out.println(runIg);
		out.println();

		// An empty first argument jumps to NO_LOAD, which starts the GUI with only the jar name.
		// Otherwise LOAD also passes the argument, then jumps to EXIT. NO_LOAD falls straight
		// through to EXIT.
		out.println("if \"%1\"==\"\" goto NO_LOAD");
		out.println("if not \"%1\"==\"\" goto LOAD");
		out.println();
		out.write(":LOAD");
		out.println();

		String runSci = new StringBuffer().append("%JAVA_HOME%").append(sep).append("bin").append(sep).append(
				"java -classpath %MYCLASSPATH% gov.rallaren.dsd.scishare.gui.ScishareGUI %IG.JAR% %1%").toString();

		out.write(runSci);
		out.println();
		out.println("goto EXIT");
		out.write(":NO_LOAD");
		out.println();

		runSci = new StringBuffer().append("%JAVA_HOME%").append(sep).append("bin").append(sep).append(
				"java -classpath %MYCLASSPATH% gov.rallaren.dsd.scishare.gui.ScishareGUI %IG.JAR%").toString();

		out.write(runSci);
		out.println();
		out.println(":EXIT");

		// The final cd back to bin is written without a trailing newline.
		out.write(new StringBuffer().append("cd %SCISHARE_HOME%").append(sep).append("bin").toString());
		out.flush();
	}

	/**
	 * Returns one line, "SET MYCLASSPATH=" followed by sciHome and then ";"-joined jar paths. Each
	 * prefix variable starts with ";", so appending a jar name yields a full entry. For example,
	 * with sep "\", base plus "rsgc.jar" gives ";%SCISHARE_HOME%\lib\rsgc.jar".
	 */
	private String createClassPathForBatch(String jaxbHome, String sciHome) {
		String sep = File.separator;
		String path = new StringBuffer().append("SET MYCLASSPATH=").append(sciHome).toString();
		String base = new StringBuffer().append(";").append(sciHome).append(sep).append("lib").append(sep)
				.toString();
		String jaxb = new StringBuffer().append(";").append(jaxbHome).append(sep).append("jaxb").append(sep)
				.append("lib").append(sep).toString();
		String jaxp = new StringBuffer().append(";").append(jaxbHome).append(sep).append("jaxp").append(sep)
				.append("lib").append(sep).toString();
		// This extends the jaxp prefix, so endorsed jars resolve under jaxp/lib/endorsed/.
		String jaxpend = new StringBuffer().append(jaxp).append("endorsed").append(sep).toString();
		String shared = new StringBuffer().append(";").append(jaxbHome).append(sep).append("jwsdp-shared")
				.append(sep).append("lib").append(sep).toString();

		// The order here is the class path search order, so reordering changes which jar supplies
		// a class found in more than one jar.
		path = new StringBuffer().append(path).append(base).append("rsgc.jar").append(base).append(
				"commons-logging-api.jar")
				.append(base).append("commons-logging.jar").append(base).append("logobj.jar").append(base)
				.append("scishare.jar").append(base).append("bcprov-jdk14-123.jar")
				.append(jaxb).append("jaxb-xjc.jar").append(base).append("log4j-1.2.8.jar")
				.append(base).append("xerces.jar").append(jaxb).append("jaxb-impl.jar")
				.append(jaxb).append("jaxb-api.jar").append(base).append("lucene.jar").append(base).append(
						"myParser.jar").append(base).append("akcore.jar").append(jaxb)
				.append("jaxb-libs.jar").append(jaxp).append("jaxp-api.jar").append(jaxpend).append(
						"sax.jar").append(jaxpend).append("dom.jar").append(jaxpend).append(
						"xalan.jar").append(jaxpend).append("xercesImpl.jar").append(
						jaxpend).append("xsltc.jar").append(base).append(
						"sea.jar").append(base).append("util-concurrent.jar").append(shared).append(
						"relaxngDatatype.jar").append(shared).append("xsdlib.jar").append(shared)
				.append("namespace.jar").append(shared).append("jax-qname.jar").toString();

		return path;
	}

	/**
	 * Follows the same sequence as createBatScript, in sh syntax.
	 */
	public void createShScript(String javaHome, String jaxbLoc) throws IOException {
		File currentDir = new File(".");

		String sciSh = new StringBuffer().append(currentDir.getCanonicalPath()).append(File.separator).append(
				"bin").append(File.separator).append("scishare.sh").toString();

		File shFile = new File(sciSh);

		if (shFile.exists()) {
			shFile.delete();
		}

		PrintWriter out = new PrintWriter(new FileOutputStream(sciSh, true));

		out.write("#!/usr/bin/env sh");
		out.println();
		out.println("# Set JAVA_HOME");
		// In sh, export may come before the assignment; the later assignment is still exported.
		out.println("export JAVA_HOME");

		String jHome = new StringBuffer().append("JAVA_HOME=").append(javaHome).toString();
		out.write(jHome);
		out.println();
		out.println("# Set SCISHARE_HOME");
		out.println("export JAVA_HOME");

		String sciHome = new StringBuffer().append("SCISHARE_HOME=").append(currentDir.getCanonicalPath())
				.toString();
		out.write(sciHome);
		out.println();
		out.println("#");
		out.println();
		out.println("# Set JAXB_HOME");
		out.println("export JAXB_HOME");

		String jaxbHome = new StringBuffer().append("JAXB_HOME=").append(jaxbLoc).toString();
		out.write(jaxbHome);
		out.println();
		out.println("#");
		out.println();
		out.println("export CLASSPATH");

		// This helper takes the home directory first and the JAXB home second, the reverse of
		// createClassPathForBatch.
		out.write(createClassPathForSh("$SCISHARE_HOME", "$JAXB_HOME"));
		out.println();
		out.println("############");
		out.println();
		out.println("prog=java");
		out.println("# select java interpreter");
		out.println("JAVA=$JAVA_HOME/bin/$prog");
		// The script exits with status 1 when $JAVA is not an executable file, before changing
		// directory.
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
		// exec replaces the shell process, so the lines after a successful exec, including the
		// final cd, run only if exec itself fails.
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
		out.println("cd $SCISHARE_HOME/bin");
		out.flush();
	}

	/**
	 * Builds the same kind of line as createClassPathForBatch but with ":" separators and a
	 * CLASSPATH= assignment. Some jars, such as xerces.jar and log4j-1.2.8.jar, sit earlier in
	 * this order than in the batch list.
	 */
	private String createClassPathForSh(String sciHome, String jaxbHome) {
		String sep = File.separator;
		String path = new StringBuffer().append("CLASSPATH=").append(sciHome).toString();
		String base = new StringBuffer().append(":").append(sciHome).append(sep).append("lib").append(sep)
				.toString();
		String jaxb = new StringBuffer().append(":").append(jaxbHome).append(sep).append("jaxb").append(sep)
				.append("lib").append(sep).toString();
		String jaxp = new StringBuffer().append(":").append(jaxbHome).append(sep).append("jaxp").append(sep)
				.append("lib").append(sep).toString();
		String jaxpend = new StringBuffer().append(jaxp).append("endorsed").append(sep).toString();
		String shared = new StringBuffer().append(":").append(jaxbHome).append(sep).append("jwsdp-shared")
				.append(sep).append("lib").append(sep).toString();

		path = new StringBuffer().append(path).append(base).append("rsgc.jar").append(base).append(
				"commons-logging-api.jar").append(base).append("commons-logging.jar").append(base).append(
				"logobj.jar")
				.append(base).append("xerces.jar").append(base).append("scishare.jar").append(base).append(
						"log4j-1.2.8.jar").append(base).append("bcprov-jdk14-123.jar").append(jaxb)
				.append("jaxb-xjc.jar").append(jaxb).append("jaxb-impl.jar").append(jaxb)
				.append("jaxb-api.jar").append(base).append("lucene.jar").append(base).append(
						"myParser.jar").append(base).append("akcore.jar").append(jaxb)
				.append("jaxb-libs.jar").append(jaxp).append("jaxp-api.jar").append(jaxpend).append(
						"sax.jar").append(jaxpend).append("dom.jar").append(jaxpend).append(
						"xalan.jar").append(jaxpend).append("xercesImpl.jar").append(
						jaxpend).append("xsltc.jar").append(base).append(
						"sea.jar").append(base).append("util-concurrent.jar").append(shared).append(
						"relaxngDatatype.jar").append(shared).append("xsdlib.jar").append(shared)
				.append("namespace.jar").append(shared).append("jax-qname.jar").toString();

		return path;
	}

	/**
	 * Expects the Java home as args[0] and the JAXB location as args[1]. With fewer arguments it
	 * returns silently. An IOException from the batch script stops the run before the shell script
	 * is written.
	 */
	public static void main(String[] args) {
		try {
			if (args == null || args.length < 2)
				return;

			ScriptBuilder sb = new ScriptBuilder();
			sb.createBatScript(args[0], args[1]);
			sb.createShScript(args[0], args[1]);

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
