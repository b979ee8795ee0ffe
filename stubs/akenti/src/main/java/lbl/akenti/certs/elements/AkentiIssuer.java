// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

/** The issuer (signer) of a certificate. */
public class AkentiIssuer {
    private final AkentiPrincipal principal;

    public AkentiIssuer(AkentiPrincipal principal) {
        this.principal = principal;
    }

    public AkentiPrincipal getPrincipal() {
        return principal;
    }

    public String toString() {
        return principal.toString();
    }
}
