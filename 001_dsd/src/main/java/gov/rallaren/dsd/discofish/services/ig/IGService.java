/*
 * Sends data from a local user to an InterGroup channel group, one message per flush, and offers
 * no input stream. The constructor builds the channel from a service description, doConnect joins
 * the group, writes collect in a buffer, doFlush sends it, and doDisconnect quits. A lock orders
 * joins and quits against IGServiceTask, which quits the channel on the timer thread; doConnect
 * cancels a pending task instead of joining again.
 */
package gov.rallaren.dsd.discofish.services.ig;

import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.api.Membership;
import gov.rallaren.dsd.rsgc.api.MembershipListener;
import gov.rallaren.dsd.rsgc.ig.client.IGChannel;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.util.RSGCException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>An implementation of <code>Service</code> using the InterGroup
 * messaging protocol as a communication layer protocol.</p>
 *
 *
 */
public class IGService extends Service implements MembershipListener {

    private static Log log = null;

    /**
     * Static and package-visible, so IGServerService creates its channels from this same factory
     * instance.
     */
    final static IGChannelFactory factory = new IGChannelFactory();

    /**
     * Daemon timer, so its thread never keeps the JVM alive on its own.
     */
    private static final Timer timer = new Timer(true);

    private static final long TIME_TO_WAIT_BEFORE_LEAVING = 120000;

    /* channel used for this service */
    private IGChannel channel;

    /* data from user accumulated here until doFlush() */
    private ByteArrayOutputStream fromUser;

    /**
     * Pending quit task, if any; doConnect checks it to choose between cancelling it and joining.
     */
    private IGServiceTask task;

    /**
     * Held by doConnect, doDisconnect and IGServiceTask.run, so a join, a quit and the task's
     * state change never interleave.
     */
    private Object lock = new Object();

    /**
     * Construct an IGService from the <code>ServiceDescription</code>.
     *
     * @param sd The <code>ServiceDescription</code> that describes the
     * protocol and connection criteria.
     *
     * @throws IOException
     */
    public IGService(ServiceDescription sd) throws IOException {
        if (log == null) log = LogFactory.getLog(this.getClass());
        // wantData stays false as IGUtil sets it, which matches doGetInputStream offering no
        // input.
        Properties prop = IGUtil.propertiesFromServiceDescription(sd);
        if (log.isDebugEnabled()) {
            prop.setProperty("wantMemb", "true");
        }
        // The channel is created here but only joined in doConnect.
        channel = (IGChannel)factory.createChannel(prop);
        if (log.isDebugEnabled()) channel.setMembershipListener(this);
        fromUser = new ByteArrayOutputStream();
    }

    /** @see gov.rallaren.dsd.discofish.Service#doConnect() */
    protected void doConnect() throws IOException {
        synchronized (lock) {
            // Cancelling a task that has not run leaves the channel joined, so no join is needed;
            // once the task has run, notDone is false and the channel is joined again.
            if (task != null && task.notDone()) {
                task.cancel();
            } else {
                try {
                    channel.join();
                } catch (RSGCException e) {
                    throw new ServiceException(e.getMessage(), e);
                }
            }
        }
    }

    /** @see gov.rallaren.dsd.discofish.Service#doDisconnect() */
    protected void doDisconnect() throws IOException {
        synchronized (lock) {
            if (log.isDebugEnabled()) {
                log.debug("IGService " + channel.getProcessIdentifier() +
                    " on channel " + channel.getChannelIdentifier() +
                    " quitting");
            }
            channel.quit();
        }
    }

    /**
     * @see gov.rallaren.dsd.discofish.Service#doGetOutputStream()
     */
    protected OutputStream doGetOutputStream() throws IOException {
        return fromUser;
    }

    /**
     * Not supported; always throws
     * <code>UnsupportedOperationException</code>.
     */
    protected InputStream doGetInputStream() throws IOException {
        throw new UnsupportedOperationException(
                "This instance does not support the " +
                "method getInputStream");
    }

    /** @see
     *  gov.rallaren.dsd.discofish.Service#doFlush() throws IOException
     */
    protected void doFlush() throws IOException {
        // The whole buffer goes out as one message, even when it is empty.
        try {
            channel.send(fromUser.toByteArray());
        } catch (RSGCException e) {
            throw new ServiceException(e.getMessage(), e);
        }
        // Reset only after a successful send; on failure the bytes stay buffered and the next
        // flush sends them again.
        fromUser.reset();
    }

    /**
     * @param channelId
     * @param memb
     *
     * @see gov.rallaren.dsd.rsgc.api.MembershipListener#onMemb(
     * gov.rallaren.dsd.rsgc.api.Identifier, gov.rallaren.dsd.rsgc.api.Membership)
     */
    public void onMemb(Identifier channelId, Membership memb) {
        log.debug("received membership for " + channelId + ":\n" + memb);
    }

    static class IGServiceTask extends TimerTask {

        IGChannel channel;

        boolean notDone;

        private final IGService service;

        public IGServiceTask(IGService service, IGChannel channel) {
            this.service = service;
            this.channel = channel;
            notDone = true;
        }

        /** @see java.lang.Runnable#run() */
        public void run() {
            // Quitting and clearing notDone under doConnect's lock means doConnect sees either a
            // joined channel with the task pending or a quit channel with notDone false.
            synchronized (service.lock) {
                if (log.isDebugEnabled()) {
                    log.debug("IGService " + channel.getProcessIdentifier() +
                        " on channel " + channel.getChannelIdentifier() +
                        " quitting");
                }
                channel.quit();
                notDone = false;
            }
        }

        /**
         * Tell whether the running service is done.
         *
         * @return Whether or not the service has run to completion.
         */
        public boolean notDone() {
            return notDone;
        }

    }

}
