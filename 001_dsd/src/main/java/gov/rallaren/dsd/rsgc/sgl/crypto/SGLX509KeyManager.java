package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;

/**
 * Key manager for the SGL X509 certificates.
 */
public interface SGLX509KeyManager extends KeyManager {
    /**
     * No alias argument; the implementation picks the one key entry to use.
     */
    X509Certificate[] getCertificateChain();
    PrivateKey getPrivateKey();
}
