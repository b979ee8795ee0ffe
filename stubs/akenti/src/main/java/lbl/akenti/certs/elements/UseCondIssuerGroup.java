// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

/** Who may issue use conditions for a resource, and where they are kept. */
public class UseCondIssuerGroup {
    private final AkentiPrincipal[] issuers;
    private final Directory[] directories;

    public UseCondIssuerGroup(AkentiPrincipal[] issuers, Directory[] directories) {
        this.issuers = issuers;
        this.directories = directories;
    }

    public AkentiPrincipal[] getIssuers() {
        return issuers;
    }

    public Directory[] getDirectories() {
        return directories;
    }
}
