// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.security.GeneralSecurityException;

import lbl.akenti.certs.elements.Condition;

public class UseCondCertGenerator extends CertGenerator {
    private final UseCondCertificate cert = new UseCondCertificate();

    public void setResource(String resource) {
        cert.resource = resource;
    }

    public void setCritical(boolean critical) {
        cert.critical = critical;
    }

    public void setLocalScope(boolean localScope) {
        cert.localScope = localScope;
    }

    public void setCondition(Condition condition) {
        cert.condition = condition;
    }

    public void setActions(String[] actions) {
        cert.actions = actions;
    }

    public AkentiCertificate generate() throws GeneralSecurityException {
        if (cert.resource == null) {
            throw new GeneralSecurityException("no resource");
        }
        return finish(cert);
    }
}
