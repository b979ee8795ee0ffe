/*
 * Abstract service for HTTP transports, adding access to the certificate chain of the peer.
 */
package gov.rallaren.dsd.discofish.services.http;

import gov.rallaren.dsd.discofish.Service;

import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class HttpService extends Service {

    protected HttpService() {
    }

    public abstract Certificate[] getPeerCertificateChain()
        throws SSLPeerUnverifiedException;
}
