/*
 * Polls the kernel's TCP tables every 10 ms, up to 500 times, until a socket in LISTEN state has
 * the given local port; after that it fails with an AssertionError.
 */
package gov.rallaren.dsd.rsgc.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Test helper: waits until a local TCP port is in LISTEN state, read from /proc/net (Linux). */
class Listening
{
    static void await(int port) throws Exception
    {
        // Local addresses end in the port as four upper-case hex digits, e.g. port 12345 gives
        // :3039.
        String suffix = ":" + String.format("%04X", port);
        for (int i = 0; i < 500; i++) {
            if (listens("/proc/net/tcp", suffix) || listens("/proc/net/tcp6", suffix)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing listens on port " + port);
    }

    private static boolean listens(String table, String suffix) throws IOException
    {
        if (!new File(table).exists()) {
            return false;
        }
        BufferedReader in = new BufferedReader(new FileReader(table));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                // Field 1 is the local address and field 3 the state, where 0A is LISTEN; the
                // header line fails the state check.
                if (f.length > 3 && f[1].endsWith(suffix) && f[3].equals("0A")) {
                    return true;
                }
            }
            return false;
        } finally {
            in.close();
        }
    }
}
