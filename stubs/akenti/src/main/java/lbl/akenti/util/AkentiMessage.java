// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.util;

/** The reasons behind the policy engine's last decision. */
public class AkentiMessage {
    private final StringBuffer text = new StringBuffer();

    public void add(String line) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    public String toString() {
        return text.toString();
    }
}
