package gov.rallaren.dsd.scishare.app;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Helpers shared by the command-line applications.
 */
public class AppUtil {

    /**
     * Returns the value of the environment variable, or null if it is not set.
     */
    public static String getEnvVar(String name) throws IOException {
        // A SecurityException from the lookup is rethrown as IOException, the same checked type a
        // failed file read gives.
        try {
            return System.getenv(name);
        } catch (SecurityException se) {
            throw new IOException("cannot read environment variable " + name + ": " + se.getMessage());
        }
    }

    /**
     * Returns the characters of the file, without the line end that closes its last line
     * (password and user identity files hold one line).
     */
    public static char[] readFromFile(String fileName) throws IOException {
        StringBuffer sb = new StringBuffer();
        Reader in = new FileReader(fileName);
        try {
            char[] buf = new char[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // At most one line end is stripped: "\n", "\r\n" or a lone "\r". Example: "secret\r\n" (8
        // chars) gives 6 chars, and "a\n\n" keeps one "\n".
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) == '\n') {
            len--;
        }
        if (len > 0 && sb.charAt(len - 1) == '\r') {
            len--;
        }
        char[] chars = new char[len];
        sb.getChars(0, len, chars, 0);
        return chars;
    }
}
