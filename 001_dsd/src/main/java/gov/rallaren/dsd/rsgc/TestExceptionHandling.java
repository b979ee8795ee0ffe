/*
 * Starts one channel over either the IG protocol or an SGL protocol and logs every callback, to
 * watch how the channel reports errors and shutdowns. For SGL, main loads a PKCS12 key store,
 * builds key and trust managers, limits the context to one cipher suite, registers the X.509
 * certificate extension factory, and takes the channel factory from the context. The handler joins
 * on start-up and prints member certificate subjects on SGL views. On a shutdown that carries an
 * exception, it waits ten seconds and starts the channel again, guarded by a flag cleared after
 * that restart.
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
 * Testcase
 */
public class TestExceptionHandling implements ChannelHandler {
    private static final Log log = LogFactory.getLog(TestExceptionHandling.class);

    /**
     * True until the first restart after an exceptional shutdown; onShutDown clears it so later
     * failures are only logged.
     */
    private boolean oneLastTime = true;

    public static void main(String[] args) {
        try {
            // The optional second argument picks which key store properties are read: user name u1
            // reads u1p12Password and u1p12FileName.
            if (args.length != 1 && args.length != 2) {
                System.out.println("Usage: TestExceptionHandling propertiesFileName [UserName]");
                return;
            }
        
            /*
             * Get test properties
             */
            Properties prop = new Properties();
            prop.load(new FileInputStream(args[0]));

            String userName;

            if (args.length == 2) {
                userName = args[1];
            } else {
                userName = "";
            }

            // IG is matched without regard to case, while SGL protocols are matched by a
            // case-sensitive prefix, and the full protocol value later goes to
            // SGLContext.getInstance; a missing protocol property throws into the catch, which
            // exits with -1.
            ChannelFactory factory;
            /*
             * Channel Factory
             */
            if (prop.getProperty("protocol").equalsIgnoreCase("IG")) {
                factory = IGChannelFactory.getFactory();
            } else if (prop.getProperty("protocol").startsWith("SGL")) {
                /*
                 * Add the SGL provider to the list of security providers
                 */
                Security.addProvider(new SGLProvider());
                                
                /*
                 * Initialize the keyStore
                 */
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the keyStore");
                }
                
                // One password opens the PKCS12 store and is reused for the key manager's keys; a
                // missing password property throws NullPointerException on toCharArray.
                KeyStore ks = KeyStore.getInstance("pkcs12");
                char[] password = prop.getProperty(new String(userName + 
                                                              "p12Password")).toCharArray();
                ks.load(new FileInputStream(prop.getProperty(new String(userName + 
                                                                        "p12FileName"))), 
                        password);
                
                // SGLX509 is not a standard JDK algorithm name, so the lookup comes after the SGL
                // provider has been added.
                KeyManagerFactory kfac = KeyManagerFactory.getInstance("SGLX509");
                kfac.init(ks, password);
                
                
                /*
                 * Initialize the trust managers
                 */
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the trust managers");
                }
                
                // A single TestX509TrustManager is the only trust manager handed to the context.
                TrustManager[] tms = new TrustManager[] {new TestX509TrustManager()};
                
                /*
                 * Initialize the context
                 */
                if (log.isDebugEnabled()) {
                    log.debug("Initialize the context");
                }
                
                SGLContext context = SGLContext.getInstance(prop.getProperty("protocol"));
                // Only one cipher suite is enabled, so the context has no other suite to choose.
                CipherSuite[] myCipherSuites = new CipherSuite[] {SGL.SGL_GDH_RSA_WITH_DES_CBC_SHA};
                context.setEnabledCipherSuites(myCipherSuites);

                // Registered before context.init and before any channel exists, so certificate
                // extensions have a factory from the start.
                ExtensionFactory.registerFactory(
                        ExtensionType.certificate, 
                        new X509CertificateExtensionFactory());

                context.init(kfac.getKeyManagers(), tms, null);

                factory = context.getChannelFactory();
            } else {
                throw new Exception("Unknown protocol");
            }


            /*
             * create channel
             */
            TestExceptionHandling ch1 = new TestExceptionHandling();
            // The handler is attached before startUp so that onStartUp reaches ch1 and triggers
            // the join; main then returns and the run goes on through callbacks.
            Channel channel1 = factory.createChannel(prop);
            channel1.setChannelHandler(ch1);

            if (log.isInfoEnabled()) {
                log.info("startUp ...");
            }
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
    }

    public void onUnblockSend(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("Underlying layer is requesting to unblock the application from sending");
        }
    }

    public void onView(Channel channel, View currentView, View newView) {
        if (log.isInfoEnabled()) {
            log.info("onView: channel = [" + 
                     channel + 
                     "] currentView = [" + 
                     currentView + 
                     "] newView = [" + 
                     newView + 
                     "]");            
        }

        // Certificate subjects are printed only when the view is an SGLView; any other view is
        // just logged.
        if (newView instanceof SGLView) {
            printSGLDNs((SGLView) newView);
        }
    }
    
    public void onData(Channel channel, 
                       View currentView, 
                       ProcessId senderId, 
                       byte[] data) {
        if (log.isInfoEnabled()) {
            log.info("onData: channel = [" + 
                     channel + 
                     "] senderId = [" + 
                     senderId + 
                     "] data = [" + 
                     new String(data) + 
                     "]");
        }
    }
    
    /**
     * Only logs; the process keeps running, and any shutdown that follows is handled in
     * onShutDown.
     */
    public void onException(Channel channel,
                            Exception exception) {
        if (log.isErrorEnabled()) {
            log.error("onException: ", exception);
        }
    }
    
    public void onShutDown(Channel channel, 
                           Exception exception) {
        if (log.isInfoEnabled()) {
            log.info("onShutdown");
        }
        
        // With a null exception nothing more happens. With an exception, the first time it sleeps
        // 10 s, ignoring interruption, and calls startUp again, which leads back through onStartUp
        // to a join.
        if (exception != null) {
            log.error("onShutDown: ", exception);
            if (oneLastTime) {
                try {
                    Thread.sleep(10*1000);
                } catch (Exception ex) {
                    // NO OP
                }
                channel.startUp();
                // The flag is cleared only after startUp returns, so an exceptional shutdown
                // reported during that call would still see it true.
                oneLastTime = false;
            }
        }
    }
    /**
     * For each member, scans its peer extensions and logs the subject DN of the first certificate
     * in each X.509 chain; a member with one certificate extension yields one line, and a member
     * without one prints nothing.
     */
    public void printSGLDNs(SGLView view) {
        if (log.isInfoEnabled()) {
            log.info("SGL Members: ");
        }
        
        
        for (Iterator it = view.members().iterator(); it.hasNext(); ) {
            // The raw iterator needs this cast; an element that is not a ProcessId would throw
            // ClassCastException.
            ProcessId pid = (ProcessId) it.next();
            Extension exts[] = view.getPeerExtensions(pid);
            for (int i = 0; i < exts.length; i++) {                        
                if (exts[i] instanceof X509CertificateExtension) {
                    if (log.isInfoEnabled()) {
                        log.info(((X509CertificateExtension) exts[i]).getCertificateChain()[0].getSubjectDN());
                    }
                }                    
            }                
        }
        
    }

}
