package gov.rallaren.dsd.rsgc;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Trust manager of the Test mains: trusts every certificate chain it is shown and logs its subject.
 */
public class TestX509TrustManager implements X509TrustManager {

    /**
     * Returning without an exception accepts the chain; the same check serves client and server
     * chains.
     */
    private static final Log log = LogFactory.getLog(TestX509TrustManager.class);

    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // Only chain[0], the leaf, is logged, so an empty chain throws here.
        if (log.isInfoEnabled()) log.info("trusted (" + authType + "): " + chain[0].getSubjectDN());
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        checkClientTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        // An empty array names no accepted issuer.
        return new X509Certificate[0];
    }
}
