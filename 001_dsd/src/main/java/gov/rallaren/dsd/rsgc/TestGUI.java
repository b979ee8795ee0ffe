/*
 * A Swing window for sending text over a group communication channel and watching who is in the
 * group. `main` loads a properties file and builds the frame; the constructor hands those
 * properties to the configurator dialog, lays out the window, shows it, and then `init` builds a
 * channel from the dialog's properties over the IG or SGL protocol. The Join, Leave and Enter-key
 * actions call `join`, `leave` and `send` on that single `channel` field. The channel reports back
 * through the `ChannelHandler` callbacks, which append received text to the output area and refill
 * the member list on every view change. The Configure button disables the frame while the dialog
 * is open, and the dialog's window listener enables it again.
 */
package gov.rallaren.dsd.rsgc;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.exceptions.RSGCException;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.sgl.CipherSuite;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.crypto.SGLProvider;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as both the main window and the handler of its own channel, so the GUI controls and the
 * channel callbacks share this instance's fields.
 */
public class TestGUI extends JFrame implements ChannelHandler {

    // ************
    // Fields
    // ************
    static final Log log = LogFactory.getLog(TestGUI.class);
    private static final long serialVersionUID = 0l;
    /**
     * Set only by `init`. If `init` fails it stays null, and a Join, Leave or send attempt then
     * throws; each of those handlers catches the exception, logs it and exits.
     */
    Channel channel;
    private JButton configureButton = null;
    JTextField inputField = null;
    private JButton joinButton = null;
    private JButton leaveButton = null;
    private JPanel mainPanel = null;
    private JList membersList = null;
    private JTextArea outputTextArea = null;
    private JScrollPane outputTextAreaPane = null;
    /**
     * Created once by `getChannelConfigurator` and kept for the frame's lifetime, because `init`
     * reads its properties after the constructor has filled them in.
     */
    private ChannelConfigurator channelConfigurator = null;

    /**
     * Builds the dialog on the first call and returns the same instance afterwards. Its listener
     * is the counterpart of the Configure button, which disables the main frame: both losing
     * activation and closing re-enable the frame and give it focus back.
     */
    private ChannelConfigurator getChannelConfigurator() {
        if (channelConfigurator == null) {
            try {
                channelConfigurator = new ChannelConfigurator();
                channelConfigurator.setSize(347, 342);
                channelConfigurator.setName("Configure");
                channelConfigurator.setTitle("Configure");
                channelConfigurator.addWindowListener(
                    new java.awt.event.WindowAdapter() {

                        public void windowDeactivated(java.awt.event.WindowEvent e) {
                            TestGUI.this.setEnabled(true);
                            TestGUI.this.requestFocus();
                        }

                        public void windowClosing(java.awt.event.WindowEvent e) {
                            TestGUI.this.setEnabled(true);
                            TestGUI.this.requestFocus();
                        }
                    });
            } catch (Throwable exc) {
            }
        }
        return channelConfigurator;
    }

    /**
     * Expects exactly one argument, the properties file path. Any failure here, including a wrong
     * argument count, is logged, and the method returns without calling `System.exit`.
     */
    public static void main(String[] args) {
        try {
            if (args.length != 1) {
                throw new Exception("Usage: TestGUI propertiesFileName");
            }

            // Load the properties
            Properties properties = new Properties();
            properties.load(new FileInputStream(args[0]));
            if (log.isInfoEnabled()) {
                log.info("Default properties for this test: \n" + properties);
            }

            // Start the GUI
            UIManager.setLookAndFeel(UIManager.
                getSystemLookAndFeelClassName());
            // No reference is kept here, because the constructor makes the frame visible and opens
            // the channel before it returns.
            new TestGUI(properties);
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("Main Exception: ", ex);
            }
        }
    }

    /**
     * Order matters: the properties must reach the configurator before `initialize`, because
     * `initialize` ends by calling `init`, which reads them back.
     */
    public TestGUI(Properties defaultProperties) {
        super();
        channelConfigurator = getChannelConfigurator();
        channelConfigurator.setProperties(defaultProperties);
        initialize();
    }

    /**
     * This method initializes configureButton
     *
     * @return javax.swing.JButton
     */
    private JButton getConfigureButton() {
        if (configureButton == null) {
            try {
                configureButton = new JButton();
                configureButton.setBounds(10, 20, 81, 27);
                configureButton.setText("Configure");
                configureButton.addActionListener(
                    new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            // Disables the main frame while the dialog is visible, so the channel
                            // cannot be used in the meantime. The dialog's window listener undoes
                            // this.
                            TestGUI.this.setEnabled(false);
                            TestGUI.this.channelConfigurator.setVisible(true);
                        }
                    });
            } catch (Throwable exc) {
            }
        }
        return configureButton;
    }

    /**
     * This method initializes inputField
     *
     * @return javax.swing.JTextField
     */
    private JTextField getInputField() {
        if (inputField == null) {
            try {
                inputField = new JTextField();
                // Absolute bounds are needed because the main panel uses a null layout.
                inputField.setBounds(20, 300, 641, 31);
                inputField.addKeyListener(new java.awt.event.KeyAdapter() {

                    public void keyTyped(java.awt.event.KeyEvent e) {
                        try {
                            // Only the Enter key sends. The text is turned into bytes with the
                            // platform default charset, and the field is cleared only after `send`
                            // returns. Any send failure ends the process with status -1.
                            if (e.getKeyChar() == '\n') {
                                channel.send(
                                    inputField.getText().getBytes());
                                inputField.setText("");
                            }
                        } catch (Exception ex) {
                            if (log.isErrorEnabled()) {
                                log.error("Send Exception: ", ex);
                            }
                            System.exit(-1);
                        }
                    }
                });
            } catch (Throwable exc) {
            }
        }
        return inputField;
    }

    /**
     * This method initializes joinButton
     *
     * @return javax.swing.JButton
     */
    private JButton getJoinButton() {
        if (joinButton == null) {
            try {
                joinButton = new JButton();
                joinButton.setBounds(103, 20, 81, 27);
                joinButton.setText("Join");
                joinButton.addActionListener(
                    new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            try {
                                // Joining is left to the user; nothing in this class joins
                                // automatically after `startUp`.
                                channel.join();
                            } catch (Exception ex) {
                                if (log.isErrorEnabled()) {
                                    log.error("Join Exception: ", ex);
                                }
                                System.exit(-1);
                            }
                        }
                    });
            } catch (Throwable exc) {
            }
        }
        return joinButton;
    }

    /**
     * This method initializes the scroll pane around the output text area
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (outputTextAreaPane == null) {
            try {
                outputTextAreaPane = new JScrollPane();
                outputTextAreaPane.setBounds(299, 60, 365, 217);
                // Fetching the text area through its getter guarantees it exists before the scroll
                // pane wraps it.
                outputTextAreaPane.setViewportView(getOutputTextArea());
            } catch (Throwable exc) {
            }
        }
        return outputTextAreaPane;
    }

    /**
     * This method initializes leaveButton
     *
     * @return javax.swing.JButton
     */
    private JButton getLeaveButton() {
        if (leaveButton == null) {
            try {
                leaveButton = new JButton();
                leaveButton.setBounds(196, 20, 81, 27);
                leaveButton.setText("Leave");
                leaveButton.addActionListener(
                    new java.awt.event.ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            try {
                                channel.leave();
                            } catch (Exception ex) {
                                if (log.isErrorEnabled()) {
                                    log.error("Leave Exception: ", ex);
                                }
                                System.exit(-1);
                            }
                        }
                    });
            } catch (Throwable exc) {
            }
        }
        return leaveButton;
    }

    /**
     * This method initializes mainPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            // With a null layout, each child is placed only by the `setBounds` call in its own
            // getter.
            mainPanel.setLayout(null);
            // Each getter creates its component on the first call, so these calls also build the
            // whole widget tree.
            mainPanel.add(getInputField(), null);
            mainPanel.add(getJoinButton(), null);
            mainPanel.add(getLeaveButton(), null);
            mainPanel.add(getMembersList(), null);
            mainPanel.add(getJScrollPane(), null);
            mainPanel.add(getConfigureButton(), null);
        }
        return mainPanel;
    }

    /**
     * This method initializes membersList
     *
     * @return javax.swing.JList
     */
    private JList getMembersList() {
        if (membersList == null) {
            try {
                membersList = new JList();
                membersList.setBounds(25, 60, 251, 217);
            } catch (Throwable exc) {
            }
        }
        return membersList;
    }

    /**
     * This method initializes outputTextArea
     *
     * @return javax.swing.JTextArea
     */
    private JTextArea getOutputTextArea() {
        if (outputTextArea == null) {
            try {
                outputTextArea = new JTextArea();
                outputTextArea.setEditable(false);
                outputTextArea.setLineWrap(true);
            } catch (Throwable exc) {
            }
        }
        return outputTextArea;
    }

    /**
     * This method initializes the channel
     */
    private void init() {

        try {
            if (log.isInfoEnabled()) {
                log.info("init");
            }

            // The channel is built from whatever properties the configurator holds when `init`
            // runs.
            Properties prop = channelConfigurator.getProperties();

            ChannelFactory factory;
            // `protocol` must be present. If it is missing, `getProperty` returns null, the
            // `equalsIgnoreCase` call throws, and the catch at the end of `init` logs the
            // exception.
            if (prop.getProperty("protocol").equalsIgnoreCase("IG")) {
                factory = IGChannelFactory.getFactory();
            } else if (prop.getProperty("protocol").equalsIgnoreCase("SGL")) {

                // Adds the SGL security provider to the JVM-wide provider list before the
                // algorithm lookups below.
                Security.addProvider(new SGLProvider());

                if (log.isDebugEnabled()) {
                    log.debug(
                        "Initialize the keyStore");
                }
                KeyStore ks = KeyStore.getInstance("pkcs12");
                // The user name is fixed and only prefixes property keys, so the keystore is read
                // from the keys "User5p12Password" and "User5p12FileName".
                String userName = "User5";
                char[] password = prop.getProperty(
                    new String(userName + "p12Password")).
                    toCharArray();
                // The same password both opens the PKCS#12 file and, through `kfac.init`, unlocks
                // the private keys inside it.
                ks.load(new FileInputStream(prop.
                    getProperty(new String(userName + "p12FileName"))),
                    password);

                KeyManagerFactory kfac;
                kfac = KeyManagerFactory.getInstance("SGLX509");
                kfac.init(ks, password);

                if (log.isDebugEnabled()) {
                    log.debug(
                        "Initialize the trust managers");
                }
                // A single `TestX509TrustManager` decides whether peer certificates are accepted.
                TrustManager[] tms = new TrustManager[]{
                    new TestX509TrustManager()
                };

                // Initialize the context
                if (log.isDebugEnabled()) {
                    log.debug(
                        "Initialize the context");
                }
                SGLContext context = SGLContext.getInstance(
                    "SGL");
                // Only one cipher suite is enabled for this context.
                CipherSuite[] myCipherSuites = {SGL.
                                                SGL_GDH_RSA_WITH_DES_CBC_SHA};
                context.setEnabledCipherSuites(myCipherSuites);

                // Key managers come from the keystore loaded above; the third argument is passed
                // as null.
                context.init(kfac.getKeyManagers(), tms, null);

                factory = context.getChannelFactory();
            } else {
                // Any protocol value other than IG or SGL (case-insensitive) ends up in the catch
                // below, and `channel` stays unset.
                throw new RSGCException("Unknown protocol");
            }

            // The handler is set before `startUp` so that the start-up and view callbacks reach
            // this frame.
            channel = factory.createChannel(prop);
            channel.setChannelHandler(this);
            channel.startUp();
            if (log.isInfoEnabled()) {
                log.info("end of init");
            }
        } catch (Exception ex) {
            if (log.isErrorEnabled()) {
                log.error("init: ", ex);
            }
        }
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setTitle("TestGUI");
        this.setName("TestGUI");
        this.setSize(689, 387);
        this.setContentPane(getMainPanel());
        this.addWindowListener(
            new java.awt.event.WindowAdapter() {

                public void windowClosing(java.awt.event.WindowEvent e) {
                    // Closing the main window ends the whole process with status 0.
                    System.exit(0);
                }
            });
        // The frame is shown before `init` runs, so it appears even when channel setup fails.
        this.setVisible(true);
        init();
    }

    /**
     * Left empty: sending from the input field is not gated by block or unblock requests.
     */
    public void onBlockSend(Channel channel) {
    }

    public void onShutDown(Channel channel, Exception exception) {
        if (log.isInfoEnabled()) {
            log.info("onShutDown");
        }
    }

    public void onStartUp(Channel channel) {
        if (log.isInfoEnabled()) {
            log.info("onStartUp");
        }
    }

    public void onUnblockSend(Channel channel) {
    }

    public void onData(Channel channel, View currentView, ProcessId senderId,
                       byte[] data) {
        // Each message is shown as "sender: text". For example, a sender whose `toString` gives
        // "p1" and data bytes "hi" produce the line "p1: hi".
        outputTextArea.append(senderId.toString() + ": " +
                              new String(data) + "\n");
    }

    public void onException(Channel channel, Exception exception) {
        if (log.isErrorEnabled()) {
            log.error("onException Exception: ", exception);
        }
        // Any exception reported by the channel ends the process with status -1.
        System.exit(-1);
    }

    public void onFirstView(Channel channel, View firstView) {
        // The first view is passed on with a null current view, which `onView` never reads.
        onView(channel, null, firstView);
    }

    public void onView(Channel channel, View currentView, View newView) {
        if (log.isDebugEnabled()) {
            log.debug("onView: view = [" + newView + "]");
        }

        // The member list is rebuilt from scratch, holding each member's `toString`, and replaces
        // the list contents wholesale.
        Vector members = new Vector(newView.members().size());
        for (Iterator it = newView.members().iterator(); it.hasNext(); ) {
            members.add(it.next().toString());
        }

        membersList.setListData(members);
    }

    public void onLastView(Channel channel, View lastView) {
        // An empty array clears the member list once the last view ends.
        membersList.setListData(new String[] {});
    }

}  //  @jve:decl-index=0:visual-constraint="73,17"
