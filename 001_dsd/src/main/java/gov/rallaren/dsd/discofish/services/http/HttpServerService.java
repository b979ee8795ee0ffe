/*
 * Accepts HTTP or HTTPS connections on the port named in a ServiceDescription and runs each
 * request through the service handler on its own thread. doStart opens a plain or TLS server
 * socket and starts an accept loop. Each accepted socket is wrapped in an InnerHttpService and run
 * by an HttpTask. The task parses the request, calls the handler, then writes one status line and
 * closes the connection. doStop sets the closing flag before closing the socket, so the accept
 * failure this causes is logged but not reported to the handler.
 */
package gov.rallaren.dsd.discofish.services.http;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.Certificate;
import java.text.ParseException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpServerService extends ServerService {

    private ServiceDescription serviceDescription;

    /**
     * Set by doStart, then read by the accept thread and by doStop.
     */
    ServerSocket serverSocket;

    /**
     * Static, so it is set by the first constructor call; getClass() then names the class of that
     * first instance.
     */
    static Log log = null;

    /**
     * Rejects a null description, and any protocol other than http or https in any letter case,
     * before anything is stored.
     */
    public HttpServerService(ServiceDescription sd) {
        if (log == null) {
            log = LogFactory.getLog(getClass());
        }
        if (sd == null) {
            throw new IllegalArgumentException();
        } else {
            String protocol = sd.getProtocol();
            if ((!protocol.equalsIgnoreCase("http"))
                && (!protocol.equalsIgnoreCase("https"))) {
                throw new IllegalArgumentException("expected http(s)");
            }
        }
        this.serviceDescription = sd;
    }

    /**
     * True only between doStop closing the socket and the next doStart, so the IOException from
     * the interrupted accept is not passed to the handler.
     */
    boolean closing = false;

    protected void doStart() throws IOException {
        closing = false;
        String protocol = serviceDescription.getProtocol();
        int port = serviceDescription.getPort();
        if (protocol.equalsIgnoreCase("http")) {
            if (log.isDebugEnabled()) {
                log.debug("Creating an insecure server socket on port = "
                          + port);
            }
            // A port of zero or below falls back to the well-known default, for example 0 becomes
            // 80.
            serverSocket = new ServerSocket((port > 0) ? port : 80);
        } else {
            // SSLUtil.setDefaultSSLContext must have been called first; with no context set, the
            // next line throws NullPointerException.
            SSLContext ctx = SSLUtil.getDefaultSSLContext();
            SSLServerSocketFactory fac = ctx.getServerSocketFactory();
            if (log.isDebugEnabled()) {
                log.debug("Creating a secure server socket on port = " + port);
            }
            // Client certificates are requested but not required, so a client that sends none
            // still connects.
            serverSocket =
                fac.createServerSocket((port > 0) ? port : 443);
            ((SSLServerSocket) serverSocket).setWantClientAuth(true);
        }

        // The accept loop runs on its own thread, so doStart returns as soon as the socket is
        // bound.
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        Socket socket = serverSocket.accept();
                        InnerHttpService service =
                            new InnerHttpService(HttpServerService.this,
                                                 socket);
                        // Each connection gets a new thread, so concurrent requests are not
                        // limited here.
                        new Thread(new HttpTask(service, getHandler()))
                            .start();
                    } catch (IOException ex) {
                        if (log.isWarnEnabled()) {
                            log.warn("Failure in Server: ", ex);
                        }
                        if (!closing) {
                            getHandler()
                                .handleException(HttpServerService.this,
                                                 ex);
                        }
                    }
                    // Checked after every accept or failure; closing the socket in doStop makes
                    // accept throw, which lets the loop reach this exit.
                    if (!isRunning()) {
                        break;
                    }
                } /* endwhile */
            }
        }.start();
    }

    protected void doStop() throws IOException {
        try {
            if (serverSocket != null) {
                closing = true;
                serverSocket.close();
            }
        } catch (IOException ex) {
            // Ignore any exceptions from close.
        }
    }

    /**
     * Server-side adapter: input comes from the parsed request body and output goes into a
     * buffered HttpResponse, which reaches the socket only in writeResponse.
     */
    static class InnerHttpService extends HttpService {

        private Socket socket;

        private HttpResponse resp;

        private HttpRequest req;

        /**
         * Present only for https connections.
         */
        private SSLSession session;
        /**
         * Ensures the status line and response are written at most once per connection.
         */
        private boolean attemptToWriteResponse;

        private final HttpServerService server;

        InnerHttpService(HttpServerService server, Socket socket)
            throws IOException {
            this.server = server;
            this.socket = socket;
            String protocol = server.serviceDescription.getProtocol();
            if (protocol.equalsIgnoreCase("https")) {
                // getSession completes the TLS handshake if it has not happened yet, and this runs
                // on the accept thread before the task thread starts.
                session = ((SSLSocket) socket).getSession();
            }

            try {
                connect();
            } catch (IOException ex) {
                throw new Error(ex);
            }
        }

        /**
         * Returns null for plain http; for https it throws SSLPeerUnverifiedException when the
         * client presented no certificate.
         */
        public Certificate[] getPeerCertificateChain()
            throws SSLPeerUnverifiedException {
            if (session == null) {
                return null;
            }
            return session.getPeerCertificates();
        }

        protected void doConnect() throws IOException {
        }

        /**
         * Parses only once, guarded by req. On a parse failure it writes 400 immediately, so the
         * later writeResponse in HttpTask with the exception's code has no effect.
         */
        void init() throws IOException {
            if (req == null) {
                resp = new HttpResponse();
                req = new HttpRequest();
                try {
                    req.parse(socket.getInputStream());
                    resp.setURI(req.getURI());
                } catch (ParseException ex) {
                    writeResponse(400); // bad request
                    throw new ServiceException(
                        "Unable to parse http request");
                }
            }
        }

        /**
         * The flush comes first so the response is written before the socket closes. Clearing
         * socket before close makes a second disconnect do nothing, and the session is invalidated
         * so it is not resumed.
         */
        protected void doDisconnect() throws IOException {
            if (socket != null) {
                flush();
                Socket temp = socket;
                if (session != null) {
                    session.invalidate();
                }
                socket = null;
                session = null;
                temp.close();
            }
        }

        /**
         * resp exists only after init, so the streams must not be requested before HttpTask has
         * called init.
         */
        protected OutputStream doGetOutputStream() throws IOException {
            return resp.getOutputStream();
        }

        protected InputStream doGetInputStream() throws IOException {
            return req.getInputStream();
        }

        /**
         * Writes 200 unless a status was already written; after the first flush the status cannot
         * change.
         */
        protected void doFlush() throws IOException {
            writeResponse(200);
        }

        /**
         *  Writes the response with the given status code; only the
         *  first call has any effect.
         *
         * @param code
         * @exception IOException
         */
        void writeResponse(int code) throws IOException {
            if (!attemptToWriteResponse) {
                attemptToWriteResponse = true;
                resp.setStatusCode(code);
                resp.write(socket.getOutputStream());
            }
        }
    }

    /**
     * Runs one request: parse, hand to the handler, then finish the response with a status chosen
     * from the outcome.
     */
    class HttpTask implements Runnable {

        InnerHttpService service;

        ServiceHandler handler;

        HttpTask(InnerHttpService service, ServiceHandler handler) {
            this.service = service;
            this.handler = handler;
        }

        public void run() {
            int code = 200;
            try {
                service.init();
                handler.handleService(HttpServerService.this, service);
            } catch (ServiceException ex) {
                if (log.isWarnEnabled()) {
                    log.warn("HTTPTask: ", ex);
                }
                // The exception chooses the status: an error code of 404 gives 404, while a
                // negative code such as -1 gives 500.
                code = ex.getErrorCode();
                if (code < 0) {
                    code = 500;
                }
            } catch (Exception ex) {
                if (log.isWarnEnabled()) {
                    log.warn("HTTPTask: ", ex);
                }
                code = 500;
            }

            // A handler that already disconnected has flushed its response, so nothing is left to
            // send.
            if (!service.isConnected()) {
                return;
            }
            try {
                // Has no effect if the handler already flushed, so a handler's 200 is kept even
                // when it later throws.
                service.writeResponse(code);
                service.flush();
                service.disconnect();
            } catch (IOException ex) {
                if (log.isWarnEnabled()) {
                    log.warn("HTTPTask: " + ex);
                }
                // Fallback close for when writing or disconnecting fails partway.
                Socket s = service.socket;
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException closeEx) {
                        // Ignore any exceptions from close.
                    }
                }
            }
        }
    }
}
