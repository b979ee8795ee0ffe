package gov.rallaren.dsd.discofish.services.ig;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rsgc.api.DataListener;
import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.api.Membership;
import gov.rallaren.dsd.rsgc.api.MembershipListener;
import gov.rallaren.dsd.rsgc.ig.client.IGChannel;
import gov.rallaren.dsd.rsgc.util.RSGCException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A <i>Server service</i> built on an InterGroup <i>channel</i>.
 *
 */
public class IGServerService extends ServerService implements DataListener,
        MembershipListener {

    // properties defining the communication channel
    private ServiceDescription serviceDescription;

    // communication channel
    IGChannel channel;

    /**
     * Shared by every instance and set lazily by the first constructor, so the nested classes can
     * log only after one server has been built.
     */
    private static Log log = null;

    /**
     * Construct the service based on the service description.
     *
     * @param serviceDescription The service description.
     */
    public IGServerService(ServiceDescription serviceDescription) {
        if (log == null) log = LogFactory.getLog(this.getClass());
        // A null description is refused here rather than failing later inside doStart.
        if (serviceDescription == null) throw new IllegalArgumentException();
        this.serviceDescription = serviceDescription;
    }

    /**
     * Create and start the channel.
     *
     * @throws IOException
     *
     * @see IGServerService.IGService
     * @see IGServerService.IGTask
     */
    protected void doStart() throws IOException {
        Properties prop = IGUtil.propertiesFromServiceDescription(
                serviceDescription);
        // Always asks for data, since this server only learns of requests through onData; IGUtil
        // sets it to false by default.
        prop.setProperty("wantData", "true");
        if (log.isDebugEnabled()) {
            // Membership reports are requested only when debug logging is on, and only then is
            // onMemb registered to receive them.
            prop.setProperty("wantMemb", "true");
        }
        // the nested IGService shadows the top-level one, hence the full name
        channel = (IGChannel)gov.rallaren.dsd.discofish.services.ig.IGService.factory
                .createChannel(prop);
        // A null channel is reported as a ServiceException, which is an IOException to callers of
        // doStart.
        if (channel == null) {
            if (log.isDebugEnabled()) {
                log.debug("created channel is null - properties used = "
                        + prop);
            }
            throw new ServiceException(
                    "could not create and InterGroup channel");
        }
        // The data listener is set before join so that no message arriving right after joining
        // goes without a listener.
        channel.setDataListener(this);
        if (log.isDebugEnabled()) channel.setMembershipListener(this);
        try {
            channel.join();
        } catch (RSGCException e) {
            throw new ServiceException(e.getMessage(), e);
        }
        // Keeps a thread alive while the service runs; it waits on the channel and rechecks
        // isRunning after every wake-up, so doStop's notifyAll lets it end once the service stops
        // running.
        new Thread() {

            /** @see java.lang.Runnable#run() */
            public void run() {
                do {
                    try {
                        synchronized (channel) {
                            channel.wait();
                        }
                    } catch (InterruptedException e) {}
                } while (isRunning());
            }

        }.start();
        log.debug("service started");
    }

    /**
     * Quit the channel.
     *
     * @throws IOException
     */
    protected void doStop() throws IOException {
        // The channel is quit before the waiting thread is woken.
        channel.quit();
        synchronized (channel) {
            channel.notifyAll();
        }
        log.debug("service stopped");
    }

    /**
     * @see gov.rallaren.dsd.rsgc.api.DataListener#onData(Identifier,
     * Identifier, byte[])
     */
    public void onData(Identifier channelId, Identifier senderId, byte[] incomingData) {
        log.debug("received data, creating new service");
        // Each incoming message gets its own service and its own thread, so handlers for separate
        // messages may run at once.
        IGService service = new IGService(this, channel, incomingData);
        new Thread(new IGTask(service, getHandler())).start();
    }

    /** @see gov.rallaren.dsd.rsgc.api.MembershipListener#onMemb(
     * Identifier, Membership) */
    public void onMemb(Identifier channelId, Membership memb) {
        log.debug("received membership for " + channelId + ":\n" + memb);
    }

    /** @see gov.rallaren.dsd.discofish.Server#getX509CertFromSSL() */
    public X509Certificate[] getX509CertFromSSL() throws Exception {
        // No certificates are available over this channel; callers always get null.
        return null;
    }

    /**
     * An interGroup <i>service</i> that is used in connecting to a client.
     *
     * @see IGServerService.IGTask
     */
    static class IGService extends Service {

        /**
         * This is the server's shared channel, so replies from every IGService are sent on one
         * channel.
         */
        IGChannel serviceChannel; // the InterGroup <i>channel</i> replies are
                                  // sent on

        InputStream in;

        ByteArrayOutputStream out;

        private final IGServerService server;

        /** Construct the IGService using the channel and incoming data from
         * the IGServerService. */
        IGService(IGServerService server, IGChannel channel,
                byte[] incomingData) {
            this.server = server;
            this.serviceChannel = channel;
            // The whole request is the one data message; reading past its end gives end of stream.
            this.in = new ByteArrayInputStream(incomingData);
            this.out = new ByteArrayOutputStream();
        }

        /**
         * Not used in IGService.
         *
         * @throws IOException
         */
        protected void doConnect() throws IOException {}

        /** Flush the buffer and release and close the streams. */
        protected void doDisconnect() throws IOException {
            log.debug("disconnecting service created by server");
            // Pending output is flushed before the streams are closed, so a reply still in the
            // buffer is sent. The fields are cleared first, so later stream calls see null.
            if (serviceChannel != null) {
                doFlush();
                InputStream tempIn = in;
                this.in = null;
                OutputStream tempOut = out;
                this.out = null;
                tempIn.close();
                tempOut.close();
            }
        }

        /**
         * @see gov.rallaren.dsd.discofish.Service#doGetOutputStream()
         */
        protected OutputStream doGetOutputStream() throws IOException {
            return out;
        }

        /**
         * @see gov.rallaren.dsd.discofish.Service#doGetInputStream()
         */
        protected InputStream doGetInputStream() throws IOException {
            return in;
        }

        /**
         * Sends the accumulated data to the remote host.
         *
         * @see gov.rallaren.dsd.discofish.Service#doFlush() throws
         * IOException
         */
        protected void doFlush() throws IOException {
            try {
                // An empty buffer sends nothing, so a flush with no output puts no empty message
                // on the channel.
                if (out.size() > 0) serviceChannel.send(out.toByteArray());
            } catch (RSGCException e) {
                throw new ServiceException("could not flush data", e);
            }
            // The buffer is cleared only after a successful send; if send fails, the data stays in
            // the buffer.
            out.reset();
        }

    }

    /**
     * A <code>Runnable</code> used to run a <code>Handler</code> on a newly
     * created <code>IGService</code>.
     */
    class IGTask implements Runnable {

        IGService service;

        ServiceHandler handler;

        /** Constructs the <code>IGTask</code>. */
        IGTask(IGService service, ServiceHandler handler) {
            this.service = service;
            this.handler = handler;
        }

        public void run() {
            try {
                // The service is disconnected only when the handler returns normally; if it throws
                // an IOException, the exception is logged and disconnect is skipped.
                handler.handleService(service);
                service.disconnect();
            } catch (IOException e) {
                if (log.isWarnEnabled()) log.warn("IGTask: " + e);
            }
        }

    }

}
