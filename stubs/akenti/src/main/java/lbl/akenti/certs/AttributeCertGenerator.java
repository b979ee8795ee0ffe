// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.security.GeneralSecurityException;

import lbl.akenti.certs.elements.AkentiPrincipal;

public class AttributeCertGenerator extends CertGenerator {
    private final AttributeCertificate cert = new AttributeCertificate();

    public void setPrincipal(AkentiPrincipal principal) {
        cert.principal = principal;
    }

    public void setAttribute(String attribute) {
        cert.attribute = attribute;
    }

    public void setValue(String value) {
        cert.value = value;
    }

    public AkentiCertificate generate() throws GeneralSecurityException {
        if (cert.principal == null || cert.attribute == null || cert.value == null) {
            throw new GeneralSecurityException("principal, attribute and value must be set");
        }
        return finish(cert);
    }
}
