/*
 * Runs the PrimeGenerator and dynamic GDH programs through their main methods and checks what they
 * print, or, for PrimeGenerator, the file it writes.
 */
package gov.rallaren.dsd.rsgc.sgl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.DHParameterSpec;

import junit.framework.TestCase;

/**
 * The GDH programs: PrimeGenerator writes DH parameters that load back; DynamicGDHTest2 gives each
 * of 1, 2, 3 joined members the same secret; DynamicGDHTest3 repeats the joins without a failure.
 */
public class GDHProgramsTest extends TestCase
{
    private String runMain(Runnable main)
    {
        // System.out is swapped for an autoflushing buffer and put back in finally, so output is
        // captured and the real stream survives a failing main.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    public void testPrimeGeneratorWritesLoadableParameters() throws Exception
    {
        File file = File.createTempFile("prime", ".bin");
        try {
            // The arguments are the output file, the prime's bit length and the exponent size,
            // which reads back as the parameter spec's L.
            PrimeGenerator.main(new String[] {file.getPath(), "512", "8"});
            AlgorithmParameters ap = AlgorithmParameters.getInstance("DH");
            ap.init(Files.readAllBytes(file.toPath()));
            DHParameterSpec spec = ap.getParameterSpec(DHParameterSpec.class);
            assertEquals(512, spec.getP().bitLength());
            assertEquals(8, spec.getL());
            assertEquals("Usage: ./PrimeGenerator filename primeSize exponentSize     (512 and 8 are good)",
                    runMain(new Runnable() { public void run() { PrimeGenerator.main(new String[0]); } }).trim());
        } finally {
            file.delete();
        }
    }

    public void testDynamicGDHMembersShareTheSecret()
    {
        String out = runMain(new Runnable() { public void run() { DynamicGDHTest2.main(new String[0]); } });
        // Splitting on joins: must give the text before the first round plus three rounds.
        String[] rounds = out.split("joins: ");
        assertEquals(out, 4, rounds.length);
        for (int i = 1; i < rounds.length; i++) {
            // In round i every member's secret line must hold the same number, and there must be
            // exactly i of them, e.g. three equal secrets in the third round.
            Matcher m = Pattern.compile("s\\d: = \\[(\\d+)\\]").matcher(rounds[i]);
            int n = 0;
            String first = null;
            for (; m.find(); n++) {
                if (first == null) first = m.group(1);
                assertEquals(out, first, m.group(1));
            }
            assertEquals(out, i, n);
        }
        out = runMain(new Runnable() { public void run() { DynamicGDHTest3.main(new String[0]); } });
        // If the final FAIL=0 tally is missing, only the last 200 characters are shown.
        assertTrue(out.substring(Math.max(0, out.length() - 200)), out.endsWith("FAIL=0"));
    }
}
