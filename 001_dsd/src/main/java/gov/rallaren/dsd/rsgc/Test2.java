/*
 * Runs a group-communication test client that repeatedly joins a group, stays in for a random
 * time, leaves, stays out for a random time, and shuts down after a set number of joins. While it
 * is a member it sends a heartbeat about once a second, and each heartbeat is scheduled only after
 * its previous message comes back. Delays run as one-shot tasks on a single Timer. The send flag
 * and message counter are therefore shared between the timer thread and the channel callbacks and
 * guarded by sendLock. The constructor registers itself as the channel handler and starts the
 * channel, after which the callbacks and timer tasks drive everything.
 */
package gov.rallaren.dsd.rsgc;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.sgl.CipherSuite;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.SGLView;
import gov.rallaren.dsd.rsgc.sgl.crypto.SGLProvider;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;
import gov.rallaren.dsd.rsgc.sgl.extensions.X509CertificateExtension;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Channel handler whose membership timing is randomized within configured bounds; one instance
 * serves every join and leave of its channel.
 */
public class Test2 implements ChannelHandler {

    private static final Log log = LogFactory.getLog(Test2.class);
    
    /**
     * Kept so that timer tasks, which receive no channel argument, can send, join and leave.
     */
    private Channel channel;
    private int joinCounter;
    /**
     * Heartbeat sequence number; reset to 0 on each unblock and advanced on each heartbeat
     * actually sent, always under sendLock.
     */
    private int counter;
    /**
     * Send permission toggled by the block and unblock callbacks and cleared by the leave task;
     * read by the heartbeat task under sendLock.
     */
    private Boolean allowedToSend = new Boolean(false);
    private final Object sendLock = new Object();
    /**
     * new Timer() runs its tasks on one non-daemon thread, which keeps the JVM alive after main
     * returns until onShutDown cancels it.
     */
    private Timer timer = new Timer();
    private Random random = new Random();
    /**
     * Bounds in milliseconds for the random in-group (In) and out-of-group (Out) periods.
     */
    private int minTimeIn;
    private int minTimeOut;
    private int maxTimeIn;
    private int maxTimeOut;

    /**
     * Takes the properties file name and an optional user name that prefixes the key-store
     * property keys; failures, including a missing "protocol" property, are logged and end the
     * process with status -1.
     */
    public static void main(String[] args) {
        try {
            if (args.length != 1 && args.length != 2) {
                System.out.println("Usage: TestNewSGL propertiesFileName [UserName]");
                return;
            }
            Properties prop = new Properties();
            prop.load(new FileInputStream(args[0]));
            String userName;
            if (args.length == 2) {
                userName = args[1];
            } else {
                userName = "";
            }
	    if (log.isInfoEnabled()) {
		log.info(new StringBuffer()
			 .append("Properties for this test: ")
			 .append(prop)
			 .toString());
	    }
            ChannelFactory factory;
            if (prop.getProperty("protocol").equalsIgnoreCase("IG")) {
                factory = IGChannelFactory.getFactory();
            } else if (prop.getProperty("protocol").equalsIgnoreCase("SGL")) {
                Security.addProvider(new SGLProvider());
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the keyStore");
                }
                KeyStore ks = KeyStore.getInstance("pkcs12");
                char[] password = prop.getProperty(new String(userName+"p12Password")).toCharArray();
                ks.load(new FileInputStream(prop.getProperty(new String(userName + "p12FileName"))), password);
                KeyManagerFactory kfac = KeyManagerFactory.getInstance("SGLX509");
                kfac.init(ks, password);
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the trust managers");
                }
                TrustManager[] tms = {new TestX509TrustManager()};
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the context");
                }
                SGLContext context = SGLContext.getInstance("SGL");
                CipherSuite[] myCipherSuites = {SGL.SGL_GDH_RSA_WITH_DES_CBC_SHA};
                context.setEnabledCipherSuites(myCipherSuites);
                context.init(kfac.getKeyManagers(), tms, null);
                factory = context.getChannelFactory();
            } else {
                throw new Exception("Unknown protocol");
            }

            // Defaults: 10 joins, with in-group and out-of-group periods between 5000 and 10000
            // ms.
            int nbRounds = Integer.parseInt(prop.getProperty("Test2NbRounds", "10"));
            int minTimeIn = Integer.parseInt(prop.getProperty("Test2MinTimeIn", "5000"));
            int minTimeOut = Integer.parseInt(prop.getProperty("Test2MinTimeOut", "5000"));
            int maxTimeIn = Integer.parseInt(prop.getProperty("Test2MaxTimeIn", "10000"));
            int maxTimeOut = Integer.parseInt(prop.getProperty("Test2MaxTimeOut", "10000"));
            // The new instance is not stored; the channel it registers with and its timer keep it
            // reachable.
            new Test2(factory.createChannel(prop), nbRounds, minTimeIn, minTimeOut, maxTimeIn, maxTimeOut);
            if (log.isInfoEnabled()) {
		log.info("END OF MAIN");
	    }
        } catch (Throwable ex) {
	    if (log.isErrorEnabled()) {
		log.error("Main Exception: ", ex);
	    }
            System.exit(-1);
        }
    }

    public Test2(Channel channel, int joinCounter, int minTimeIn, int minTimeOut,
          int maxTimeIn, int maxTimeOut) {
        this.channel = channel;
        this.joinCounter = joinCounter;
        this.minTimeIn = minTimeIn;
        this.minTimeOut = minTimeOut;
        this.maxTimeIn = maxTimeIn;
        this.maxTimeOut = maxTimeOut;
        // The handler is set first, and then startUp sets off the callbacks, beginning with
        // onStartUp.
        this.channel.setChannelHandler(this);
        this.channel.startUp();
    }

    public void onStartUp(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("onStartUp");
        }
        if (log.isInfoEnabled()) {
            log.info("Joining ...");
        }
        channel.join();
    }

    public void onBlockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("Underlying layer is requesting to block the application from sending");
        }
        synchronized (sendLock) {
            allowedToSend = Boolean.FALSE;
        }
    }

    /**
     * Resets the counter and sends a plain notice; the delivery of that notice back to this
     * process triggers the first heartbeat through onData.
     */
    public void onUnblockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("Underlying layer is requesting to unblock the application from sending");
        }
        synchronized (sendLock) {
            allowedToSend = Boolean.TRUE;
            counter = 0;
            channel.send("I have just been unblocked, reset counter".getBytes());
        }
    }

    public void onView(Channel channel, View currentView, View newView) {
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer().append("onView: channel = [")
                     .append(channel).append("] currentView = [")
                     .append(currentView).append("] newView = [")
                     .append(newView).append("]")
                     .toString());
        }
        if (newView instanceof SGLView) {
            printSGLDNs((SGLView)newView);
        }
        // An empty current view marks a completed join, and each one uses up one of the allowed
        // joins.
        if (currentView.members().isEmpty()) {
          joinCounter --;
          // stay in the group for a random time of at least minTimeIn
          int timeIn = random.nextInt(maxTimeIn);
          timer.schedule(new LeaveAfterWait(),
                         timeIn > minTimeIn ? (long)timeIn : (long)minTimeIn);
        } else if (newView.members().isEmpty()) {
          // An empty new view marks a completed leave; after the last allowed join the channel is
          // shut down instead of a rejoin being scheduled.
          if (joinCounter == 0) {
            if (log.isInfoEnabled()) {
              log.info("shutdown ...");
            }
            channel.shutDown();
          } else {
            // stay out of the group for a random time of at least minTimeOut
            int timeOut = random.nextInt(maxTimeOut);
            timer.schedule(new JoinAfterWait(),
                         timeOut > minTimeOut ? (long)timeOut : (long)minTimeOut);
          }
        }
    }

    public void onData(Channel channel, View currentView, ProcessId senderId,
		       byte[] data) {
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer()
                     .append("onData: channel = [").append(channel)
                     .append("] senderId = [").append(senderId)
                     .append("] data = [").append(new String(data))
                     .append("]").toString());
        }
        // Only this process's own messages schedule the next heartbeat, so each heartbeat goes out
        // about a second after the previous own message is delivered.
        if (senderId.equals(channel.getProcessId())) {
          timer.schedule(new SendAfterWait(), 1000);
        }
    }

    public void onException(Channel channel, Exception exception) {
        if (log.isErrorEnabled()) {
            log.error("onException:", exception);
        }
	System.exit(-1);
    }

    /**
     * Cancelling the timer drops pending tasks and ends its thread, which lets the JVM exit; any
     * later schedule call on it throws IllegalStateException.
     */
    public void onShutDown(Channel channel, Exception exception) {
        if (log.isInfoEnabled()) {
            log.info("onShutdown");
        }
	timer.cancel();
    }

    /**
     * Logs, at info level, the subject DN of the first certificate in the chain of each member
     * that has an X.509 certificate extension among its peer extensions.
     */
    public void printSGLDNs(SGLView view) {
        if (log.isInfoEnabled()) {
            log.info("SGL Members: ");
        }
        Iterator it = view.members().iterator();
        while (it.hasNext()) {
            Extension[] ext = view.getPeerExtensions((ProcessId)it.next());
            for (int i = 0; i < ext.length; ++i) {
                if (ext[i] instanceof X509CertificateExtension) {
                    if (log.isInfoEnabled()) {
                        log.info(((X509CertificateExtension)ext[i]).getCertificateChain()[0].getSubjectDN());
                    }
                }
            }
        }
    }
    /**
     * A fresh task is created for every schedule call because a TimerTask instance can be
     * scheduled only once.
     */
    private class SendAfterWait extends TimerTask {
        public void run() {
          // Checked under sendLock so that no heartbeat is sent once LeaveAfterWait or onBlockSend
          // has cleared the flag.
          synchronized (sendLock) {
            if (allowedToSend.booleanValue()) {
              channel.send(new String("HeartBeat message "+counter++).getBytes());
            }
          }
        }
    }
    private class JoinAfterWait extends TimerTask {
        public void run() {
          // The exception is caught because an exception escaping a TimerTask ends the Timer
          // thread, and every later schedule would then fail.
          try {
            channel.join();
          } catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error("joinAfterWait:run: ", ex);
	    }
          }
        }
    }

    private class LeaveAfterWait extends TimerTask {
        public void run() {
          try {
            synchronized (sendLock) {
              // The flag is cleared inside the lock before leaving, so a heartbeat task that runs
              // afterwards skips its send.
              allowedToSend = Boolean.FALSE;
              channel.leave();
            }
          } catch (Exception ex) {
	    if (log.isErrorEnabled()) {
		log.error("leaveAfterWait:run: ", ex);
	    }
          }
        }
    }
}
