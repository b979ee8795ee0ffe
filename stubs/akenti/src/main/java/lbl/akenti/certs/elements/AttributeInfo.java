// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

/**
 * Where the value of an attribute named in a condition comes from: either from the principal's
 * own name when one of caDNs vouches for it, or from attribute certificates signed by one of
 * issuers and kept in dirs.
 */
public class AttributeInfo {
    private final String attribute;
    private final String value;
    private final DistinguishedName[] caDNs;
    private final AkentiPrincipal[] issuers;
    private final Directory[] dirs;

    public AttributeInfo(String attribute, String value, DistinguishedName[] caDNs) {
        this(attribute, value, caDNs, new AkentiPrincipal[0], new Directory[0]);
    }

    public AttributeInfo(String attribute, String value, AkentiPrincipal[] issuers, Directory[] dirs) {
        this(attribute, value, new DistinguishedName[0], issuers, dirs);
    }

    public AttributeInfo(String attribute, String value, DistinguishedName[] caDNs,
                         AkentiPrincipal[] issuers, Directory[] dirs) {
        this.attribute = attribute;
        this.value = value;
        this.caDNs = caDNs;
        this.issuers = issuers;
        this.dirs = dirs;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    public DistinguishedName[] getCADNs() {
        return caDNs;
    }

    public AkentiPrincipal[] getIssuers() {
        return issuers;
    }

    public Directory[] getDirectories() {
        return dirs;
    }
}
