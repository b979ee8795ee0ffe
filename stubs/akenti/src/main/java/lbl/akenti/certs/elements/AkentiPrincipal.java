// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

/** A principal: its distinguished name and that of the CA that vouches for it (its guarantor). */
public class AkentiPrincipal {
    private final DistinguishedName name;
    private final DistinguishedName guarantor;

    public AkentiPrincipal(String dn, String caDn) {
        name = new DistinguishedName(dn);
        guarantor = new DistinguishedName(caDn);
    }

    public DistinguishedName getName() {
        return name;
    }

    public DistinguishedName getGuarantor() {
        return guarantor;
    }

    public boolean equals(Object o) {
        return o instanceof AkentiPrincipal && name.equals(((AkentiPrincipal) o).name)
            && guarantor.equals(((AkentiPrincipal) o).guarantor);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name.to500String() + "[" + guarantor.to500String() + "]";
    }
}
