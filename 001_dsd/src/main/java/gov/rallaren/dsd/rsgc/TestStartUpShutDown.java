/*
 * Runs a repeated group start-up and shut-down test over a Channel built from a properties file,
 * either from the IG factory or from an SGL context set up with a PKCS#12 key store. main only
 * builds and starts the channel; everything after that runs in the handler callbacks. Each round
 * joins the group, sends the numbers 1 to sendCounter one at a time, leaves, shuts down, then
 * starts up again until joinCounter rounds have run. Sending state (token and isAllowedToSend) is
 * shared between the block, unblock and data callbacks under sendLock.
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

public class TestStartUpShutDown implements ChannelHandler {

    private static final Log log =
            LogFactory.getLog(TestStartUpShutDown.class);

    /**
     * Rounds still to start: decremented each time this process joins, and onShutDown starts up
     * again while it is not zero.
     */
    private int joinCounter;
    /**
     * Written and read only while holding sendLock; onBlockSend clears it and onUnblockSend sets
     * it.
     */
    private Boolean isAllowedToSend = Boolean.FALSE;
    private final Object sendLock = new Object();
    /**
     * Number of messages each round sends before leaving.
     */
    private int sendCounter;
    /**
     * Last number this process sent in the current round; reset to 0 on each join.
     */
    private int token;

    public static void main(String[] args) {
        try {
            // Exactly one or two arguments: the properties file and an optional user name.
            if (args.length != 1 && args.length != 2) {
                System.out.println("Usage: TestNewSGL propertiesFileName [UserName]");
                return;
            }
            Properties prop = new Properties();
            prop.load(new FileInputStream(args[0]));
            String userName;
            // The user name prefixes the key store property names, so user "bob" reads
            // "bobp12Password" and "bobp12FileName", while no user reads "p12Password" and
            // "p12FileName".
            if (args.length == 2) {
                userName = args[1];
            } else {
                userName = "";
            }
            ChannelFactory factory;
            // "IG" is matched in any case, but the SGL protocol name must start with upper-case
            // "SGL". A missing protocol property throws here and ends in the catch below.
            if (prop.getProperty("protocol").equalsIgnoreCase("IG"))
                factory = IGChannelFactory.getFactory();
            else {
                if (!prop.getProperty("protocol").startsWith("SGL"))
                    throw new Exception("Unknown protocol");

                // Setup the SGL Security Provider
                Security.addProvider(new SGLProvider());

                if (log.isDebugEnabled()) log.debug("Initialize the keyStore");
                KeyStore ks = KeyStore.getInstance("pkcs12");
                // The same password opens the key store and unlocks its keys in kfac.init.
                char[] password = prop.getProperty(new String(userName
                        + "p12Password")).toCharArray();
                ks.load(
                        new FileInputStream(prop.getProperty(new String(userName + "p12FileName"))),
                        password);
                KeyManagerFactory kfac = KeyManagerFactory.getInstance("SGLX509");
                kfac.init(ks, password);

                if (log.isDebugEnabled()) log.debug("Initialize the trust managers");
                TrustManager[] tms = {new TestX509TrustManager()};

                if (log.isDebugEnabled()) log.debug("Initialize the context");
                SGLContext context = SGLContext.getInstance(prop.getProperty("protocol"));
                CipherSuite[] myCipherSuites = {SGL.SGL_GDH_RSA_WITH_DES_CBC_SHA};
                context.setEnabledCipherSuites(myCipherSuites);
                // The certificate extension factory is registered before context.init, so the
                // context is set up with it in place.
                ExtensionFactory.registerFactory(
                        ExtensionType.certificate, new X509CertificateExtensionFactory());
                context.init(kfac.getKeyManagers(), tms, null);
                factory = context.getChannelFactory();
            }
            // Both counts default to 5 when their properties are absent.
            int nbRounds = Integer.parseInt(prop.getProperty("Test1NbRounds", "5"));
            int nbSendPerRound = Integer.parseInt(prop.getProperty("Test1NbSendPerRound", "5"));
            TestStartUpShutDown ch = new TestStartUpShutDown(nbRounds, nbSendPerRound);
            Channel channel = factory.createChannel(prop);
            channel.setChannelHandler(ch);
            if (log.isInfoEnabled()) log.info("startUp ...");
            // Returns once start-up begins; onStartUp and the later callbacks carry the rest of
            // the test.
            channel.startUp();
            if (log.isInfoEnabled()) log.info("END OF MAIN");
        } catch (Throwable ex) {
            // Any failure while setting up, including a missing property or key store file, logs
            // the error and exits with status -1.
            if (log.isErrorEnabled()) log.error("Main Exception: ", ex);
            System.exit(-1);
        }
    }

    public TestStartUpShutDown(int joinCounter, int sendCounter) {
        this.joinCounter = joinCounter;
        this.sendCounter = sendCounter;
    }

    public void onStartUp(Channel channel) {
        if (log.isInfoEnabled()) log.info("onStartUp");
        if (log.isInfoEnabled()) log.info("Joining ...");
        // Joining leads to onView and onUnblockSend, which start the send chain.
        channel.join();
    }

    public void onBlockSend(Channel channel) {
        if (log.isInfoEnabled()) log.info("Underlying layer is requesting to block the application from sending");
        synchronized(sendLock) {
            isAllowedToSend = Boolean.FALSE;
        }
    }

    public void onUnblockSend(Channel channel) {
        if (log.isInfoEnabled()) log.info("Underlying layer is requesting to unblock the application from sending");
        synchronized(sendLock) {
            isAllowedToSend = Boolean.TRUE;
            // Sends the next number under the lock, so token is incremented only while sendLock is
            // held. This send is what starts or resumes the chain that onData continues.
            channel.send(new Integer(++token).toString().getBytes());
        }
    }

    public void onView(Channel channel, View currentView, View newView) {
        if (log.isInfoEnabled()) log.info("onView: channel = [" + channel
                + "] currentView = [" + currentView
                + "] newView = [" + newView + "]");

        if (newView instanceof SGLView)
            printSGLDNs((SGLView) newView);

        // An empty current view means this process has just joined, so one round is used up and
        // numbering restarts at 0. An empty new view means it has left, and shutting down leads to
        // onShutDown.
        if (currentView.members().isEmpty()) {
            joinCounter--;
            token = 0;
        } else
            if (newView.members().isEmpty()) {
                if (log.isInfoEnabled()) log.info("shutdown ...");
                channel.shutDown();
        }
    }

    public void onData(Channel channel, View currentView,
            ProcessId senderId, byte[] data) {
        if (log.isInfoEnabled()) log.info("onData: channel = [" + channel
                + "] senderId = [" + senderId
                + "] data = [" + new String(data) + "]");
        // Only this process's own messages move the chain on, and each one triggers at most one
        // further send. With sendCounter 5, unblock sends "1", and the arrival of own "1" through
        // "4" sends "2" through "5". When own "5" arrives, token equals 5 and the channel leaves.
        if (senderId.equals(channel.getProcessId())) {
            if (token == sendCounter) {
                if (log.isInfoEnabled()) log.info("leaving ... ");
                channel.leave();
            } else {
                synchronized(sendLock) {
                    // While sending is blocked the chain stops, and onUnblockSend restarts it.
                    if (isAllowedToSend.equals(Boolean.TRUE))
                        channel.send(new Integer(++token).toString().getBytes());
                }
            }
        }
    }

    public void onException(Channel channel, Exception exception) {
        if (log.isErrorEnabled()) log.error("onException:", exception);
        // Any stack exception ends the whole test with status -1.
        System.exit(-1);
    }

    public void onShutDown(Channel channel, Exception exception) {
        if (log.isInfoEnabled()) log.info("onShutdown");
        // With 5 rounds, joinCounter reaches 0 at the fifth join, so the fifth shutdown is the
        // last and no further start-up follows.
        if (joinCounter != 0) {
            if (log.isInfoEnabled()) log.info("starting up again..." + joinCounter);
            try {
                // Waits 3 seconds before starting up again. If the sleep is interrupted it ends
                // early and start-up still follows.
                Thread.sleep(3000);
            } catch (Exception ex) { }
            channel.startUp();
        }
    }

    public void printSGLDNs(SGLView view) {
        if (log.isInfoEnabled()) log.info("SGL Members: ");
        Iterator it = view.members().iterator();
        while (it.hasNext()) {
            // Looks up each current member's extensions by its ProcessId.
            Extension[] peerExtensions = view.getPeerExtensions((ProcessId) it.next());
            for (int i = 0; i < peerExtensions.length; i++) {
                // Logs only the subject of the first certificate in each X.509 chain.
                if (peerExtensions[i] instanceof X509CertificateExtension)
                    if (log.isInfoEnabled()) log.info(
                        ((X509CertificateExtension) peerExtensions[i]).
                            getCertificateChain()[0].getSubjectDN());
            }
        }
    }
}
