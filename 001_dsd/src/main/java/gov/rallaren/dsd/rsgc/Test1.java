/*
 * Runs a group-communication test client that joins a group a fixed number of times, sends a fixed
 * number of numbered messages during each membership, and then shuts down. main builds a channel
 * factory for either the IG or an SGL protocol from a properties file and then hands control to
 * the channel; the remaining work happens in the handler callbacks. onView counts joins and
 * chooses between rejoining and shutting down. onUnblockSend starts each round's sends, and onData
 * paces later sends by waiting for the client's own previous message to come back. The
 * send-permission flag is shared across callbacks under sendLock.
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
import gov.rallaren.dsd.rsgc.sgl.extensions.ExtensionFactory;
import gov.rallaren.dsd.rsgc.sgl.extensions.ExtensionType;
import gov.rallaren.dsd.rsgc.sgl.extensions.X509CertificateExtension;
import gov.rallaren.dsd.rsgc.sgl.extensions.X509CertificateExtensionFactory;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Iterator;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as the channel's handler; a single instance keeps the round and message counters across
 * every join and leave of the channel.
 */
public class Test1 implements ChannelHandler {

    private static final Log log = LogFactory.getLog(Test1.class);

    /**
     * Joins still to perform; decremented on each completed join, and when it reads zero after a
     * leave the channel is shut down instead of rejoined.
     */
    private int joinCounter;
    /**
     * Set by the unblock callback, cleared by the block callback, and checked before each
     * follow-up send; only read or written while holding sendLock.
     */
    private Boolean isAllowedToSend = Boolean.FALSE;
    private final Object sendLock = new Object();
    /**
     * Messages to send per membership; once the last sent token equals this value the client
     * leaves.
     */
    private int sendCounter;
    /**
     * Number carried by the last message sent in the current membership; reset to 0 on each join
     * so the first send carries "1".
     */
    private int token;

    /**
     * Expects the properties file name and an optional user name that prefixes the key-store
     * property keys; any failure, including a missing "protocol" property, is logged and ends the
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
            ChannelFactory factory;
            // "IG" is matched without regard to case, while the SGL branch needs a value starting
            // with "SGL" exactly, and that full value is passed to SGLContext.getInstance.
            if (prop.getProperty("protocol").equalsIgnoreCase("IG")) {
                factory = IGChannelFactory.getFactory();
            } else if (prop.getProperty("protocol").startsWith("SGL")) {
                Security.addProvider(new SGLProvider());
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the keyStore");
                }
                KeyStore ks = KeyStore.getInstance("pkcs12");
                // With user name u1 the keys read are "u1p12Password" and "u1p12FileName"; with no
                // user name they are plain "p12Password" and "p12FileName". The same password
                // unlocks the PKCS#12 file and initializes the key manager factory.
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
                SGLContext context = SGLContext.getInstance(prop.getProperty("protocol"));
                // Only this one cipher suite is enabled on the context.
                CipherSuite[] myCipherSuites = {SGL.SGL_GDH_RSA_WITH_DES_CBC_SHA};
                context.setEnabledCipherSuites(myCipherSuites);
                // Registered before context.init; printSGLDNs later looks for
                // X509CertificateExtension entries among each member's peer extensions.
                ExtensionFactory.registerFactory(ExtensionType.certificate,
                                                 new X509CertificateExtensionFactory());
                context.init(kfac.getKeyManagers(), tms, null);
                factory = context.getChannelFactory();
            } else {
                throw new Exception("Unknown protocol");
            }
            // Defaults of 5 rounds and 5 sends per round apply when the properties are absent; a
            // non-numeric value throws and ends the process through the catch below.
            int nbRounds = Integer.parseInt(prop.getProperty("Test1NbRounds", "5"));
            int nbSendPerRound = Integer.parseInt(prop.getProperty("Test1NbSendPerRound", "5"));

            // Rounds become the join counter and sends per round become the per-membership message
            // limit.
            Test1 ch1 = new Test1(nbRounds, nbSendPerRound);
            Channel channel1 = factory.createChannel(prop);
            channel1.setChannelHandler(ch1);
            if (log.isInfoEnabled()) {
		log.info("startUp ...");
            }
            // After startUp returns, main only logs; the join, send and leave cycle is driven by
            // the handler callbacks.
            channel1.startUp();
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

    public Test1(int joinCounter, int sendCounter) {
        this.joinCounter = joinCounter;
        this.sendCounter = sendCounter;
    }

    /**
     * First callback after startUp; it asks to join, and onView treats a later change from an
     * empty current view as that join.
     */
    public void onStartUp(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("onStartUp");
        }
        if (log.isInfoEnabled()) {
            log.info("Joining ...");
        }
        channel.join();
    }

    /**
     * Clears the flag under the lock, so a delivery handled in onData after this point sends
     * nothing further.
     */
    public void onBlockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("Underlying layer is requesting to block the application from sending");
        }
        synchronized (sendLock) {
            isAllowedToSend = Boolean.FALSE;
        }
    }

    /**
     * Reopens sending and starts the round with the next token; holding sendLock keeps the
     * increment and send from interleaving with the send in onData.
     */
    public void onUnblockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("Underlying layer is requesting to unblock the application from sending");
        }
        synchronized (sendLock) {
            isAllowedToSend = Boolean.TRUE;
            channel.send(new Integer(++token).toString().getBytes());
        }
    }

    /**
     * Tells joining from leaving by which view is empty. Example with 5 rounds: the first join
     * drops joinCounter to 4, the fifth to 0, and the leave after that fifth round shuts the
     * channel down, so the group is joined five times.
     */
    public void onView(Channel channel, View currentView, View newView) {
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer().append("onView: channel = [")
                     .append(channel)
                     .append("] currentView = [")
                     .append(currentView)
                     .append("] newView = [")
                     .append(newView)
                     .append("]")
                     .toString());
        }
        if (newView instanceof SGLView) {
            printSGLDNs((SGLView)newView);
        }
        // An empty current view means this process has just joined.
        if (currentView.members().isEmpty()) {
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
                    log.info(new StringBuffer().append("Joining again...").append(joinCounter).toString());
                }
                channel.join();
            }
        }
    }

    /**
     * Acts only on messages this process sent itself, so each send waits for its own delivery
     * before the next one goes out.
     */
    public void onData(Channel channel, View currentView, ProcessId senderId,
		       byte[] data) {
        if (log.isInfoEnabled()) {
            log.info(new StringBuffer().append("onData: channel = [")
                     .append(channel)
                     .append("] senderId = [")
                     .append(senderId)
                     .append("] data = [")
                     .append(new String(data))
                     .append("]")
                     .toString());
        }
	if (senderId.equals(channel.getProcessId())) {
	    // With sendCounter 5, tokens "1" to "5" go out one at a time; when "5" comes back, token
	    // equals 5 and the process leaves instead of sending "6".
	    if (this.token == sendCounter) {
		if (log.isInfoEnabled()) {
		    log.info("leaving ... ");
		}
		channel.leave();
	    } else {
		// Nothing is sent while blocked; sending resumes with the next token in onUnblockSend.
		synchronized (sendLock) {
		    if (isAllowedToSend.equals(Boolean.TRUE)) {
			channel.send(new Integer(++token).toString().getBytes());
		    }
		}
	    }
	}
    }

    /**
     * Any reported channel exception ends the whole process with status -1.
     */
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
     * For members whose peer extensions include an X.509 certificate extension, logs the subject
     * DN of the first certificate in that chain; other extension types are skipped, and output
     * appears only at info level.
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
}
