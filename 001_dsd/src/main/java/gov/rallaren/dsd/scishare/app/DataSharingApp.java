/*
 * Starts a data-sharing server from command-line options. main resolves the storage directory and
 * options, sets up logging and system properties, then initialises passwords, authorization state,
 * the pseudo user, optional user identities and the default SSL context, in that order, exiting
 * with status 1 if a required step fails. It then loads the database and local manager from the
 * storage directory and starts a timer that re-syncs them. Finally it chains the request handlers
 * and starts a NetworkHandler described by a single https service entry. Settings live in static
 * fields written by parse and read later by main, createServiceDescription and WatcherFileTask.
 */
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
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.RequestHandle;
import gov.rallaren.dsd.scishare.elements.FileRequest;
import gov.rallaren.dsd.scishare.impl.AkentiRequestHandler;
import gov.rallaren.dsd.scishare.impl.DatabaseRequestHandler;
import gov.rallaren.dsd.scishare.impl.NetworkHandler;
import gov.rallaren.dsd.scishare.impl.PasswdManager;
import gov.rallaren.dsd.scishare.impl.ScishareDataSharing;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;
import gov.rallaren.dsd.scishare.impl.ScishareLocalManager;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.impl.UserIDMng;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.ErrorResult;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Holds the startup settings as static fields; DEFAULT_PORT comes from ScishareConstants.
 */
public class DataSharingApp implements ScishareConstants {
  /**
   * Set by --observe; when true, main attaches a DataSharingHandleObserver that prints request
   * results to out.
   */
  private static boolean observe = false;

  /**
   * Destination for observer output: the --out file, or System.out when that option is absent.
   * parse assigns it and main reads it.
   */
  private static OutputStream out = null;

  /**
   * Defaults to ".SCISHARE" under the user's home. SCISHARE_HOME replaces it first, and --load
   * replaces it after that, because parse runs later in main.
   */
  private static String stableStorageRoot = System.getProperty("user.home")
      + File.separator + ".SCISHARE";

  private static int port = DEFAULT_PORT;

  private static String logOpt = "R";

  private static String logLevel = "ERROR";

  private static String fileNamePasswd = null;

  private static String fileNameUI = null;

  /**
   * Sync period in seconds from --sync; 0 means the database is synced only once, at startup.
   */
  private static long scheduledTime = 0;

  /**
   * Stays null unless --logFile is given, and is passed unchanged to ScishareLog.setupLogging.
   */
  private static String logFile;

  public static void main(String[] args) {
    // A first argument that is not an option makes usage() print help and exit, so nothing below
    // runs.
    if (args.length > 0 && !(args[0].startsWith("-"))) {
      usage();
    }
    // load configuration
    try {
      // If reading SCISHARE_HOME throws an IOException, the error is ignored and the
      // home-directory default stays.
      String scishareHome = AppUtil.getEnvVar("SCISHARE_HOME");
      if (!(scishareHome == null)) {
        stableStorageRoot = scishareHome;
      }
    } catch (IOException ioe) {
      // do nothing
    }

    try {
      // An IOException here can only come from opening the --out file, and it ends the program
      // through usage().
      parse(args);
    } catch (IOException ioe) {
      usage();
    }

    DataSharingApp dsa = new DataSharingApp();
    // Logging is set up only after parse, so the log options, level and file from the command line
    // take effect.
    ScishareLog.setupLogging(stableStorageRoot, logOpt, logLevel, logFile);

    // AUTH_BASE points the authorization code at the same storage directory as the database.
    System.getProperties().setProperty("AUTH_BASE",
        stableStorageRoot);

    // load password
    if (fileNamePasswd == null) {
      // The password file is the one required option; without it usage() exits before any security
      // setup.
      ScishareLog.warn(dsa,
          "Cannot start the application. Missing the password.");
      System.out.println("Cannot start the application. Missing the password.");
      usage();
    }

    // initialize authManager
    System.getProperties()
        .setProperty("AUTHORIZATION_MANAGER_CLASS_NAME",
            "gov.rallaren.dsd.auth.akenti.AkentiAuthorizationManager");

    // Set before PasswordManager.getInstance() is called; the returned instance is then cast to
    // the class this property names.
    System.setProperty("PASSWORD_MANAGER_CLASS_NAME",
        "gov.rallaren.dsd.scishare.impl.PasswdManager");
    try {
      // Loads the password from the --passwd file; a failure to initialise or read exits with
      // status 1.
      PasswdManager pm = (PasswdManager) PasswordManager.getInstance();
      pm.readPassword(AppUtil.readFromFile(fileNamePasswd));
    } catch (AuthorizationException ae) {
      ScishareLog
          .error(dsa, "couldn't initiate PasswordManager ", ae);
      System.out
          .println("couldn't initiate PasswordManager: " + ae.getMessage());
      System.exit(1);
    } catch (IOException ioe) {
      ScishareLog.error(dsa, "couldn't read password from ", fileNamePasswd,
          ioe);
      System.out.println("couldn't read password from " + fileNamePasswd);
      System.exit(1);
    }

    // 3. loading AuthorizationManager' state
    // add JCE provider on this server
    Security.addProvider(new BouncyCastleProvider());
    // Initialize LDAPUtil
    LDAPUtil.init();

    // Authorization state and the resource map are loaded only after the password manager, the
    // BouncyCastle provider and LDAPUtil are set up.
    try {
      // Initialize AuthorizationManager loading the state
      AuthorizationManager.getInstance().load();
      //Initialize ScishareResourceMap
      ScishareResourceMap.getInstance().load();
    } catch (AuthorizationException ae) {
      ScishareLog.error(dsa,
          "couldn't load from previous state ", ae);
      System.out.println("couldn't load security settings: " + ae.getMessage());
      System.exit(1);
    }

    // 4. initialize PseudoUser
    try {
      // Any exception from the pseudo user's init is fatal.
      PseudoUser.getInstance().init();
    } catch (Exception e) {
      ScishareLog.error(dsa, "couldn't init PseudoUser",
          e);
      System.out.println("couldn't init Pseudo User: " + e.getMessage());
      System.exit(1);
    }

    // 5. load user identities
    if (fileNameUI != null) {
      // Runs only when --ui was given: the identity file's contents are passed as a String, then
      // loaded. Every failure type gets the same message and exits.
      UserIDMng.setClassProperty();
      try {
        UserIDMng uid = (UserIDMng) UserIdentityManager.getInstance();
        uid.setUserIdentity(String.valueOf(AppUtil.readFromFile(fileNameUI)));
        uid.loadUserIdentity();
      } catch (IOException ioe) {
        ScishareLog.warn(dsa, ioe.getMessage(), ioe);
        System.out.println("couldn't load user identity: " + ioe.getMessage());
        System.exit(1);
      } catch (AuthorizationException ae) {
        ScishareLog.warn(dsa, ae.getMessage(), ae);
        System.out.println("couldn't load user identity: " + ae.getMessage());
        System.exit(1);
      } catch (Exception e) {
        ScishareLog.warn(dsa, e.getMessage(), e);
        System.out.println("couldn't load user identity: " + e.getMessage());
        System.exit(1);
      }
    }

    // 6. set the default SSL context
    try {
      // Uses the SSL context from the authentication setup as the process-wide default, so later
      // SSL use picks it up.
      SSLUtil.setDefaultSSLContext(SSLAuthUtil.getSSLContext());
    } catch (GeneralSecurityException gse) {
      ScishareLog.warn(dsa, "Couldn't set SSLContext: ",
          gse);
      System.out.println("couldn't set SSLContext: " + gse.getMessage());
      System.exit(1);
    } catch (IOException ioe) {
      ScishareLog.warn(dsa, "Couldn't set SSLContext: ",
          ioe);
      System.out.println("couldn't set SSLContext: " + ioe.getMessage());
      System.exit(1);
    }

    /*
     * Create database and add a periodical task to insure the synchronization
     * with stable storage.
     */
    ScishareDatabase database = new ScishareDatabase();
    // The local manager wraps the same database object that the request handlers use below.
    ScishareLocalManager slm = new ScishareLocalManager(database);
    try {
      // Load state of database from file
      database.loadState(stableStorageRoot);
      // Load state of the local manager
      slm.loadState(stableStorageRoot);
    } catch (IOException ioe) {
      // A failed load only logs a warning; the server continues with whatever state was read.
      ScishareLog.warn(dsa,
          "couldn't load database", ioe);
    }

    // The task reloads the resource map and the local manager's state from stableStorageRoot, then
    // syncs.
    TimerTask timerTask = new WatcherFileTask(slm);
    // new Timer() runs on a non-daemon thread, so when a period is set the process keeps running
    // beyond main.
    Timer timer = new Timer();
    ScishareLog.info(dsa, "Synchronizing database... ");
    // With --sync 30 the task runs at once and then every 30 * 1000 = 30000 ms; with 0 it runs
    // once.
    if (scheduledTime == 0) {
      // Sync database only at server start-up
      timer.schedule(timerTask, 0);
    } else {
      // Sync database at a period of time
      timer.schedule(timerTask, 0, scheduledTime * 1000); // period in
                                                          // milliseconds
    }

    // 7. create and assemble handlers
    DatabaseRequestHandler drh = new DatabaseRequestHandler(database);
    // The observer is installed only with --observe; otherwise null is set explicitly.
    ScishareDataSharing sds = new ScishareDataSharing();
    if (observe) {
      sds.setObserver(new DataSharingHandleObserver(out));
    } else {
      sds.setObserver(null);
    }

    // Requests reach the database handler first, which links to an AkentiRequestHandler as its
    // next handler in the chain.
    drh.setNext(new AkentiRequestHandler(null));
    sds.setHandler(drh);

    // 8. create and configure NetworkHandler
    NetworkHandler netHandler = new NetworkHandler(sds);
    try {
      // Supplies the single https/localhost entry from createServiceDescription, using the port
      // from --port or DEFAULT_PORT.
      netHandler.setServiceDescription(createServiceDescription());
    } catch (IOException ioe) {
      ScishareLog.warn(dsa,
          "couldn't set service description for data sharing",
          ioe);
      System.out
          .println("couldn't set service description for data sharing: "
              + ioe.getMessage());
      System.exit(1);
    }

    // 9. start NetworkHandler
    try {
      // A failure to start the network handler is fatal and exits with status 1.
      netHandler.start();
      ScishareLog.warn(dsa, "starting data sharing service...");

    } catch (IOException ioe) {
      ScishareLog.warn(dsa,
          "couldn't start data sharing service",
          ioe);
      System.out.println("couldn't start data sharing service: "
          + ioe.getMessage());
      System.exit(1);
    }
  }

  /**
   * Reads options with GNU getopt into the static fields. Each long option maps to the same short
   * letter, and later occurrences overwrite earlier ones. Throws IOException only when the output
   * file cannot be opened.
   */
  private static void parse(String[] args) throws IOException {
    String outputFile = null;

    // The array holds exactly the ten long options below; each must match a letter in the
    // short-option string.
    LongOpt longopts[] = new LongOpt[10];
    longopts[0] = new LongOpt("out", LongOpt.REQUIRED_ARGUMENT, null, 'o');
    longopts[1] = new LongOpt("observe", LongOpt.NO_ARGUMENT, null, 'O');
    longopts[2] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');
    longopts[3] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    longopts[4] = new LongOpt("logOpt", LongOpt.REQUIRED_ARGUMENT, null, 'g');
    longopts[5] = new LongOpt("logLevel", LongOpt.REQUIRED_ARGUMENT, null, 'G');
    longopts[6] = new LongOpt("passwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longopts[7] = new LongOpt("ui", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longopts[8] = new LongOpt("sync", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longopts[9] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'L');

    // In the short-option string, a letter followed by ':' needs an argument; only 'O' takes none.
    Getopt gOpt = new Getopt("DataSharingApp", args, "o:p:l:Og:G:s:u:S:L:",
        longopts);
    int option;
    while ((option = gOpt.getopt()) != -1) {
      switch (option) {
      case 'o':
        // write output to a file
        outputFile = gOpt.getOptarg();
        break;
      case 'p':
        // set port value
        port = Integer.parseInt(gOpt.getOptarg());
        break;
      case 'l':
        // set stable storage directory
        stableStorageRoot = gOpt.getOptarg();
        // A missing directory is reported but still used. Logging is not set up yet at this point.
        File f = new File(stableStorageRoot);
        if (!f.exists()) {
          // doesn't exist
          ScishareLog
              .warn(new DataSharingApp(), "Stable storage does not exist.");
        }
        break;
      case 'O':
        // observe
        observe = true;
        break;
      case 'g':
        // log option
        logOpt = gOpt.getOptarg();
        break;
      case 'G':
        // log level
        logLevel = gOpt.getOptarg();
        break;
      case 's':
        // password
        fileNamePasswd = gOpt.getOptarg();
        break;
      case 'u':
        fileNameUI = gOpt.getOptarg();
        break;
      case 'S':
        // period of sync
        scheduledTime = Long.parseLong(gOpt.getOptarg());
        break;
      case 'L':
        // log file value
        logFile = gOpt.getOptarg();
        break;
      // getopt returns '?' for unknown options or missing arguments, so any bad option prints help
      // and exits.
      default:
        usage();
      }
    }

    // The output stream is opened only after all options are read, so the last --out value wins.
    if (outputFile != null) {
      out = new FileOutputStream(outputFile);
    } else {
      out = System.out;
    }
  }

  /**
   * Prints help and always ends the process with status 1, so callers never continue past it.
   */
  private static void usage() {
    System.out
        .println("usage: java DataSharingApp [options]\n\n"
            + " To run data sharing you must enter: --passwd [-s] fileName\n"
            + " fileName is the file storing the security device password.\n\n"
            + " Options:\n"
            + "  --port [-p] port         the port where the file server will run.\n"
            + "                           (if option is not specified the port is 10000)\n"
            + "\n"
            + "  --out [-o] outputFile    the file to write the results to (if option is not specified\n"
            + "                           the results are written to the console)\n"
            + "\n"
            + "  --load [-l] stableStorage the name of the directory where database is stored.\n"
            + "                            By default the current directory will be used.\n"
            + "\n"
            + "  --observe [-O]           turns on printing of state updates of the sharing component.\n"
            + "\n"
            + "  --logFile [-L]           The relative name for the log file. By default is scishare.log\n"
            + "\n"
            + "   --logOpt [-g] logOption      the value for log option. Enter:\n"
            + "                                "
            + "stdout"
            + " -- To print logging info into the console.\n"
            + "                                "
            + "R"
            + " -- To print logging info into the file.\n"
            + "                                [any other value] -- will turn logging OFF.\n"
            + "\n"
            + "   --logLevel [-G] logLevel     a predefined value for logging level. The 4 options are:\n"
            + "                                "
            + "ERROR"
            + "\n"
            + "                                "
            + "WARN_LEVEL"
            + "\n"
            + "                                "
            + "INFO_LEVEL"
            + "\n"
            + "                                "
            + "DEBUG_LEVEL"
            + "\n"
            + "  --ui [-u] fileNameUID    load user identity. User identity info is previously stored in a file\n"
            + "  --sync [-S] delay -- Defines the delay between execution of sync. By default sync will run only once.\n");

    System.exit(1);
  }

  /**
   * Builds a one-element array describing the service as https on localhost at path "/" and the
   * current port.
   */
  private static ServiceDescription[] createServiceDescription() {
    ServiceDescription[] sds = new ServiceDescription[1];
    ServiceDescription sd = new ServiceDescription();
    sd.setProtocol("https");
    sd.setAddress("localhost");
    sd.setPort(port);
    sd.setResource("/");
    sds[0] = sd;
    return sds;
  }

  /**
   * Prints a short report to the output stream each time a handle changes state. The PrintWriter
   * is flushed before every return, so output appears immediately.
   */
  private static class DataSharingHandleObserver implements HandleObserver {
    private PrintWriter writer = null;

    DataSharingHandleObserver(OutputStream out) {
      writer = new PrintWriter(out);
    }

    /**
     * Reports in stages: a non-RequestHandle, a request without a FileRequest, a failure without
     * an Item (with its ErrorResult code and description if present), or a successful upload's
     * name, length and offset.
     */
    public void update(Handle handle) {
      if (!(handle instanceof RequestHandle)) {
        writer
            .println("The handle is not an instance of RequestHandle");
        writer.flush();
        return;
      }
      RequestHandle reqHandle = (RequestHandle) handle;
      Request request = reqHandle.getRequest();
      writer.println("------------Upload Info------------------");
      // The upload header is printed before this check, so a non-file request still leaves a
      // header followed by this message.
      if (request.getRequest("FileRequest") == null) {
        writer
            .println("The request is not an instance of FileRequest");
        writer.flush();
        return;
      }

      Response response = reqHandle.getResponse();
      // A missing Item marks the upload as failed; the ErrorResult is optional and "No info" is
      // printed without it.
      if (response.getResponse("Item") == null) {
        writer.println("Upload failed.");
        ErrorResult er = (ErrorResult) response
            .getResponse("ErrorResult");
        if (er == null) {
          writer.println("No info");
          writer.flush();
          return;
        }
        writer.println("Error code: " + er.getCodeError());
        writer.println("Error Description: " + er.getDescError());
        writer.flush();
        return;
      }

      Item item = (Item) response.getResponse("Item");
      FileRequest fileReq = (FileRequest) request
          .getRequest("FileRequest");
      // Returns without flushing, although the earlier check makes this branch unlikely.
      if (fileReq == null)
        return;
      // The length and offset are those of the requested block, not of the whole file.
      int length = fileReq.getLength();
      writer.println("Upload started...");
      writer.println("File name: " + item.getResourceName());
      writer.println("Block of bytes: " + length);
      // get the offset
      writer.println("Offset: " + fileReq.getOffset());
      writer.flush();
    }
  }

  // Synchronizing database with stable storage
  static class WatcherFileTask extends TimerTask {
    /**
     * Set once by the constructor; the same manager is reused on every run.
     */
    private ScishareLocalManager slm = null;

    public WatcherFileTask(ScishareLocalManager slm) {
      this.slm = slm;
    }

    /**
     * stableStorageRoot is read on each run. Either load error is only logged, and slm.sync()
     * still runs afterwards.
     */
    public void run() {
      try {
        // Load ResourceMap
        ScishareResourceMap.getInstance().load();
        // Load state of the local manager
        slm.loadState(stableStorageRoot);
      } catch (IOException ioe) {
        ScishareLog.warn(MetadataSharingApp.class,
            "couldn't synchronize ", ioe);
      } catch (AuthorizationException ae) {
        ScishareLog.warn(MetadataSharingApp.class,
            "couldn't synchronize ", ae);
      }
      // Synchronize the local manager with the database
      slm.sync();
    }
  }
}
