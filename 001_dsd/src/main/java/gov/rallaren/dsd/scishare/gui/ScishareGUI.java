/*
 * Builds and runs the main Swing window, which holds three tabs (search/transfer, local, sharing)
 * over one shared database and one stable-storage folder. main picks that folder from preferences,
 * from a ".SCISHARE" folder under the user's home, or from a directory chosen with "-load", sets
 * up logging, and then constructs the frame. The constructor loads saved state, asks for or sets
 * the security device password, and loads the authorization state, the user identity and the SSL
 * context; it can also connect at start-up. Long loads and saves run on worker threads while a
 * NotificationDialog is shown, and the thread disposes that dialog when it finishes. Static fields
 * (panes, storage root, title text, isClosing) are shared by the constructor, the menu handlers,
 * the window listener and the shutdown hook that main adds.
 */
package gov.rallaren.dsd.scishare.gui;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.PseudoUser;
import gov.rallaren.dsd.auth.UserInfo;
import gov.rallaren.dsd.auth.mngmt.CAInfoManager;
import gov.rallaren.dsd.auth.mngmt.GroupManager;
import gov.rallaren.dsd.auth.mngmt.PasswordManager;
import gov.rallaren.dsd.auth.mngmt.PolicyManager;
import gov.rallaren.dsd.auth.mngmt.UntrustedUsers;
import gov.rallaren.dsd.auth.mngmt.UserIdentityManager;
import gov.rallaren.dsd.auth.ssl.SSLAuthUtil;
import gov.rallaren.dsd.auth.util.LDAPUtil;
import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.services.http.SSLUtil;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.help.Help;
import gov.rallaren.dsd.scishare.gui.local.LocalPane;
import gov.rallaren.dsd.scishare.gui.preferences.PrefsFrame;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.NotificationDialog;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.impl.UserIDMng;
import gov.rallaren.dsd.scishare.util.Converter;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The main GUI for Scishare. This is the class that creates a frame and sets
 * its components.
 */
public class ScishareGUI extends JFrame 
    implements
        ActionListener, 
        MenuListener,
        Observer,
        ScishareConstants 
{
    /**
     * Static so that the anonymous focus listener, the menu handlers and saveAppState all reach
     * the same pane; the constructor assigns it once.
     */
    private static SearchTransferPane searchTransferPane;
    
    private static LocalPane localPane;
    
    private static SharingPane sharingPane;

    /**
     * Absolute path of the folder that holds all saved state. main sets it before the constructor
     * runs, and saveAppState replaces it when the "storage" preference names another location.
     */
    static String stableStorageRoot;
    
    /**
     * Identity text appended to every frame title; updateFrameTitle rebuilds it from the
     * certificate subject or from the stored pseudo user name.
     */
    private static String secMessage = "Connected as PSEUDO USER";
    
    /**
     * Relays preference changes. This frame, the preferences window and the local pane are each
     * registered on it in the constructor, so one change reaches all three.
     */
    private static PrefsObserver prefsObserver = new PrefsObserver();
    
    private static PrefsFrame prefsFrame;

    /**
     * Set to true once the final save on exit has run or begun. The save thread and the shutdown
     * hook both return early when it is set, so state is written once on exit.
     */
    static boolean isClosing = false;

    /**
     * Its items 0 and 1 are Connect and Disconnect. The code toggles them by index, so only one of
     * the two is enabled at a time.
     */
    private JMenu fileMenu;
    
    /**
     * Counts log-option notifications so that only the first one is skipped in update.
     */
    private int sciLogCounter = 0;
    
    /**
     * Set by update when a ServerService notification arrives. It is read right after a connect to
     * roll that connect back, and then cleared.
     */
    private boolean error = false;
    
    /**
     * Constructs a <code>ScishareGUI</code> object which creates the frame
     * and sets its components.
     */
    public ScishareGUI() {
    
        // This frame, the preferences window and, further down, the local pane observe the same
        // PrefsObserver.
        prefsObserver.addObserver(this);
        prefsFrame = new PrefsFrame(prefsObserver);
        prefsObserver.addObserver(prefsFrame);
            
        // set some system properties
        System.getProperties().setProperty("AUTH_BASE", stableStorageRoot);
        // AUTH_BASE points the authorization code at the storage root, and saveAppState reads it
        // back to find the old root after the root moves. Both properties are set before any
        // authorization manager is requested below.
        System.getProperties().setProperty("AUTHORIZATION_MANAGER_CLASS_NAME",
                "gov.rallaren.dsd.auth.akenti.AkentiAuthorizationManager"
        );
        
        // Set up the GUI.
        setTitle("Scishare - Disconnected");
        setSize(900, 700);
        setLocation(100, 100);

        ImageIcon icon = new ImageIcon("doc" + File.separator + "images"
                + File.separator + "lbl_logo.gif");

        setIconImage(icon.getImage());
        
        JMenuBar mbar = new JMenuBar();
        setJMenuBar(mbar);

        // Connect/disconnect menu
        this.fileMenu = new JMenu("File");
        fileMenu.addMenuListener(this);
        // Each item's action command is its label, and actionPerformed matches on it. Connect and
        // Disconnect must stay the first two entries because they are toggled through getItem(0)
        // and getItem(1).
        mbar.add(
                GuiUtil.makeMenu(
                        this.fileMenu,
                        new Object[]{
                                "Connect", 
                                "Disconnect", 
                                null, 
                                null, 
                                "Save", 
                                null, 
                                "Exit"}, 
                        this));

        // Preferences
        JMenuItem jmItem = new JMenuItem("Preferences");
        // The Edit menu holds one Preferences item, which opens the shared prefsFrame.
        mbar.add(GuiUtil.makeMenu("Edit", new Object[]{jmItem}, this));

        // Security menu
        mbar.add(
                GuiUtil.makeMenu(
                        "Security",
                        new Object[] {
                                new JMenuItem("User Identity Manager"),
                                new JMenuItem("Password Manager"),
                                null,
                                null,
                                new JMenuItem("Manage CAs"),
                                new JMenuItem("Manage Policies"),
                                new JMenuItem("Manage Groups"),
                                null,
                                null,
                                new JMenuItem("Untrusted Users")},
                        this));

        // Help menu
        mbar.add(Box.createHorizontalGlue());
        mbar.add(new Help("Help"));

        JTabbedPane jtp = new JTabbedPane();
        // One database instance is shared by the local pane and the sharing pane.
        RealDatabase realDB = new ScishareDatabase();
        
        try {
            // On a first run the storage root holds no database state, so the IOException is only
            // logged and start-up continues.
            realDB.loadState(stableStorageRoot);
        } catch (IOException ioe) {
            // we shouldn't fail here, since there is no database state to load.
            ScishareLog.debug(this, "couldn't load database: ", 
                    "there is not a previous state for the database", ioe);
        }
        
        localPane = new LocalPane(realDB);
        prefsObserver.addObserver(localPane);
        
        // Filled by the worker thread below from scishare.xml and then read by the sharing and
        // search panes. It stays as constructed when the file is missing.
        final ScishareAppState loadSas = new ScishareAppState();
        
        final NotificationDialog loadDialog = new NotificationDialog(this, "Please wait!", GuiUtil.createDialogComp("Loading data..."));
        
        // load the previously stored application state
	    new Thread() {
            // Reads the saved XML state away from the event thread. The dialog is disposed after
            // the IOException is handled, so the wait below ends whether or not the file existed.
            public void run() {
                try {
                    loadSas.fromStream(new FileInputStream(new File(stableStorageRoot, "scishare.xml")));
                } catch (IOException ioe) {
                    // we shouldn't fail here, since there is no database state to load.
                    ScishareLog.debug(this, "there is not a previous state for scishare in ", stableStorageRoot, ioe);
                }
                loadDialog.dispose();
	        }
	    }.start();
	    
        // The constructor waits here for the load thread. The panes below read loadSas, so they
        // rely on show() returning only after the thread calls dispose().
        loadDialog.show();
        
        sharingPane = new SharingPane(realDB, prefsObserver);
        // Observing the sharing pane is how a failed connect is noticed: update sets error when
        // this pane passes a ServerService.
        sharingPane.addObserver(this);
        
        try {
            sharingPane.loadState(loadSas);
        } catch (IOException ioe) {
            // we shouldn't fail here, since there is no access control state
            // to load.
            ScishareLog.debug(this, "there is not a previous state for scishare in ", stableStorageRoot, ioe);
        } 
        
        searchTransferPane = new SearchTransferPane(prefsObserver);
        
        try {
            // The search pane takes both the storage root and the shared loadSas. A failure is
            // logged as a warning and is not fatal.
            searchTransferPane.loadState(stableStorageRoot, loadSas);
        } catch (IOException ioe) {
            ScishareLog.warn(this, "couldn't load scishare state: ", ioe);
        }

        jtp.addTab("Search/Transfer", searchTransferPane);
        
        // On each focus gain the search pane resets its focus. The first focus loss removes the
        // listener, so this runs only until the tabbed pane first loses focus.
        jtp.addFocusListener(new FocusListener() 
        {
            public void focusGained(FocusEvent e) {
                searchTransferPane.resetFocus();
            }
            
            public void focusLost(FocusEvent e) {
                jtp.removeFocusListener(this);
            }
            
        });

        // if sharing sync is stored in prefences, use it
        String timeout = PreferencesUtilities.getStringPreferences("sharing", "timeoutValue", "0");

        // timeoutValue is stored in seconds and multiplied by 1000 to give milliseconds, so "30"
        // becomes 30000. The default "0" passes 0, and a non-numeric value throws
        // NumberFormatException out of the constructor.
        localPane.activateSync(new Integer(timeout).intValue() * 1000);

        // The tabs appear in the order Search/Transfer, Local, Sharing.
        jtp.addTab("Local", localPane);
        jtp.addTab("Sharing", sharingPane);
        
        addWindowListener( 
                new WindowAdapter() 
                {
                    // Saves first, then marks isClosing. The shutdown hook that System.exit
                    // triggers therefore skips a second save.
                    public void windowClosing(WindowEvent we) {
                        save();
                        isClosing = true;
                        System.exit(0);
                    }
                    
                    public void windowDeiconified(WindowEvent e) {
                        repaint();
                    }
                });

        getContentPane().add(jtp);
        // The frame is shown before the security steps below, so their dialogs have a visible
        // parent.
        show();

        // The provider and LDAP are set up before the conversion, password, authorization and SSL
        // steps that follow.
        Security.addProvider(new BouncyCastleProvider());
        LDAPUtil.init();
            
        // upgrade from 0.9.1 and 0.9.2 to 0.9.3
        if(isOlderVersion()) {
            // This branch runs only when the version file reads 0.9.1 or 0.9.2.
            String msg = "There is an older version of Scishare.\nDo you want to convert to the new version?";
            int result = JOptionPane.showConfirmDialog(this, msg, "WARNING!", JOptionPane.YES_NO_OPTION);
            // YES_NO_OPTION returns YES_OPTION, which has the same value (0) as OK_OPTION, so
            // pressing Yes takes this branch and any other answer takes the else.
            if(result == JOptionPane.OK_OPTION) {
                
                // gather the user name from the user
                JPanel userInfoPane = new JPanel();
                JTextField jtf = new JTextField(20);
                userInfoPane.add(new JLabel("Enter User Name: "));
                userInfoPane.add(jtf);

                Object[] comps = { userInfoPane };
                String userInfo = "User Information";
                Object[] buttons = { "OK" };

                // we need this so we can complete the user Name before we continue
                GuiUtil.createConfDialog(comps, userInfo, buttons);
                // store the user name.
                try {
                    // The entered name goes to SD/USER_INFO_FILE, the same file updateFrameTitle
                    // reads to show PSEUDO[name]. If the SD folder does not exist,
                    // FileOutputStream throws and start-up ends with a RuntimeException.
                    PrintWriter out = new PrintWriter(
                            new FileOutputStream(new File(stableStorageRoot + File.separator + "SD",
                            "USER_INFO_FILE")));
                    out.println(jtf.getText());
                    out.flush();
                    out.close();
                    // The conversion runs only after the name file has been written and closed.
                    Converter.convert(stableStorageRoot);
               } catch (IOException ioe) {
                    ScishareLog.warn(this, "Couldn't convert to the new version: ", ioe);
                    throw new RuntimeException(ioe);
               } catch (AuthorizationException ae) {
                   ScishareLog.warn(this, "Couldn't convert to the new version: ", ae);
                   throw new RuntimeException(ae);
               }
            }
            else {
                // don't convert.
                String message = "Move the stable storage directory (the location where the Scishare state is stored)\n" +
                                  "of the previous Scishare version to somewhere else in order to run the new version.\n" +
                                  "The application will exit!";
                JOptionPane.showMessageDialog(this, message, "WARNING", JOptionPane.WARNING_MESSAGE);
                
                // The shutdown hook is added in main only after this constructor returns, so
                // exiting here writes no state.
                System.exit(0);
            }
        }
        
        // Check to see if this is loading for the first time
        String execTime = PreferencesUtilities.getStringPreferences("Execution Time", "lastExecutionTime", "Application executes for the first time!");

        // The default text comes back when no save has happened yet. saveAppState replaces it with
        // the time of the last save, and setSecurityDevicePassword writes it back when setup
        // fails, so the next start is treated as a first run again.
        if(execTime == null || execTime.equals("Application executes for the first time!")) {
            
            // first check if there is something already here!
            File secDev = new File(stableStorageRoot, "SD");
            // A leftover SD folder means security state already exists. The user either keeps it
            // and enters its password, or resets it by setting a new password.
            if(secDev.exists() && secDev.isDirectory()) {
                int result = JOptionPane.showConfirmDialog(this, "Do you want to reset existing security settings?", "WARNING!", JOptionPane.YES_NO_OPTION);
                // Any answer other than Yes, including closing the dialog, keeps the existing
                // security settings.
                if(result != JOptionPane.OK_OPTION) {
                    // this means the user doesn't want to reset the security settings
                    showUserPasswdDialog();
                }
                else {
                    // this means the user want's to reset the settings
                    setSecurityDevicePassword();
                }
            }
            else {
                setSecurityDevicePassword();
            }
        }
        else {
            // check that the stable storage root and the security device folder exist.
            if(new File(stableStorageRoot).exists() && new File(stableStorageRoot).isDirectory()
                    && new File(stableStorageRoot, "SD").exists() && new File(stableStorageRoot, "SD").isDirectory()) {
                // A later run asks for the existing password only when both the root and its SD
                // folder are directories; otherwise a new password is set, as on a first run.
                showUserPasswdDialog();
            }
            else {
                setSecurityDevicePassword();
            }
        }

        // mngr stays null only if getInstance throws, and then the RuntimeException below ends the
        // constructor, so mngr is non-null by the P12 check further down.
        AuthorizationManager mngr = null;
        try {
            mngr = AuthorizationManager.getInstance();
            // The authorization state is loaded first and the resource map second. The map is then
            // registered as a listener, so later authorization changes reach it.
            mngr.load();
            
            // load an initialize the resource mapper
            ScishareResourceMap resMap = ScishareResourceMap.getInstance();
            resMap.load();
            
            // add the resource map as a listener to the authorization manager.
            mngr.addAuthorizationListener(resMap);
            
        } catch (AuthorizationException ioe) {
            // Failing to load the authorization state is fatal: the RuntimeException leaves the
            // constructor and then main.
            ScishareLog.warn(this, "Couldn't load from previous state ", ioe);
            throw new RuntimeException(ioe.getMessage());
        }
        
        // if the SD is deleted, then delete the ACI
        final String p12Dir = stableStorageRoot + File.separator + "SD" + File.separator + "P12";
        // Without SD/P12 the stored user infos no longer match the key store, so they are cleared.
        if(!new File(p12Dir).exists() && mngr != null) {
            // delete the ACI
            mngr.getUserInfos().clearAll();
            // TODO other mngrs as well (policy, group, etc).
        }
        
        final NotificationDialog loadUIDialog = new NotificationDialog(this, "Please wait!", GuiUtil.createDialogComp("Loading User Identity..."));
	    new Thread() {
	        // Initialises the pseudo user first, then restores the identity saved in preferences
	        // (default PSEUDO USER). It publishes that identity as the USER IDENTITY system
	        // property, which saveAppState writes back to preferences.
	        public void run() {
	    		try {
	    		    PseudoUser.getInstance().init();
	                
                    String userIdentity = PreferencesUtilities.getStringPreferences("USER", "USER IDENTITY", "PSEUDO USER");
                    
	    		    // setClassProperty is called before UserIdentityManager.getInstance, and the
	    		    // cast expects the returned instance to be a UserIDMng.
	    		    UserIDMng.setClassProperty();
	    		    UserIDMng uid = (UserIDMng) UserIdentityManager.getInstance();
	    		    uid.setUserIdentity(userIdentity);
	    		    uid.loadUserIdentity();
	                
	    		    System.setProperty("USER IDENTITY", userIdentity);
	    		} catch(IOException e) {
	    		    ScishareLog.warn(this, "Couldn't init user identity: ", e.getMessage(), e);
	    		    // These exceptions are thrown on the worker thread, so they end only that
	    		    // thread. The finally block still disposes the dialog, and the constructor
	    		    // goes on.
	    		    throw new RuntimeException(e.getMessage());
	    		} catch(GeneralSecurityException gse) {
                    ScishareLog.warn(this, "Couldn't init user identity: ", gse.getMessage(), gse);
                    throw new RuntimeException(gse.getMessage());
	    		} finally {
                    loadUIDialog.dispose();
	    		}
	    		
	        }
	    }.start();
	    
        // Waits for the identity thread, so the SSL context below is built after the identity has
        // been loaded.
        loadUIDialog.show();
        
        // setup the SSL context now.
        try {
            // The SSL context is installed as the default once the password, authorization state
            // and identity are ready. A failure here ends start-up with a RuntimeException.
            SSLUtil.setDefaultSSLContext(SSLAuthUtil.getSSLContext());
        } catch(GeneralSecurityException gse) {
            ScishareLog.warn(this, "Couldn't set SSLContext: ", gse);
            throw new RuntimeException(gse.getMessage());
        } catch (IOException ioe) {
            ScishareLog.warn(this, "Couldn't set SSLContext: ", ioe);
            throw new RuntimeException(ioe.getMessage());
        }

        // Sets secMessage before the titles below use it.
        updateFrameTitle();
        
        // see if sharing connection should be established
        boolean connectOnStartUp = PreferencesUtilities.getBooleanPreferences("sharing", "connectOnStartUp", false);
        if (connectOnStartUp) {
            // connect to the sharing service and start the search/transfer service
            try {
                // error is checked only after connect returns. update sets it when the sharing
                // pane passes a ServerService, so this relies on that notification arriving during
                // connect; a rollback stops both services and restores the disconnected menu
                // state.
                sharingPane.connect();
                searchTransferPane.startAgent();
                fileMenu.getItem(0).setEnabled(false);
                fileMenu.getItem(1).setEnabled(true);
                setTitle("Scishare - Connected - User Identity: " + secMessage);
                
                if(error) {
                    sharingPane.disconnect();
                    searchTransferPane.stopAgent();
                    setTitle("Scishare - Disconnected - User Identity: " + secMessage);
                    fileMenu.getItem(0).setEnabled(true);
                    fileMenu.getItem(1).setEnabled(false);
                    
                    error = false;
                }
            } catch (IOException ioe) {
                ScishareLog.warn(this, "Couldn't start services: ", ioe);
                // Returning here skips writing the version file below.
                return;
            }
            
        } else { 
            // disable the disconnect menu
            fileMenu.getItem(1).setEnabled(false);
            // Connect keeps the enabled state it was created with, so after the line above only
            // Connect is usable.
            setTitle("Scishare - Disconnected - User Identity: " + secMessage);
        }
        
        // set the current version on the stable storage root so we'll recognize it if we upgrade
       try {
           // The version file is rewritten on each start, after any conversion, so isOlderVersion
           // returns false on the next run.
           PrintWriter out = new PrintWriter(
                   new FileOutputStream(
                           new File(new File(stableStorageRoot), "version")));
           out.println("0.9.3");
           out.flush();
           out.close();
      } catch (IOException ioe) {
           ScishareLog.warn(this, "couldn't create version file", ioe);
           throw new RuntimeException(ioe.getMessage());
      }
        
    }
    
    /**
     * Sets a new security device password through PasswordManager. A zero-length password resets
     * the first-run marker and exits, so the next start asks again; a null password does not exit.
     * On an AuthorizationException or IOException the marker is reset but start-up continues.
     */
    private void setSecurityDevicePassword() {
        // first time running the software. Create a SD. Set the password for both the P12 password and the SD password.
        try {
            PasswordManager passwdManager = PasswordManager.getInstance();
            passwdManager.setPassword();
            
            if(passwdManager.getPassword() != null && passwdManager.getPassword().length == 0) {
                PreferencesUtilities.setStringPreferences("Execution Time", "lastExecutionTime", "Application executes for the first time!");
                System.exit(0);
            }
        } catch(AuthorizationException ae) {
            ScishareLog.warn(this, "couldn't store security device password, ", ae);
            // TODO how to be notified that this setting didn't happen.
            PreferencesUtilities.setStringPreferences("Execution Time", "lastExecutionTime", "Application executes for the first time!");
        } catch (IOException ioe) {
            ScishareLog.warn(this, "couldn't store security device password, ", ioe);
            PreferencesUtilities.setStringPreferences("Execution Time", "lastExecutionTime", "Application executes for the first time!");
        }
    }

    /**
     * Asks for the existing password. In the loop, FALSE asks again and null ends the loop as a
     * cancel. An AuthorizationException is only logged, and start-up then continues without the
     * exit check.
     */
    private void showUserPasswdDialog() {
        try {
            PasswordManager passwdManager = PasswordManager.getInstance();
            // The password is asked for until it opens the security device; Cancel, or a missing or
            // empty password, ends the application, because the security device cannot be opened
            // without it.
            Boolean valid = passwdManager.showUserPasswordDialog();
            while(valid != null && !valid.booleanValue()) {
                valid = passwdManager.showUserPasswordDialog();
            }
            if(valid == null || passwdManager.getPassword() == null || passwdManager.getPassword().length < 1) {
                ScishareLog.warn(this, "No security device password. Application will exit.");
                System.exit(0);
            }
        } catch(AuthorizationException ae) {
            ScishareLog.warn(this, "Invalid password.", ae);
        }
    }

    /**
     * Reads the first line of the version file in the storage root. Only 0.9.1 or 0.9.2 count as
     * older, so a missing or empty file, 0.9.3 or any other text gives false. A read error is
     * rethrown as a RuntimeException.
     */
    private boolean isOlderVersion() {
        File versionFile = new File(stableStorageRoot, "version");

        // make sure it's an older version!
        if(versionFile.exists() && versionFile.length() > 0) {
            String version = null;
            try {
                BufferedReader in = new BufferedReader(new FileReader(versionFile));
                version = in.readLine();
                in.close();
            } catch (IOException ioe) {
                throw new RuntimeException(ioe.getMessage(), ioe);
            }

            // upgrading from 0.9.1 or 0.9.2 to 0.9.3?
            return (version != null && (version.equals("0.9.1") || version.equals("0.9.2")));
        }
        
        return false;
    }

    /**
     * Updates state of the scishareGUI
     * 
     * @param obs
     *            the observable
     * @param obj
     *            the object that has changed
     */
    public void update(Observable obs, Object obj) {
        // Only PrefsHandler and ServerService notifications are handled; any other object is
        // ignored.
        if (obj instanceof PrefsHandler) {
            PrefsHandler prefsHandler = (PrefsHandler) obj;
            
            // did the user change the log's options?
            String logOpt = (String) prefsHandler.getPrefsValue("logOpt");

            if (logOpt != null) {
                String level = (String) prefsHandler.getPrefsValue("logLevel");
                if(sciLogCounter == 0) {
                    // the first notification is ignored
                    sciLogCounter++;
                    // This return also skips the storage-root check below for that first
                    // notification.
                    return;
                } else {
                    // The level is passed through as the text stored by the preferences handler.
                    ScishareLog.setupLogging(stableStorageRoot, logOpt, level, "");
                }
            }
            
            // did the user change the stable storage directory?
            String stableStorage = (String) prefsHandler.getPrefsValue("stableStorageRoot");
            
            if(stableStorage != null) {
                // the user changed the stable storage directory, so setup the log
                logOpt = PreferencesUtilities.getStringPreferences("logging", "logOpt", "");
                int logLevel = PreferencesUtilities.getIntPreferences("logging", "logLevel", 0);
                // A changed storage root redirects logging at once, using the saved log options.
                // The level is read as an int (default 0) and passed as text, so 2 becomes "2".
                ScishareLog.setupLogging(stableStorage, logOpt, Integer.toString(logLevel), "");
            }
        } else if (obj instanceof ServerService) {
            // if we're here, we have an error with the starting ServerService
            error = true;
        }
    }

    /**
     * Required by MenuListener. The File menu is registered with this frame, but no menu event
     * does anything.
     */
    public void menuSelected(MenuEvent event) {
    }

    public void menuDeselected(MenuEvent event) {
    }

    public void menuCanceled(MenuEvent event) {
    }

    /**
     * Listens for action links
     * 
     * @param event
     *            the event
     */
    public void actionPerformed(ActionEvent event) {

        // The checks are separate if statements on the item label. Connect and Reconnect share one
        // path.
        String actionName = event.getActionCommand();
        
        if (actionName.equals("Connect") || actionName.equals("Reconnect")) {
            // connect to the sharing service and start the search/transfer service
            try {
                // Same connect-then-check order as in the constructor. A ServerService failure
                // reported during connect undoes the connect and restores the disconnected state.
                sharingPane.connect();
                searchTransferPane.startAgent();
                setTitle("Scishare - Connected - User Identity: " + secMessage);
                fileMenu.getItem(0).setEnabled(false);
                fileMenu.getItem(1).setEnabled(true);
                
                if(error) {
                    sharingPane.disconnect();
                    searchTransferPane.stopAgent();
                    setTitle("Scishare - Disconnected - User Identity: " + secMessage);
                    fileMenu.getItem(0).setEnabled(true);
                    fileMenu.getItem(1).setEnabled(false);
                    error = false;
                }
            } catch (IOException ioe) {
                // eventually need to display this to the user
                ScishareLog.warn(this, "Couldn't start services: ", ioe);
            }
        }
        
        if (actionName.equals("Disconnect")) {
            // disconnect from the sharing service and stop the search/transfer service
            try {
                sharingPane.disconnect();
                searchTransferPane.stopAgent();
                setTitle("Scishare - Disconnected - User Identity: " + secMessage);
                fileMenu.getItem(0).setEnabled(true);
                fileMenu.getItem(1).setEnabled(false);
                // error is cleared on disconnect so that an old failure does not undo the next
                // connect.
                error = false;
            } catch (IOException ioe) {
                // eventually need to display this to the user
                ScishareLog.warn(this, "Couldn't stop services: ", ioe);
            }
        }
        
        if (actionName.equals("Preferences")) {
            // The same preferences window is reused each time; it was created and registered as an
            // observer in the constructor.
            prefsFrame.show();
        }
        
        if (actionName.equals("Manage CAs")) {
            CAInfoManager caManager = CAInfoManager.getInstance();

            try {
                caManager.manage();
                caManager.getCAInfos();
            } catch (AuthorizationException e) {
                ScishareLog.warn(this, "couldn't open CA manager: ", null, e);
                // A failure of any manager is logged and shown as a warning, and the application
                // keeps running.
                JOptionPane.showMessageDialog(this, "couldn't open CA manager: " + e.getMessage(), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
        
        if (actionName.equals("Manage Policies")) {
            PolicyManager polManager = PolicyManager.getInstance();
            try {
                polManager.manage();
            } catch (AuthorizationException e) {
                ScishareLog.warn(this, "couldn't open policy manager: ", "", e);
                JOptionPane.showMessageDialog(this, "couldn't open Policy manager: " + e.getMessage(), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }

        }
        
        if (actionName.equals("Manage Groups")) {
            GroupManager groupManager = GroupManager.getInstance();
            
            try {
                groupManager.manage();
            } catch (AuthorizationException e) {
                ScishareLog.warn(this, "couldn't open group manager: ", e);
                JOptionPane.showMessageDialog(this, "couldn't open group manager: " + e.getMessage(), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
        
        if (actionName.equals("User Identity Manager")) {
            try {
                UserIdentityManager.getInstance().manageUserIdentity();

                // After a change of identity the title text is rebuilt, and the connected or
                // disconnected part is taken from the sharing pane's current state.
                updateFrameTitle();
                
                // the title shows whether we're connected to the server.
                if(sharingPane.isConnected()) {
                    setTitle("Scishare - Connected - User Identity: " + secMessage);
                }
                else {
                    setTitle("Scishare - Disconnected - User Identity: " + secMessage);
                }
            } catch(GeneralSecurityException gse) {
                ScishareLog.warn(this, "couldn't use selected user identity: ", gse);
                
                JOptionPane.showMessageDialog(this, "couldn't use selected user identity: " + gse.getMessage(), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
                 
            } catch (Exception e) {
                ScishareLog.warn(this, "couldn't load user info ", e);
                
                JOptionPane.showMessageDialog(this, "couldn't load user info: " + e.getMessage(), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }
            
        }
        
        if (actionName.equals("Password Manager")) {
            try {
                PasswordManager.getInstance().resetPassword();
            } catch (AuthorizationException ae) {
                ScishareLog.warn(this, "couldn't reset new password: ", null, ae);
                JOptionPane.showMessageDialog(this, "couldn't reset new password: " + ae.getMessage(), 
                        "Warning", JOptionPane.WARNING_MESSAGE);
            }
        }
        
        if (actionName.equals("Untrusted Users")) {
            // A new UntrustedUsers window object is created for each request.
            UntrustedUsers untrustedUsers = new UntrustedUsers();
            untrustedUsers.showUntrustedUsers();
        }
        
        if (actionName.equals("Save")) {
            // isClosing is cleared so the save thread does not return early; a plain Save never
            // marks the application as closing.
            isClosing = false;
            save();
        }
        
        if (actionName.equals("Exit")) {
            // Same order as windowClosing: save, mark closing, then exit, so the shutdown hook
            // skips its save.
            save();
            isClosing = true;
            System.exit(0);
        }

    }
    
    /**
     * Package-private and final. It skips the save when isClosing is already true, for example
     * once an exit has started. Errors are logged and shown in a dialog whose parent is a new
     * JFrame, not this frame.
     */
    final void save() {
        JPanel panel = createDialogComp("Saving data...");
        final NotificationDialog dialog = new NotificationDialog(this, "Please wait!", panel);

        // store the application state in the background
        new Thread() {
            // The save runs on a worker thread while the modal dialog below blocks the caller.
            // dispose() is called once saveAppState ends, normally or not, and that releases
            // show().
            public void run() {
                try {
                    // do we need to do another save.
                    if(isClosing) return;
                    
                    saveAppState();
                } catch (Exception ioe) {
                    ScishareLog.error(this, "couldn't store the data: ", "", ioe);
                    JOptionPane.showMessageDialog(new JFrame(), "Cannot store the data!", "Error", JOptionPane.ERROR_MESSAGE);
                } finally {
                    dialog.dispose();
                }
            }
        }.start();

        dialog.show();
    }
    
    /**
     * The message label fills the centre, and a blank label in the WEST slot acts as left padding.
     */
    private JPanel createDialogComp(String message) {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel("               "), BorderLayout.WEST);
        JLabel label = new JLabel(message);
        panel.add(label);
        return panel;
    }
    
    /**
     * Re-reads the storage preference and saves the search, sharing and local panes, the
     * authorization manager and the resource map, in that order. When AUTH_BASE differs from the
     * root, it moves each state folder from the old root to the new one. Finally it writes
     * scishare.xml and records the save time and the user identity in preferences. sas starts
     * empty and is filled only by the two panes before toStream.
     */
    final void saveAppState() throws IOException, AuthorizationException {
        
        ScishareAppState sas = new ScishareAppState();
        
        // check if there's another location for stable storage.
        String root = PreferencesUtilities.getStringPreferences("stableStorageRoot", "storage", "");

        // Node "stableStorageRoot" and key "storage" are the same pair that main reads and writes.
        if(root != null && root.length() > 0) {
            // we have a stable storage location different from the default location.
            stableStorageRoot = root;
        }
        
        // make sure this stable storage root exists.
        File storageBase = new File(stableStorageRoot);

        // mkdirs leaves an existing folder as it is, and its result is not checked.
        storageBase.mkdirs();

        // Use the actual storage root just in case the passed in
        // value was relative, or symbolic, or such.
        stableStorageRoot = storageBase.getAbsolutePath();

        // save the state of the search pane into SCI_XML.
        searchTransferPane.saveState(stableStorageRoot, sas);

        // save the state of the sharing tree into SCI_XML.
        sharingPane.saveState(sas);

        // save the state of the local pane.
        localPane.saveState(stableStorageRoot);

        // now store the state of the authorization manager.
        AuthorizationManager.getInstance().save();

        // Save Resource Mapper after everything else.
        ScishareResourceMap.getInstance().save();

        // check to see where AUTH_BASE is! If its different and we're moving the AUTH_BASE folder and DBState to a new location.
        Properties props = System.getProperties();
        // AUTH_BASE is set only in the constructor and is not updated here, so it gives the root
        // that was in use at start-up.
        String oldRoot = props.getProperty("AUTH_BASE");

        // This is built before the null check, so a null oldRoot yields the path
        // "null/AUTH_STATE"; that File is used only inside the guarded block.
        File oldAuthBaseFile = new File(oldRoot + File.separator
                + "AUTH_STATE");
        // For example, with a root that moves from /a/old to /b/new, each folder is first renamed
        // in one step. Only when renameTo returns false are its files copied one by one into a
        // folder made under /b/new.
        if (oldRoot != null && !oldRoot.equals(stableStorageRoot)) {
            String newAuthBase = stableStorageRoot + File.separator
                    + "AUTH_STATE";
            // On this fallback, listFiles runs before the target folder is made, and f is null
            // when the old folder is missing.
            if (!oldAuthBaseFile.renameTo(new File(newAuthBase))) {
                // now move all the files in the old AUTH_BASE to the new location.
                File f[] = oldAuthBaseFile.listFiles();

                // When mkdir fails because the folder exists, the files are still copied into it
                // after the warning, and files with the same name are overwritten.
                try {
                    // create the directory.
                    if (!new File(newAuthBase).mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "AUTH_STATE already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "AUTH_STATE already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            // copyFile opens each entry as a file, so a subfolder here makes
                            // FileInputStream throw, which ends the loop in the catch below.
                            copyFile(f[i], new File(newAuthBase, f[i].getName()));
                        }
                    }

                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move AUTH_STATE to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move AUTH_STATE folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            // Unlike the other folders, SD files are deleted after copying. Its P12 subfolder is
            // copied one level deep into the new SD/P12.
            if (!new File(oldRoot, "SD").renameTo(new File(stableStorageRoot, "SD"))) {
                // now move all the files in the old SD to the new location.
                File f[] = new File(oldRoot, "SD").listFiles();

                try {
                    // create the directory.
                    if (!new File(stableStorageRoot, "SD").mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "SD already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "SD already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    for (int i = 0; f != null && i < f.length; i++) {
                        if(f[i].isDirectory() && f[i].getName().equals("P12")) {
                            // move all of the files from here.
                            File p12Dir = new File(stableStorageRoot + File.separator + "SD", "P12");
                            p12Dir.mkdirs();
                            
                            File p12Files[] = f[i].listFiles();
                            
                            for(int y=0; y<p12Files.length; y++) {
                                copyFile(p12Files[y], new File(p12Dir, p12Files[y].getName()));
                                p12Files[y].delete();
                            }
                            
                        }
                        else {
                            copyFile(f[i], new File(stableStorageRoot + File.separator + "SD", f[i].getName()));
                            f[i].delete();
                        }
                    }
                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move SD to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move SD folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            // X509, ATTRIBUTES, USECONDS, ROOT and items follow the same pattern as AUTH_STATE:
            // files are copied without deleting, and the old folders are removed by deleteFile
            // further down.
            if (!new File(oldRoot, "X509").renameTo(new File(stableStorageRoot, "X509"))) {
                // now move all the files in the old CERT_BASE to the new location.
                File f[] = new File(oldRoot, "X509").listFiles();

                try {
                    // create the directory.
                    if (!new File(stableStorageRoot, "X509").mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "X509 already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "X509 already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            copyFile(f[i], new File(stableStorageRoot + File.separator + "X509", f[i].getName()));
                        }
                    }
                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move X509 to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move X509 folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            if (!new File(oldRoot, "ATTRIBUTES").renameTo(new File(stableStorageRoot, "ATTRIBUTES"))) {
                // now move all the files in the old ATTR_BASIS to the new location.
                File f[] = new File(oldRoot, "ATTRIBUTES").listFiles();

                try {
                    // create the directory.
                    if (!new File(stableStorageRoot, "ATTRIBUTES").mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "ATTRIBUTES already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "ATTRIBUTES already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            copyFile(f[i], new File(stableStorageRoot + File.separator + "ATTRIBUTES", f[i].getName()));
                        }
                    }
                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move ATTRIBUTES to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move ATTRIBUTES folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            if (!new File(oldRoot, "USECONDS").renameTo(new File(stableStorageRoot, "USECONDS"))) {
                // now move all the files in the old USE_CONDITIONS to the new location.
                File f[] = new File(oldRoot, "USECONDS").listFiles();

                try {
                    // create the directory.
                    if (!new File(stableStorageRoot, "USECONDS").mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "USECONDS already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "USECONDS already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            copyFile(f[i], new File(stableStorageRoot + File.separator + "USECONDS", f[i].getName()));
                        }
                    }
                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move USECONDS to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move USECONDS folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            // move the files from the ROOT folder.
            if (!new File(oldRoot, "ROOT").renameTo(new File(stableStorageRoot, "ROOT"))) {
                File f[] = new File(oldRoot, "ROOT").listFiles();

                try {
                    // create the directory.
                    if (!new File(stableStorageRoot, "ROOT").mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "ROOT already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "ROOT already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            copyFile(f[i], new File(stableStorageRoot + File.separator + "ROOT", f[i].getName()));
                        }
                    }
                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move ROOT to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move ROOT folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            if (!new File(oldRoot, "items").renameTo(new File(stableStorageRoot, "items"))) {
                // now move all the files in the old items to the new location.
                File f[] = new File(oldRoot, "items").listFiles();

                try {
                    // create the directory.
                    if (!new File(stableStorageRoot, "items").mkdir()) {
                        // this file already exists, so don't create everything on top of
                        // this.
                        ScishareLog.warn(this, "items already exists in ",
                                stableStorageRoot);
                        JOptionPane.showMessageDialog(this, "items already exists in "
                                + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                    }

                    if (f != null) {
                        for (int i = 0; i < f.length; i++) {
                            copyFile(f[i], new File(stableStorageRoot + File.separator + "items", f[i].getName()));
                        }
                    }
                } catch (IOException e) {
                    ScishareLog.warn(this, "couldn't move items to ",
                            stableStorageRoot, e);
                    JOptionPane.showMessageDialog(this, "couldn't move items folder to "
                            + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                }
            }

            // move over the rest of the files and delete the old folders.
            try {
                // VERSION file.
                File versionFile = new File(oldRoot, "version");
                // The version, sciConf and scishare files are each copied only if present, and
                // deleted from the old root after the copy.
                if(versionFile.exists()) {
                    copyFile(versionFile, new File(stableStorageRoot, "version"));                
                    versionFile.delete();
                }

                // sciConf file
                File sciConfFile = new File(oldRoot, "sciConf");
                if(sciConfFile.exists()) {
                    copyFile(sciConfFile, new File(stableStorageRoot, "sciConf"));                
                    sciConfFile.delete();
                }

                // log file
                File logFile = new File(oldRoot, "scishare");
                if(logFile.exists()) {
                    copyFile(logFile, new File(stableStorageRoot, "scishare"));                
                    logFile.delete();
                }

                // deleteFile removes at most two levels below each folder. SCIDB and scishare.xml
                // are deleted from the old root without being copied here.
                deleteFile(oldAuthBaseFile);
                deleteFile(new File(oldRoot, "SD"));
                deleteFile(new File(oldRoot, "X509"));
                deleteFile(new File(oldRoot, "USECONDS"));
                deleteFile(new File(oldRoot, "ATTRIBUTES"));
                deleteFile(new File(oldRoot, "ROOT"));
                deleteFile(new File(oldRoot, "items"));
                deleteFile(new File(oldRoot, "SCIDB"));
                // now delete the database state file
                new File(oldRoot, "scishare.xml").delete();
            } catch(IOException e) {
                ScishareLog.warn(this, "couldn't move to ",
                        stableStorageRoot, e);
                JOptionPane.showMessageDialog(this, "couldn't move to "
                        + stableStorageRoot, "WARNING", JOptionPane.WARNING_MESSAGE);
                
            }
        }
        
        File sciStateFile = new File(stableStorageRoot, "scishare.xml");

        // An existing file is overwritten by the stream. A missing file is created first, and if
        // creating it fails the save stops with an IOException before the preferences are touched.
        if (!sciStateFile.exists()) {
            if (!sciStateFile.createNewFile()) {
                ScishareLog.warn(this, "couldn't save the state of scishare in ",
                        stableStorageRoot);
                throw new IOException("couldn't save the state of scishare!");
            }
        }

        sas.toStream(new FileOutputStream(sciStateFile));
        GregorianCalendar calendar = new GregorianCalendar();
        Date date = calendar.getTime();

        // Recording the time replaces the first-run marker, so the next start takes the
        // password-entry path.
        PreferencesUtilities.setStringPreferences("Execution Time", "lastExecutionTime", date.toString());
        // Falls back to PSEUDO USER when the identity thread never set the property.
        PreferencesUtilities.setStringPreferences("USER", "USER IDENTITY", System.getProperty("USER IDENTITY", "PSEUDO USER"));

        ScishareLog.debug(this, "stored the application state...");
    }
    
    /**
     * With a certificate user, the text is the first "/"-separated part of the subject DN with its
     * first three characters dropped, so "/CN=Data Node/O=Lab" gives "Data Node". Otherwise it is
     * PSEUDO USER, or PSEUDO[name] from SD/USER_INFO_FILE; an empty file leaves secMessage null.
     */
    private void updateFrameTitle() {
        if (UserInfo.getInstance() != null) {
            UserInfo ui = UserInfo.getInstance();
            String dnName = ui.getSubjectDN();
            StringTokenizer st = new StringTokenizer(dnName, "/");
            String name = st.nextToken();
            secMessage = name.substring(3);
        } else {
            secMessage = "PSEUDO USER";
            
            File userInfoFile = new File(stableStorageRoot + File.separator + "SD", "USER_INFO_FILE");
            
            if(userInfoFile.exists()) {
                try {
                    FileReader reader = new FileReader(userInfoFile);
                    BufferedReader in = new BufferedReader(reader);

                    if((secMessage = in.readLine()) != null) {
                        secMessage = "PSEUDO[" + secMessage + "]";
                    }

                    reader.close();
                    in.close();     
                } catch(IOException ioe) {
                    throw new RuntimeException(ioe.getMessage(), ioe);
                }
            }
        }
    }
    
    /**
     * Copies in 1024-byte chunks and overwrites an existing target. The source stays in place;
     * deleting it is up to the caller.
     */
    private void copyFile(File in, File out) throws IOException {
        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        int i = 0;
        while ((i = fis.read(buf)) != -1) {
            fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
    }

    /**
     * Deletes a directory together with its files and the files of its
     * direct subdirectories.
     * @param f
     */
    private void deleteFile(File f) {
        if (f.isDirectory()) {
           File[] files = f.listFiles();
           for (int i = 0; i < files.length; i++) {
               if (files[i].isDirectory()) {
                   File[] files1 = files[i].listFiles();
                   // File.delete removes only files and empty folders and returns false otherwise;
                   // that result is ignored here.
                   for (int j = 0; j < files1.length; j++)
                       files1[j].delete();
               }
               files[i].delete();
           }
           f.delete();
       }
    }

    /**
     * The security steps of the start-up above that the single-pane windows (SearchGUI,
     * DatashareGUI, MetashareGUI) take too, over the state in AUTH_BASE (the working folder by
     * default): the password, the authorization state and resource map, the pseudo user, and the
     * SSL context their HTTPS services and replies use.
     */
    static void setUpSecurity(Object caller) {
        // Same order as the constructor: provider, password, authorization state, resource map as
        // listener, pseudo user, SSL context. Unlike showUserPasswdDialog, it exits only on
        // cancel. Any exception becomes a RuntimeException for the caller.
        Security.addProvider(new BouncyCastleProvider());
        try {
            Boolean valid = PasswordManager.getInstance().showUserPasswordDialog();
            while(valid != null && !valid.booleanValue()) valid = PasswordManager.getInstance().showUserPasswordDialog();
            if(valid == null) System.exit(0);
            AuthorizationManager.getInstance().load();
            ScishareResourceMap.getInstance().load();
            AuthorizationManager.getInstance().addAuthorizationListener(ScishareResourceMap.getInstance());
            PseudoUser.getInstance().init();
            SSLUtil.setDefaultSSLContext(SSLAuthUtil.getSSLContext());
        } catch(Exception e) {
            ScishareLog.warn(caller, "Couldn't set up security: ", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Chooses the storage root, sets up logging and the look and feel, and checks the arguments.
     * It then builds the frame and adds a shutdown hook that saves state unless isClosing is set.
     * The accepted command lines are exactly "rsgc.jar" or "rsgc.jar -load".
     */
    public static void main(String[] args) {
        // first check if the stable storage root has been changed.
        stableStorageRoot = (new File(System.getProperty("user.home"))).getAbsolutePath();

        // An empty preference means the default root, the .SCISHARE folder under user.home, for
        // example /home/u/.SCISHARE.
        String root = PreferencesUtilities.getStringPreferences("stableStorageRoot", "storage", "");

        if(root != null && root.length() > 0) {
            // we have a stable storage location different from the default location.
            stableStorageRoot = root;
        }
        else {
            stableStorageRoot = stableStorageRoot + File.separator + ".SCISHARE";
        }

        // make sure the stable storage root exists.
        File storageBase = new File(stableStorageRoot);
        
        storageBase.mkdirs();

        // Use the actual storage root just in case the passed in
        // value was relative, or symbolic, or such.
        stableStorageRoot = storageBase.getAbsolutePath();

        // Logging is set up before anything else logs, and it is set up again below if -load picks
        // another root.
        ScishareLog.setupLogging(stableStorageRoot, PreferencesUtilities.getStringPreferences("logging", "logOpt", ""),
                PreferencesUtilities.getStringPreferences("logging", "logLevel", ""), "");

        String osName = GuiUtil.getOSName();

        // On SunOS the default look and feel is kept.
        if (!osName.equals("SunOS")) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                // ownClass is looked up once and then reused as the logging source in main.
                ScishareLog.debug(ownClass == null ? (ownClass = classForName("gov.rallaren.dsd.scishare.gui.ScishareGUI")) : ownClass, "couldn't set look and feel: ", e.getMessage(), e);
            }
        }
        
        // No arguments or more than two are rejected, and so is a first argument other than
        // rsgc.jar or a second other than -load.
        if (args == null || args.length == 0 || args.length > 2) {
            ScishareLog.error(ownClass == null ? (ownClass = classForName("gov.rallaren.dsd.scishare.gui.ScishareGUI")) : ownClass, 
            "missing arguments: rsgc.jar");
            return;
        } else if (!args[0].equals("rsgc.jar")) {
            ScishareLog.error(ownClass == null ? (ownClass = classForName("gov.rallaren.dsd.scishare.gui.ScishareGUI")) : ownClass, 
            "Wrong argument. It should be -- rsgc.jar");
            return;
        } else if (args.length == 2 && !args[1].equals("-load")) {
            ScishareLog.error(ownClass == null ? (ownClass = classForName("gov.rallaren.dsd.scishare.gui.ScishareGUI")) : ownClass, 
            "Wrong argument. It should be -- -load");
            return;
        }

        // Runs only after the argument checks pass, so a bad command line starts nothing.
        ScishareUtil.startInterGroupNode();
            
            if(args.length == 2) {
                
                // let the user choose the stable storage directory.
               JFileChooser jfc = new JFileChooser(stableStorageRoot);
               jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
               // The dialog's return value is not checked. When getSelectedFile gives null the
               // root stays as it is; otherwise the choice is saved in preferences, so later
               // starts and saveAppState use it.
               jfc.showOpenDialog(new JFrame());

               File selectedDir = jfc.getSelectedFile();
                
                if(selectedDir != null) {
                    // set the new roor dir
                    stableStorageRoot = selectedDir.getAbsolutePath();
                    PreferencesUtilities.setStringPreferences("stableStorageRoot", "storage", stableStorageRoot);
                }
                
                ScishareLog.setupLogging(stableStorageRoot, PreferencesUtilities.getStringPreferences("logging", "logOpt", ""),
                        PreferencesUtilities.getStringPreferences("logging", "logLevel", ""), "");
            }

            
            // The constructor blocks through its load, password and identity dialogs before the
            // hook below is added.
            final ScishareGUI scishare = new ScishareGUI();
            
            try {
	            // The hook runs on any JVM exit after this point, including System.exit from the
	            // menu or the window. It saves only while isClosing is still false, for example
	            // when the process is stopped from outside.
	            Runtime.getRuntime().addShutdownHook(
	            	new Thread() {
	                   public void run() {
	                   		 try {
	                   		 	if(isClosing) return;
	                   		 	
	                   		 	isClosing = true;
	                   		 	
	                   		 	scishare.saveAppState();
	                         } catch (Exception e) {
	                             ScishareLog.error(scishare, "couldn't store the data: ", e);
	                             JOptionPane.showMessageDialog(new JFrame(), "Cannot store the data!", "Error", JOptionPane.ERROR_MESSAGE);
	                         }
	                   }
	                });
            } catch(Throwable t) {
                // Adding a hook throws once shutdown has begun. Any Throwable here ends the
                // process with status 1.
                ScishareLog.error(scishare, "Unknown error", t.getMessage(), null);
                System.exit(1);
            }
            
    }
    
    // Begin classloader stuff
    private static Class ownClass;

    /**
     * Wraps Class.forName for the logging calls in main, which cache the result in ownClass. A
     * missing class becomes a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
// end classloader stuff
