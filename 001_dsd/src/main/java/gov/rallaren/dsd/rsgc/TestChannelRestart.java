/*
 * Runs a long soak test of group membership: it wires a node, a multiplexing layer and a network
 * layer into a local stack, opens one channel, and then cycles it through join, heartbeats, leave,
 * shutdown and restart. Control moves between the channel's callbacks and three timer tasks. All
 * three tasks share one java.util.Timer thread, so they run one at a time. The first view after
 * each join decrements joinCounter and arms a random leave, and an empty new view shuts the
 * channel down. Each shutdown then either arms a random restart or, once joinCounter is zero,
 * cancels the timer. Heartbeats form a chain: each message the process sees from itself schedules
 * the next send.
 */
package gov.rallaren.dsd.rsgc;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.ig.node.OldIGNode;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Testcase
 */
public class TestChannelRestart implements ChannelHandler {
    private static final Log log = LogFactory.getLog(TestChannelRestart.class);

    private Channel channel;

    /**
     * Join cycles still to run, seeded from NumRounds; decremented on the first view of each cycle
     * and tested in onShutDown to choose between restarting and stopping.
     */
    private int joinCounter;

    /**
     * Heartbeat sequence number, reset to 0 on unblock and incremented by each SendAfterWait, both
     * while holding sendLock.
     */
    private int counter;

    /**
     * Send gate, read and written only while holding sendLock; it starts false so no heartbeat
     * goes out until the channel unblocks sending.
     */
    private Boolean allowedToSend = new Boolean(false);
    private final Object sendLock = new Object();

    /**
     * Set when a cycle's first view arrives and cleared before each restart; LeaveAfterWait reads
     * it to tell a joined channel from one that never got a view.
     */
    private boolean receivedFirstView = false;

    /**
     * One background thread runs every leave, send and restart task; cancelling it in onShutDown
     * ends all scheduled work.
     */
    private Timer timer = new Timer();

    private Random random = new Random();

    /**
     * Millisecond bounds for the random delays: In is the stay in the group before leaving, Out is
     * the pause between shutdown and restart, Send is the gap between heartbeats.
     */
    private long minTimeIn;
    private long minTimeOut;
    private long minTimeSend;
    private long maxTimeIn;
    private long maxTimeOut;
    private long maxTimeSend;

    public static void main(String[] args) {
        try {
            if (args.length != 1) {
                System.out.println("Usage: RandomNodeTest propertiesFileName");
                return;
            }
        
            /*
             * Get test properties
             */
            Properties prop = new Properties();
            prop.load(new FileInputStream(args[0]));
     
            if (log.isDebugEnabled()) {
                log.debug("Properties for this test: " + prop);
            }

            OldIGNode node = new OldIGNode();
            MultiplexingLayer multiplexing = new MultiplexingLayer();
            NetworkLayer network = new NetworkLayer();
            NetAgent agent = new NetAgent();

            // Layers are linked in both directions, node above multiplexing above network, before
            // any of them is started.
            node.registerNode(multiplexing, "upper");
            multiplexing.registerNode(node, "upper");
            multiplexing.registerNode(network, "lower");
            network.registerNode(multiplexing, "upper");

            network.setAgent(agent);

            multiplexing.start();
            node.start();

            /*
             * listen to local port
             */
            multiplexing.listen(new InetSocketAddress("localhost", Integer.parseInt(prop.getProperty("nodePort"))));
            log.info("Started node...");


            // IG is matched without regard to case and any other value throws into the catch,
            // which logs and exits with -1; a missing protocol property makes getProperty return
            // null, and calling equalsIgnoreCase on it throws into the same catch.
            ChannelFactory factory;
            /*
             * Channel Factory
             */
            if (prop.getProperty("protocol").equalsIgnoreCase("IG")) {
                factory = IGChannelFactory.getFactory();
            } else {
                throw new Exception("Unknown protocol");
            }


            // NumRounds becomes the constructor's joinCounter and so sets the number of join
            // cycles; the defaults give 60 s to 600 s in the group, 6 s to 600 s out of it, and 1
            // s to 10 s between heartbeats.
            int numRounds = Integer.parseInt(prop.getProperty(
                        "NumRounds",
                        "100"));
            long minTimeIn = Long.parseLong(prop.getProperty(
                        "MinTimeIn",
                        "60000"));
            long minTimeOut = Long.parseLong(prop.getProperty(
                        "MinTimeOut",
                        "6000"));
            long minTimeSend = Long.parseLong(prop.getProperty(
                        "MinTimeSend",
                        "1000"));
            long maxTimeIn = Long.parseLong(prop.getProperty(
                        "MaxTimeIn",
                        "600000"));
            long maxTimeOut = Long.parseLong(prop.getProperty(
                        "MaxTimeOut",
                        "600000"));
            long maxTimeSend = Long.parseLong(prop.getProperty(
                        "MaxTimeSend",
                        "10000"));

            // The constructor starts the channel itself, so main keeps no reference; after main
            // returns, the run goes on through callbacks and the non-daemon timer thread.
            new TestChannelRestart(factory.createChannel(prop),
                    numRounds,
                    minTimeIn,
                    minTimeOut,
                    minTimeSend,
                    maxTimeIn,
                    maxTimeOut,
                    maxTimeSend);
            log.debug("END OF MAIN");
        } catch (Throwable ex) {
            log.error("Main Exception: ", ex);
            System.exit(-1);
        }
    }
    public TestChannelRestart(Channel channel,
                              int joinCounter, 
                              long minTimeIn,
                              long minTimeOut,
                              long minTimeSend,
                              long maxTimeIn,
                              long maxTimeOut,
                              long maxTimeSend) {
        this.channel = channel;
        this.joinCounter = joinCounter;

        this.minTimeIn = minTimeIn;
        this.minTimeOut = minTimeOut;
        this.minTimeSend = minTimeSend;

        this.maxTimeIn = maxTimeIn;
        this.maxTimeOut = maxTimeOut;
        this.maxTimeSend = maxTimeSend;
        
        // The handler must be set before startUp so that onStartUp reaches this object, which then
        // joins.
        this.channel.setChannelHandler(this);
        this.channel.startUp();
    }

    public void onStartUp(Channel channel) {
        log.debug("onStartUp");       
        log.debug("Joining ...");
        channel.join();
    }

    /**
     * Closes the gate under sendLock, so a SendAfterWait already waiting on that lock sees false
     * and skips its heartbeat.
     */
    public void onBlockSend(Channel channel) {
        log.debug("Underlying layer is requesting to block the application from sending");
        synchronized (sendLock) { 
            allowedToSend = Boolean.FALSE;
        }
    }

    /**
     * Reopens the gate, restarts numbering at 0 and sends one message; if the channel delivers it
     * back to this process, onData starts the heartbeat chain.
     */
    public void onUnblockSend(Channel channel) {
        log.debug("Underlying layer is requesting to unblock the application from sending");
        synchronized (sendLock) {
            allowedToSend = Boolean.TRUE;
            counter = 0;
            channel.send("I have just been unblocked, reset counter".getBytes());
        }
    }

    public void onView(Channel channel, View currentView, View newView) {
        if (log.isInfoEnabled()) {
            log.info("onView: channel = [" + channel + 
                     "] currentView = [" + 
                     currentView + 
                     "] newView = [" + 
                     newView + 
                     "]");
        }
        
        // An empty current view marks the first view after a join, so the cycle is recorded and a
        // leave is armed; with the defaults and nextDouble() = 0.5 the stay is 60000 + 540000 *
        // 0.5 = 330000 ms.
        if (currentView.members().isEmpty()) {
            receivedFirstView = true;
            joinCounter--;

            timer.schedule(new LeaveAfterWait(this), 
                           calcNextRandom(minTimeIn, maxTimeIn));
        } else if (newView.members().isEmpty()) {
            // An empty new view follows the leave; shutting down leads to onShutDown, which
            // decides whether to restart.
            channel.shutDown();
        }
    }
    
    public void onData(Channel channel, 
                       View currentView, 
                       ProcessId senderId, 
                       byte[] data) {
        if (log.isInfoEnabled()) {
            log.info("onData: channel = [" + channel + 
                     "] senderId = [" + 
                     senderId + 
                     "] data = [" + 
                     new String(data) + 
                     "]");
        }
        
        // Only this process's own messages schedule the next heartbeat, so each member drives its
        // own chain with one send pending at a time; messages from others are only logged.
        if (senderId.equals(channel.getProcessId())) {
            timer.schedule(new SendAfterWait(this), 
                           calcNextRandom(minTimeSend, maxTimeSend));
        }
    }
    
    public void onException(Channel channel, Exception exception) {
        log.error("onException:", exception);
        System.exit(-1);
    }
    
    public void onShutDown(Channel channel, Exception e) {
        log.info("onShutdown");
        // Zero means the last cycle has ended; cancelling the timer drops any pending task and
        // nothing reschedules. Otherwise a restart is armed after a random time out of the group.
        if (joinCounter == 0) {
            log.info("shutdown ...");
            timer.cancel();
        } else {
            timer.schedule(new StartupAfterWait(this), 
                           calcNextRandom(minTimeOut, maxTimeOut));
        }
    }

    private long 
    calcNextRandom(long min, long max) {
        // Maps a uniform value in [0,1) onto the span: min 1000, max 10000 and nextDouble() = 0.25
        // give 1000 + (long)(9000 * 0.25) = 3250, so with max > min the result lies in [min, max).
        return min + (long) ((max - min) * random.nextDouble());
    }

    /**
     * Sends one numbered heartbeat only while the gate is open; holding sendLock keeps the check,
     * the increment and the send in step with onBlockSend and onUnblockSend.
     */
    private static class SendAfterWait extends TimerTask {
        private final TestChannelRestart outer;

        private SendAfterWait(TestChannelRestart outer) {
            this.outer = outer;
        }

        public void run() {
            synchronized(outer.sendLock) {
                if (outer.allowedToSend.booleanValue()) {
                    outer.channel.
                        send((new String("HeartBeat message " + 
                                         (outer.counter++))).getBytes());
                }
            }
        }
    }
    
    /**
     * Closes the gate before leaving so later heartbeats are skipped; if no view ever arrived, it
     * logs, keeps the lock and the timer thread for three minutes, then exits with -1.
     */
    private static class LeaveAfterWait extends TimerTask {
        private final TestChannelRestart outer;

        private LeaveAfterWait(TestChannelRestart outer) {
            this.outer = outer;
        }
       
        public void run() {
            try {
                synchronized (outer.sendLock) {
                    if (outer.receivedFirstView) {
                        outer.allowedToSend = Boolean.FALSE;
                        log.info("calling leave");
                        outer.channel.leave();
                    } else {
                        log.error("was not able to establish view before " +
                                  "leave timer expired -- " +
                                  "will exit test in 3 minutes");
                        Thread.sleep(180000);
                        System.exit(-1);
                    }
                }
            } catch (Exception ex) {
                log.error("leaveAfterWait:run: ", ex);
            }
        }
    }
    /**
     * Clears receivedFirstView so that LeaveAfterWait judges the new cycle by its own view, then
     * restarts the channel, which leads back through onStartUp to a new join.
     */
    private static class StartupAfterWait extends TimerTask {
        private final TestChannelRestart outer;

        private StartupAfterWait(TestChannelRestart outer) {
            this.outer = outer;
        }

        public void run() {
            try {
                log.info("calling startUp");
                outer.receivedFirstView = false;
                outer.channel.startUp();
            } catch (Exception ex) {
                log.error("joinAfterWait:run: ", ex);
            }
        }
    }
}
