// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.util;

/** Base64 in PEM style (lines of 64 characters). */
public class Base64 {
    private Base64() {}

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getMimeEncoder(64, new byte[] {'\n'}).encode(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
