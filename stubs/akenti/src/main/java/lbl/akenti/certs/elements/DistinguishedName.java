// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** A distinguished name in slash form, "/O=Lab/CN=alice" (most significant part first). */
public class DistinguishedName {
    private final List<String[]> parts = new ArrayList<String[]>();

    public DistinguishedName(String dn) {
        StringTokenizer st = new StringTokenizer(dn, "/");
        while (st.hasMoreTokens()) {
            String part = st.nextToken().trim();
            int eq = part.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("bad distinguished name " + dn);
            }
            parts.add(new String[] {part.substring(0, eq).trim(), part.substring(eq + 1).trim()});
        }
    }

    /** Value of the first component named attr (case ignored), null if there is none. */
    public String getValue(String attr) {
        for (String[] p : parts) {
            if (p[0].equalsIgnoreCase(attr)) {
                return p[1];
            }
        }
        return null;
    }

    /** Slash form, "/O=Lab/CN=alice". */
    public String to500String() {
        StringBuffer sb = new StringBuffer();
        for (String[] p : parts) {
            sb.append('/').append(p[0]).append('=').append(p[1]);
        }
        return sb.toString();
    }

    /** Comma form in RFC 2253 order (least significant first), "CN=alice,O=Lab". */
    public String to400String() {
        StringBuffer sb = new StringBuffer();
        for (int i = parts.size() - 1; i >= 0; i--) {
            sb.append(parts.get(i)[0]).append('=').append(parts.get(i)[1]);
            if (i > 0) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof DistinguishedName && to500String().equals(((DistinguishedName) o).to500String());
    }

    public int hashCode() {
        return to500String().hashCode();
    }

    public String toString() {
        return to500String();
    }
}
