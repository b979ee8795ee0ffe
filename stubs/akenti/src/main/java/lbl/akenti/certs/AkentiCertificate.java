// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import lbl.akenti.certs.elements.AkentiIssuer;
import lbl.akenti.util.UTCTime;

import org.w3c.dom.Element;

/**
 * A signed Akenti certificate. The signature covers the XML body (see getBody), which is made
 * again from the fields when a certificate is read back, so a changed field breaks it.
 */
public abstract class AkentiCertificate {
    int version;
    String uniqueID;
    AkentiIssuer issuer;
    UTCTime notBefore;
    UTCTime notAfter;
    String algorithm;
    byte[] signature;

    /** A string that names the certificate's content (used for its file name). */
    public abstract String getHashString();

    /** The kind written in the XML: Policy, UseCondition or Attribute. */
    abstract String getType();

    abstract void writeFields(StringBuffer sb);

    abstract void readFields(Element body) throws Exception;

    public int getVersionNumber() {
        return version;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public AkentiIssuer getIssuer() {
        return issuer;
    }

    public UTCTime getNotBefore() {
        return notBefore;
    }

    public UTCTime getNotAfter() {
        return notAfter;
    }

    public String getSignatureAlgorithm() {
        return algorithm;
    }

    /** True if now lies within the validity period. */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return notBefore.getTime() <= now && now <= notAfter.getTime();
    }

    /** The signed text. */
    public String getBody() {
        StringBuffer sb = new StringBuffer();
        sb.append("<Body type=\"").append(getType()).append("\">\n");
        Xml.element(sb, "Version", String.valueOf(version));
        Xml.element(sb, "UniqueID", uniqueID);
        sb.append("<Issuer>");
        Xml.principal(sb, issuer.getPrincipal());
        sb.append("</Issuer>\n");
        Xml.element(sb, "NotBefore", notBefore.toString());
        Xml.element(sb, "NotAfter", notAfter.toString());
        writeFields(sb);
        sb.append("</Body>\n");
        return sb.toString();
    }

    void sign(String alg, PrivateKey key) throws GeneralSecurityException {
        if (key == null) {
            throw new GeneralSecurityException("certificate not signed: no key");
        }
        Signature sig = Signature.getInstance(alg);
        sig.initSign(key);
        sig.update(getBody().getBytes(StandardCharsets.UTF_8));
        algorithm = alg;
        signature = sig.sign();
    }

    /** True if the signature is that of the holder of key over this certificate's body. */
    public boolean verify(PublicKey key) throws GeneralSecurityException {
        Signature sig = Signature.getInstance(algorithm);
        sig.initVerify(key);
        sig.update(getBody().getBytes(StandardCharsets.UTF_8));
        return sig.verify(signature);
    }
}
