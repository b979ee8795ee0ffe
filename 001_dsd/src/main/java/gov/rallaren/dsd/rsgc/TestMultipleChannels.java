/*
 * A test driver that opens two channels on the same factory and properties inside one process,
 * each with its own handler instance, and runs repeated join, send and leave rounds. `main` builds
 * the factory, either IG or SGL with keystore property keys prefixed by an optional user name, and
 * reads the round and per-round send counts. Each handler joins on start-up. Its first view
 * decrements the round counter and resets the token. An unblock request enables sending and sends
 * the next token, and each own message delivered back triggers the next send until the round's
 * count is reached and the member leaves. An empty new view then triggers a rejoin, or a shutdown
 * once no rounds remain.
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestMultipleChannels implements ChannelHandler {

    // ************
    // Constants
    // ************
    private static final Log log = LogFactory.getLog(TestMultipleChannels.class);
    // ************
    // Fields
    // ************
    private int joinCounter;
    /**
     * Sending is off until `onUnblockSend` turns it on. It is read and written only while holding
     * `sendLock`, because block, unblock and data callbacks all touch it.
     */
    private Boolean isAllowedToSend = Boolean.FALSE;
    private final Object sendLock = new Object();
    private int sendCounter;
    /**
     * The last number sent in the current round. It is reset to 0 on each initial view and
     * compared with `sendCounter` to end the round.
     */
    private int token;

    public static void main(String[] args) {
        try {
            // Accepts one or two arguments; any other count prints the usage and returns.
            if (args.length != 1 && args.length != 2) {
                System.out.println(
                    "Usage: TestMultipleChannels propertiesFileName [UserName]");
                return;
            }

            // Load the properties
            Properties prop = new Properties();
            prop.load(new FileInputStream(args[0]));

            String userName;
            if (args.length == 2) {
                userName = args[1];
            } else {
                userName = "";
            }

            if (log.isInfoEnabled()) {
                log.info("Properties for this test: " + prop);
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
                // Keystore keys are the user name followed by "p12Password" and "p12FileName", so
                // one properties file can hold entries for several users.
                char[] password = prop.getProperty(new String(userName +
                    "p12Password")).toCharArray();
                ks.load(new FileInputStream(prop.
                                            getProperty(new String(userName +
                    "p12FileName"))), password);

                KeyManagerFactory kfac;
                kfac = KeyManagerFactory.getInstance("SGLX509");
                kfac.init(ks, password);

                // Initialize the trust managers
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the trust managers");
                }
                TrustManager[] tms = new TrustManager[]
                    {new TestX509TrustManager()};

                // Initialize the context
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the context");
                }
                SGLContext context = SGLContext.getInstance("SGL");
                CipherSuite[] myCipherSuites = {
                    SGL.SGL_GDH_RSA_WITH_DES_CBC_SHA};
                context.setEnabledCipherSuites(myCipherSuites);
                context.init(kfac.getKeyManagers(), tms, null);
                factory = context.getChannelFactory();
            } else {
                throw new Exception("Unknown protocol");
            }

            // Both counts default to 5 when the properties omit them.
            int nbRounds = Integer.parseInt(prop.getProperty("Test1NbRounds", "5"));
            int nbSendPerRound = Integer.parseInt(prop.getProperty("Test1NbSendPerRound", "5"));
            // Each channel gets its own handler, so the counters and the token are kept per
            // channel.
            TestMultipleChannels ch1 = new TestMultipleChannels(nbRounds, nbSendPerRound);
            TestMultipleChannels ch2 = new TestMultipleChannels(nbRounds, nbSendPerRound);

            Channel channel1 = factory.createChannel(prop);
            Channel channel2 = factory.createChannel(prop);
            channel1.setChannelHandler(ch1);
            channel2.setChannelHandler(ch2);
            if (log.isInfoEnabled()) {
                log.info("startUp ...");
            }
            // Start-up only begins the cycle; everything after it is driven by the callbacks, so
            // `main` returns right away.
            channel1.startUp();
            channel2.startUp();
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

    /**
     * The first argument is the number of rounds (joins) and the second is the number of messages
     * per round.
     */
    public TestMultipleChannels(int joinCounter, int sendCounter) {
        this.joinCounter = joinCounter;
        this.sendCounter = sendCounter;
    }

    public void onStartUp(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("onStartUp");
        }
        if (log.isInfoEnabled()) {
            log.info("Joining ...");
        }
        // Joining right away on start-up begins the first round.
        channel.join();
    }

    public void onBlockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info(
                "Underlying layer is requesting to block the application from sending");
        }
        synchronized (sendLock) {
            isAllowedToSend = Boolean.FALSE;
        }
    }

    public void onUnblockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info(
                "Underlying layer is requesting to unblock the application from sending");
        }
        synchronized (sendLock) {
            isAllowedToSend = Boolean.TRUE;
            // Sends the next token while still holding the lock, so the send and the flag change
            // happen as one step relative to `onData`.
            channel.send(new Integer(++token).toString().getBytes());
        }
    }

    public void onView(Channel channel, View currentView, View newView) {
        if (log.isInfoEnabled()) {
            log.info("onView: channel = [" + channel + "] currentView = [" +
                currentView + "] newView = [" + newView + "]");
        }

        if (newView instanceof SGLView) {
            printSGLDNs((SGLView) newView);
        }

        // An empty current view marks the first view after a join. With 5 rounds, `joinCounter`
        // goes 5 to 4 on the first join and reaches 0 on the fifth, so the leave after that round
        // shuts the channel down.
        if (currentView.members().isEmpty()) {
            // Initial view
            joinCounter--;
            token = 0;
        } else if (newView.members().isEmpty()) {
            if (joinCounter == 0) {
                if (log.isInfoEnabled()) {
                    log.info("shutdown ...");
                }
                channel.shutDown();
            } else {
                if (log.isInfoEnabled()) {
                    log.info("Joining again..." + joinCounter);
                }
                channel.join();
            }
        }
    }

    public void onData(Channel channel, View currentView, ProcessId senderId,
                       byte[] data) {
        if (log.isInfoEnabled()) {
            log.info("onData: this = " + this + " -- channel = [" + channel +
                "] senderId = [" + senderId + "] data = [" + new String(data) +
                "]");
        }

        // Only messages this member sent itself advance its round. Messages from the other channel
        // are just logged.
        if (senderId.equals(channel.getProcessId())) {

            // With a send count of 5: unblock sends "1", and the deliveries of 1 to 4 send "2" to
            // "5". When "5" comes back, `token` equals 5 and the member leaves.
            if (token == sendCounter) {
                // All messages of this round have been sent
                if (log.isInfoEnabled()) {
                    log.info("leaving ... ");
                }
                channel.leave();
            } else {
                // Message is originated from the local member
                synchronized (sendLock) {
                    // While blocked, the chain of sends pauses here until `onUnblockSend` sends
                    // the next token.
                    if (isAllowedToSend.equals(Boolean.TRUE)) {
                        channel.send(new Integer(++token).toString().getBytes());
                    }
                }
            }
        }
    }

    public void onException(Channel channel, Exception exception) {
        if (log.isErrorEnabled()) {
            log.error("onException:", exception);
        }
        System.exit(-1);
    }

    public void onShutDown(Channel channel, Exception exception) {
        if (log.isInfoEnabled()) {
            log.info("onShutdown");
        }
    }

    /**
     * For each member, logs the subject DN of the first certificate in every X.509 certificate
     * extension the view holds for that peer.
     */
    public void printSGLDNs(SGLView view) {
        if (log.isInfoEnabled()) {
            log.info("SGL Members: ");
        }
        for (Iterator it = view.members().iterator(); it.hasNext(); ) {
            ProcessId memberProcessId = (ProcessId) it.next();
            Extension[] peerExtensions = view.getPeerExtensions(
                memberProcessId);
            for (int i = 0; i < peerExtensions.length; i++) {
                if (peerExtensions[i] instanceof X509CertificateExtension) {
                    // Print the name
                    if (log.isInfoEnabled()) {
                        log.info(((X509CertificateExtension) peerExtensions[i]).
                            getCertificateChain()[0].getSubjectDN());
                    }
                }
            }
        }
    }
}
