package gov.rallaren.dsd.scishare.app;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.PseudoUser;
import gov.rallaren.dsd.auth.mngmt.PasswordManager;
import gov.rallaren.dsd.auth.mngmt.UserIdentityManager;
import gov.rallaren.dsd.auth.ssl.SSLAuthUtil;
import gov.rallaren.dsd.auth.util.LDAPUtil;
import gov.rallaren.dsd.discofish.services.http.SSLUtil;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.api.TransferHandle;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.impl.PasswdManager;
import gov.rallaren.dsd.scishare.impl.ScishareDownloadPooling;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.impl.UserIDMng;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DownloadApp implements ScishareConstants {
    // where to read the item description
    private static String itemLocation;
    //where to save it (in our case it is written in the item, but we can choose to pass this as a param)
    private static String saveLocation;
    //whether to display updates
    private static boolean observe = false;

    //for synchronization we wait on lock the Notify occurs when we are done
    private static final Object lock = new Object();
    /**
     * Guarded by lock. It is written by the observer thread and read by main.
     */
    private static boolean done = false;
    //max nr. of transfers allowed
    private static int maxDownloads = Integer.MAX_VALUE;
    //the stable storage (all the files that require persistent storage are stored)
    private static String stableStorageRoot ;
    //the option for logging
    private static String logOpt = "R";
    //the logging level
    private static String logLevel = "ERROR";
    //the file that contains the password
    private static String fileNamePasswd;
    //the file that contains the user identity info
    private static String fileNameUI;
    //the log file
    private static String logFile;


    /**
     * The main app.
     */
    public static void main(String[] args) {
        DownloadApp da = new DownloadApp ();

        // default stable storage is .SCISHARE in the user home
        stableStorageRoot = new StringBuffer(System.getProperty("user.home")).
            append(File.separator).append(".SCISHARE").toString();

        // read the environment variable SCISHARE_HOME
        try {
            // A failed lookup leaves the default root in place. It only counts as an error at the
            // log level, and logging is not yet set up here.
            String scishareHome = AppUtil.getEnvVar("SCISHARE_HOME");
            // if SCISHARE_HOME is set, replace the default stable storage
            if(scishareHome != null)
                stableStorageRoot = scishareHome; 
        } catch( IOException ioe) {
            // empty
        }

        //parse command line
        try {
            parse(args);
        } catch (Throwable e) {
            usage();
        }

        //set up logging
        ScishareLog.setupLogging(stableStorageRoot, logOpt, logLevel, logFile);

        //set the system tag for the AuthorizationManager
        System.getProperties().setProperty("AUTH_BASE", stableStorageRoot);

        // if the password file is not set we cannot start
        if (fileNamePasswd == null) {
            ScishareLog.warn(da, "Cannot start the application. Missing the password.");
            System.out.println("Cannot start the application. Missing the password.");
            // usage() exits, so nothing past this point runs without a password file.
            usage();
        }

        // set the AuthorizationManager class name
        System.getProperties().setProperty("AUTHORIZATION_MANAGER_CLASS_NAME",
                                           "gov.rallaren.dsd.auth.akenti.AkentiAuthorizationManager");


        //add the BouncyCastle provider to the security
        Security.addProvider(new BouncyCastleProvider());
        //initialize the LDAP settings
        LDAPUtil.init();

        //load the password the password is in cleanText (in the file)
        // read the file and call the read method
        System.setProperty("PASSWORD_MANAGER_CLASS_NAME",
                "gov.rallaren.dsd.scishare.impl.PasswdManager");
        try {
            PasswdManager pm = (PasswdManager)PasswordManager.getInstance();
            pm.readPassword(AppUtil.readFromFile(fileNamePasswd));
        } catch(AuthorizationException ae) {
            ScishareLog.error(da, "couldn't load PasswordManager", ae);
            System.out.println("Cannot load Password Manager: " + ae.getMessage());
            System.exit(1);
        } catch(IOException ioe) {
            ScishareLog.error(da, "couldn't read password from file", ioe);
            System.out.println("couldn't read password from file" + ioe.getMessage());
            System.exit(1);
        }

        //load all the settings from the previous state (if it's the case)
        try {
            // A failed load is not fatal; the application goes on with whatever state these
            // managers hold.
            AuthorizationManager.getInstance().load();
            ScishareResourceMap.getInstance().load();
        } catch(AuthorizationException ae) {
            ScishareLog.error(da, "couldn't load from previous state ", ae);
            System.out.println("couldn't load security settings: " + ae.getMessage());
        }

        //call the pseudo user manager init method
        try {
            // Unlike the loads above, a PseudoUser failure stops the application with status 1.
            PseudoUser.getInstance().init();
        } catch(Exception e) {
            ScishareLog.error(da, "couldn't init PseudoUser", e);
            System.out.println("couldn't init PseudoUser: " + e.getMessage());
            System.exit(1);
        }

        //load the user identity if a file was given
        if(fileNameUI != null) {
            // The class property is set before getInstance, whose result is cast to UserIDMng. Any
            // identity load failure only warns and the download still goes ahead.
            UserIDMng.setClassProperty();
            try {
                UserIDMng uid = (UserIDMng) UserIdentityManager.getInstance();
                uid.setUserIdentity(String.valueOf(AppUtil.readFromFile(fileNameUI)));
                uid.loadUserIdentity();
            } catch (IOException ioe) {
                ScishareLog.warn(da, ioe.getMessage(), ioe);
                System.out.println("couldn't load user identity: " + ioe.getMessage());
            } catch (AuthorizationException ae) {
                ScishareLog.warn(da, ae.getMessage(), ae);
                System.out.println("couldn't load user identity: " + ae.getMessage());
            } catch (Exception e) {
                ScishareLog.warn(da, e.getMessage(), e);
                System.out.println("couldn't load user identity: " + e.getMessage());
            }

        }

        // set SSL context 
        try {
            // If the SSL context cannot be built, this only warns and the default context stays as
            // it was.
            SSLUtil.setDefaultSSLContext(SSLAuthUtil.getSSLContext());
        } catch (GeneralSecurityException gse) {
            ScishareLog.warn(da, "Couldn't set SSLContext: ", gse);
        } catch (IOException ioe) {
            ScishareLog.warn(da, "Couldn't set SSLContext: ", ioe);
        }

        //where to set the location of the source
        InputStream in = System.in;
        // If the file cannot be opened, in stays System.in and the item is read from standard
        // input instead.
        if (itemLocation != null) {
            try {
                in = new FileInputStream(itemLocation);
            } catch (IOException ioe) {
                ScishareLog.error(da, ioe.getMessage(), ioe);
            }
        }

        //read the Item from the file
        Item item = new Item();
        try {
            item.fromStream(in);
        } catch (IOException ioe) {
            ScishareLog.error(da, ioe.getMessage(), ioe);
            System.out.println("couldn't read the item: " + ioe.getMessage());
            System.exit(1);
        }

        //set where to download
        if (saveLocation != null) {
            File file = new File(saveLocation);
            // getParent() is null for a bare file name, so the item is then saved relative to the
            // working directory and nothing is created.
            if (file.getParent() != null && !new File(file.getParent()).exists()) {
                new File(file.getParent()).mkdirs();
            }
            item.setResourceName(saveLocation);
        } else {
            // create a downloads inside HOME dir
            String base = System.getProperties().getProperty("user.home");
            // mkdirs is a no-op when the folder exists. Example: an item named data.tar goes to
            // <user.home>/downloads/data.tar.
            File downloads = new File(base, "downloads");
            downloads.mkdirs();
            item.setResourceName(downloads.getAbsolutePath() +
                                 File.separator + item.getItemDescription().getName());
        }

        //create the download object
        Download dl = new ScishareDownloadPooling(maxDownloads);
        // The observer may be called many times. Only FAILED or COMPLETE sets done and wakes main;
        // any other status only logs, and only when -O was given.
        TransferHandle handle = dl.createHandle(item, new HandleObserver() {
            public void update(Handle handle) {
                TransferHandle th = (TransferHandle)handle;
                if (observe) {
                    ScishareLog.info(da, "Downloading ", th.getItem().getResourceName());
                }
                if (th.getTransferStatus().equals(TransferStatus.FAILED)) {
                    ScishareLog.info(new DownloadApp (), "Transfer failed!!!");
                    synchronized(lock) {
                        done = true;
                        lock.notifyAll();
                    }
                } else if (th.getTransferStatus().equals(TransferStatus.COMPLETE)) {
                    ScishareLog.info(da, "Transfer complete.");
                    synchronized(lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            }
        });

        //start the download
        try {
            dl.start(handle);
        } catch(InvalidHandleException ihe) {
            ScishareLog.error(da, ihe.getMessage(), ihe);
            System.out.println("couldn't start the download: " + ihe.getMessage());
            System.exit(1);
        }

        //wait on the object to be  notified
        synchronized(lock) {
            // done is tested under the same lock the observer sets it under, so a completion that
            // fires before main reaches wait() is not lost. The loop also covers spurious wakeups,
            // and after an interrupt it just logs and waits again.
            while (done == false) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    ScishareLog.error(da, ie.getMessage(), ie);
                }
            }
        }
    }

    /**
     * Parse options used by GetOpt.
     *
     * @param args arguments from main.
     *
     * @throws IOException - in case args is not a GetOpt argument
     */
    private static void parse(String[] args) throws IOException {
        //allow only options
        if (args == null || args.length == 0 || !args[0].startsWith("-")) {
            // With no arguments, or a first argument that is not an option, this exits before
            // Getopt runs.
            usage();
        }

        //the getopt that handles the argument parsing
        LongOpt[] longopts = createLongOpt();
        // A colon after a letter means that option takes an argument; only O takes none. An
        // unknown option makes getopt return '?', which falls to default and exits.
        Getopt gOpt = new Getopt("DownloadApp", args, "g:G:i:S:Os:u:l:L:", longopts);
        int c;
        while ((c = gOpt.getopt()) != -1) {
            switch (c) {
                case 'i':
                    itemLocation = gOpt.getOptarg();
                    break;
                case 'S':
                    saveLocation = gOpt.getOptarg();
                    break;
                case 'g':
                    logOpt = gOpt.getOptarg();
                    break;
                case 'O':
                    observe = true;
                    break;
                case 's':
                    fileNamePasswd = gOpt.getOptarg();
                    break;
                case 'l':
                    stableStorageRoot = gOpt.getOptarg();
                    break;
                case 'G':
                    logLevel = gOpt.getOptarg();
                    break;
                case 'L':
                    logFile = gOpt.getOptarg();
                    break;
                case 'u':
                    fileNameUI = gOpt.getOptarg();
                    break;
                default:
                    usage();
            }

        }
    }

    /**
     * Create the list of long options use by GetOpt.
     *
     * @return LongOpt[] list of long options.
     */
    private static LongOpt[] createLongOpt() {
        // The size must match the nine entries below. Each long name maps to the same character as
        // its short option in the switch above.
        LongOpt[] longopts = new LongOpt[9];
        longopts[0] = new LongOpt("in", LongOpt.REQUIRED_ARGUMENT, null, 'i');
        longopts[1] = new LongOpt("save", LongOpt.REQUIRED_ARGUMENT, null, 'S');
        longopts[2] = new LongOpt("observe", LongOpt.NO_ARGUMENT, null, 'O');
        longopts[3] = new LongOpt("logOpt", LongOpt.REQUIRED_ARGUMENT, null, 'g');
        longopts[4] = new LongOpt("logLevel", LongOpt.REQUIRED_ARGUMENT, null, 'G');
        longopts[5] = new LongOpt("passwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
        longopts[6] = new LongOpt("ui", LongOpt.REQUIRED_ARGUMENT, null, 'u');
        longopts[7] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');
        longopts[8] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'L');
        return longopts;
    }

    /**
     * Always ends the JVM with status -1, which a Unix shell reports as 255.
     */
    public static void usage() {
        System.out.println(
            "usage: java DownloadApp [options]\n\n To run Download you must enter: --passwd [-s] fileName\n fileName is the file storing the security device password.\n\n Options:\n" +
            "   --in [-i] inputFile          the file that includes an item element \n" +
            "                                specifies the locations to download from and \n" +
            "                                location to save to (if option is not specified\n                                the item element is read from standard input)\n\n" +
            "   --save [-S] saveFile         the location to save to (if option is not specified\n" +
            "                                it will be stored in downloads folder in the user home\n" +
            "                                directory)\n\n" +
            "   --logFile [-L]               The relative name for the log file. By default is scishare.log\n\n" +
            "   --logOpt [-g] logOption      the value for log option. Enter:\n" +
            "                                stdout -- To print logging info into the console.\n" +
            "                                R -- To print logging info into the file.\n" +
            "                                [any other value] -- will turn logging OFF.\n\n" +
            "   --logLevel [-G] logLevel     a predefined value for logging level. The 4 options are:\n" +
            "                                ERROR\n" +
            "                                WARN_LEVEL\n" +
            "                                INFO_LEVEL\n" +
            "                                DEBUG_LEVEL\n" +
            "   --observe [-O]               turns on printing of state updates of the download to the console\n\n" +
            "   --ui [-u] fileNameUID        load user identity. User identity info is previously stored in a file\n\n" +
            "   --load [-l] stableRoot       the stable storage root where security device and other settings are stored.\n");
        System.exit( -1);
    }
}
