// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import lbl.akenti.certs.elements.AkentiIssuer;
import lbl.akenti.util.UTCTime;

/** What every certificate generator takes: the common fields and the signing key. */
public abstract class CertGenerator {
    private int version;
    private String uniqueID;
    private AkentiIssuer issuer;
    private UTCTime notBefore;
    private UTCTime notAfter;
    private String algorithm;
    private PrivateKey key;

    public void setVersionNumber(int version) {
        this.version = version;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public void setIssuer(AkentiIssuer issuer) {
        this.issuer = issuer;
    }

    public void setNotBefore(UTCTime notBefore) {
        this.notBefore = notBefore;
    }

    public void setNotAfter(UTCTime notAfter) {
        this.notAfter = notAfter;
    }

    /** Names the signature algorithm and key that generate() signs with. */
    public void sign(String algorithm, PrivateKey key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    /** Fills the common fields of cert and signs it. */
    AkentiCertificate finish(AkentiCertificate cert) throws GeneralSecurityException {
        if (issuer == null || notBefore == null || notAfter == null || algorithm == null) {
            throw new GeneralSecurityException("issuer, validity and signature must be set");
        }
        cert.version = version;
        cert.uniqueID = uniqueID == null ? "" : uniqueID;
        cert.issuer = issuer;
        cert.notBefore = notBefore;
        cert.notAfter = notAfter;
        cert.sign(algorithm, key);
        return cert;
    }

    public abstract AkentiCertificate generate() throws GeneralSecurityException;
}
