// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.security.GeneralSecurityException;

import lbl.akenti.certs.elements.CertificateAuthorityInfo;
import lbl.akenti.certs.elements.UseCondIssuerGroup;

public class PolicyCertGenerator extends CertGenerator {
    private final PolicyCertificate cert = new PolicyCertificate();

    public void setResource(String resource) {
        cert.resource = resource;
    }

    public void setUseCondIssuerGroups(UseCondIssuerGroup[] groups) {
        cert.ucGroups = groups;
    }

    public void setCertificateAuthorityInfos(CertificateAuthorityInfo[] infos) {
        cert.caInfos = infos;
    }

    public AkentiCertificate generate() throws GeneralSecurityException {
        if (cert.resource == null) {
            throw new GeneralSecurityException("no resource");
        }
        return finish(cert);
    }
}
