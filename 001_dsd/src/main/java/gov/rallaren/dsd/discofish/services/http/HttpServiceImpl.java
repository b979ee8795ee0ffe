/*
 * Client side of the HTTP transport: builds a URL from a ServiceDescription, opens an
 * HttpURLConnection lazily on first stream access, and treats any response other than 200 as a
 * ServiceException on flush. The first https instance installs JVM-wide HttpsURLConnection
 * defaults: the socket factory of SSLUtil's default context and a hostname verifier that returns
 * true for every host. Those defaults then apply to every later HttpsURLConnection in the process.
 */
package gov.rallaren.dsd.discofish.services.http;

import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpServiceImpl extends HttpService {

    private HttpURLConnection conn;

    private URL url;

    /**
     * Static, so the https defaults are installed once per JVM rather than once per instance.
     */
    private static boolean HTTPS_IS_NOT_SET = true;
    private Log log  = LogFactory.getLog(getClass());

    public HttpServiceImpl(ServiceDescription sd) {
        String protocol = sd.getProtocol();
        try {
            if (protocol.equalsIgnoreCase("http")) {
                int port = sd.getPort();
                if (port <= 0) {
                    port = 80;
                }
                url = new URL("http", sd.getAddress(), port,
                               sd.getResource());
            } else if (protocol.equalsIgnoreCase("https")) {
                if (HTTPS_IS_NOT_SET) {
                    // The default SSL context must be set before the first https instance is
                    // built; if it is not set, getSocketFactory throws NullPointerException.
                    SSLContext ctx = SSLUtil.getDefaultSSLContext();
                    SSLSocketFactory sslFactory = ctx.getSocketFactory();
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
                    HttpsURLConnection
                        .setDefaultHostnameVerifier(new HostnameVerifier() {
                                public boolean verify(String urlHostname,
                                                      SSLSession session) {
                                    return true;
                                }
                            });
                    HTTPS_IS_NOT_SET = false;
                }
                int port = sd.getPort();
                if (port <= 0) {
                    port = 443;
                }
                url = new URL("https", sd.getAddress(), port,
                               sd.getResource());
            } else {
                throw new IllegalArgumentException("expected http(s)");
            }
        } catch (MalformedURLException ex) {
            // A malformed address or resource surfaces as an unchecked exception from the
            // constructor.
            throw new RuntimeException();
        }
    }

    protected void doConnect() throws IOException {
        conn = (HttpURLConnection) url.openConnection();
        // Output is enabled so a request body can be sent; asking for the output stream turns the
        // default GET into a POST.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();
    }

    /**
     * Returns null before the first connect and for plain http connections.
     */
    public Certificate[] getPeerCertificateChain()
        throws SSLPeerUnverifiedException {
        if (conn == null || !(conn instanceof HttpsURLConnection)) {
            return null;
        }
        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
        return httpsConn.getServerCertificates();
    }

    /**
     * Requires an open connection; clearing conn first lets the streams reconnect on the next use.
     */
    protected void doDisconnect() throws IOException {
        HttpURLConnection temp = conn;
        conn = null;
        temp.disconnect();
    }

    /**
     * Connects on first use, so callers need not call connect themselves.
     */
    protected OutputStream doGetOutputStream() throws IOException {
        if (conn == null) {
            doConnect();
        }
        return conn.getOutputStream();
    }

    protected InputStream doGetInputStream() throws IOException {
        if (conn == null) {
            doConnect();
        }
        return conn.getInputStream();
    }

    /**
     * The body must be fully written before this point. getResponseCode sends the request if
     * needed and reads the status, and any status other than 200, including other 2xx codes,
     * raises a ServiceException.
     */
    protected void doFlush() throws IOException {
        conn.getOutputStream().flush();
        if (conn.getResponseCode() != 200) {
            throw new ServiceException(conn.getResponseMessage());
        }
    }
}
