package gov.rallaren.dsd.scishare.app;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.PseudoUser;
import gov.rallaren.dsd.auth.mngmt.PasswordManager;
import gov.rallaren.dsd.auth.util.LDAPUtil;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ItemType;
import gov.rallaren.dsd.scishare.api.LocalActionType;
import gov.rallaren.dsd.scishare.api.LocalItem;
import gov.rallaren.dsd.scishare.api.LocalItemHandle;
import gov.rallaren.dsd.scishare.api.SubscriptionType;
import gov.rallaren.dsd.scishare.impl.PasswdManager;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;
import gov.rallaren.dsd.scishare.impl.ScishareLocalManager;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.Security;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This class implements the functionality for a local service. This
 * class reads the command line parameters. Tasks such as scanning the
 * local repository and adding or removing the files to be shared are
 * implemented here.
 */
public class LocalApp implements ScishareConstants {


    /**
     * Where the state is stored
     */
    private static String stableStorageRoot = System.getProperty("user.home") +
            File.separator + ".SCISHARE";

    /**
     * The scheduled time for the sync option
     */
    private static long scheduledTime = 0;

    /**
     * The name of the file to be added or updated
     */
    private static String fileName;

    /**
     * The description of the file to add or update
     */
    private static String description;

    /**
     * Where the result of application execution is written to
     */
    private static OutputStream out;

    /**
     * Whether the subscription should be recursive or not.  The
     * default is not to be recursive.
     */
    private static boolean recursive = false;

    /**
     * The policy string
     */
    private static String          policyMeta = "PRIVATE";

    /**
     * The policy string
     */
    private static String          policyData = "PRIVATE";

    /**
     * The local action type: add, remove
     */
    private static LocalActionType lat;

    /**
     * The subscription type
     */
    private static SubscriptionType subType = SubscriptionType.ITEM;

    /**
     * The instance of the local manager
     */
    private static ScishareLocalManager slm;

    /**
     * Logging default options
     */
    private static String logOpt = "R";

    /**
     * Logging default level
     */
    private static String logLevel = "ERROR";

    /**
     * The name of the file with the Security Device password
     */
    private static String fileNamePasswd;

    /**
     * The log file
     */
    private static String         logFile;

    /**
     * Main for command line application
     */
    public static void main(String[] args) {

        // usage() always calls System.exit(1), so none of the code after it runs when arguments
        // are missing.
        if (args.length == 0) {
            usage();
        }

        // Reads the environment variable SCISHARE_HOME if this is set
        try {
            String scishareHome = AppUtil.getEnvVar("SCISHARE_HOME");
            if (scishareHome != null) {
                stableStorageRoot = scishareHome;
            }
        }
        catch (IOException ioe) {
        }

        // The root can also be specified by -l options.

        try {
            // This must run before any property, logging or password setup, because options such
            // as -l, -g, -G, -L and -s change the static fields those steps read.
            parse(args);
        }
        catch (IOException ioe) {
            usage();
        }

        LocalApp la = new LocalApp();

        
        // The AUTH_BASE property is set from stableStorageRoot after parsing, so it picks up the
        // -l override. Logging is set up here so the warnings that follow have somewhere to go.
        System.getProperties().setProperty("AUTH_BASE",
                                           stableStorageRoot);
        ScishareLog.setupLogging(stableStorageRoot, logOpt, logLevel, logFile);


        System.getProperties().setProperty(
            "AUTHORIZATION_MANAGER_CLASS_NAME",
            "gov.rallaren.dsd.auth.akenti.AkentiAuthorizationManager");

        // Reads the password from the specified file. The password should be
        // the same as the password to the Security Device

        if (fileNamePasswd == null) {
            ScishareLog.warn(la, "Cannot start the application. Missing the password.");
            System.out.println("Cannot start the application. Missing the password.");
            usage();
        }

        // The provider and the password-manager class property are put in place before
        // PasswordManager.getInstance(). The cast below depends on that property naming
        // PasswdManager.
        Security.addProvider(new BouncyCastleProvider());
        LDAPUtil.init();

        System.setProperty("PASSWORD_MANAGER_CLASS_NAME", "gov.rallaren.dsd.scishare.impl.PasswdManager");
        try {
            PasswdManager pm = (PasswdManager)PasswordManager.getInstance();
            pm.readPassword(AppUtil.readFromFile(fileNamePasswd));
        }
        catch (AuthorizationException ae) {
            ScishareLog.error(la, "couldn't load PasswordManager", ae);
            System.out.println("couldn't load PasswordManager: " + ae.getMessage());
            System.exit(1);
        }
        catch (IOException ioe) {
            ScishareLog.error(la, "couldn't read password from file", ioe);
            System.out.println("couldn't read password from " + fileNamePasswd);
            System.exit(1);
        }

        try {
            // PseudoUser initialisation comes after the password has been loaded. Any failure here
            // is fatal and exits with status 1.
            PseudoUser.getInstance().init();
        }
        catch (Exception e) {
            ScishareLog.error(la, "couldn't init PseudoUser", e);
            System.out.println("couldn't init Pseudo User: " + e.getMessage());
            System.exit(1);
        }

        // Creates an instance of local manager
        RealDatabase dbase = new ScishareDatabase();
        // The observer writes to "out", which parse() has already set to either the -o file or
        // System.out.
        LocalHandleObserver lho = new LocalHandleObserver(out);
        slm = new ScishareLocalManager(dbase, lho);

        // Loads the state
        try {
            slm.loadState(stableStorageRoot);
            AuthorizationManager.getInstance().load();
            ScishareResourceMap.getInstance().load();

            ScishareLog.info(la, "Loading database from: ", stableStorageRoot);
        }
        catch (AuthorizationException ae) {
            ScishareLog.warn(la, "couldn't load from previous state ",
                             ae.getMessage(), ae);
            System.out.println("couldn't load security settings: " + ae.getMessage());
        }
        catch (IOException ioe) {
            ScishareLog.warn(la, "couldn't load ", ioe.getMessage(), ioe);
            System.out.println("couldn't load database: " + ioe.getMessage());
        }

        // Depending on the LocalActionType calls the appropriate method
        // from slm(scishare local manager)
        if (args[0].equals("sync")) // if it's sync option
        {
            final TimerTask timerTask = new WatcherFileTask(slm);
            final Timer timer = new Timer();
            ScishareLog.info(la, "Synchronizing database... ");
            // A zero or negative period runs the sync once. Otherwise the task repeats every
            // scheduledTime seconds, so a period of 5 becomes 5000 ms. The timer thread is not a
            // daemon, so the process keeps running after main returns until the timer is
            // cancelled, which happens after a one-time sync.
            if (scheduledTime <= 0) { // if it's a one time action
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            timerTask.run();
                        }
                        finally {
                            timer.cancel();
                        }
                    }
                }, 0L);
            }
            else { //needs to be repeated
                timer.schedule(timerTask, 0L, scheduledTime * 1000);
            }
        }
        else if (lat == LocalActionType.ADD) {
            // An IllegalArgumentException from addItems for a missing path is not caught here; it
            // ends main before the state is saved.
            try {
                addItems(fileName);
                ScishareLog.info(la, "added ", fileName);
            }
            catch (AuthorizationException ae) {
                ScishareLog.warn(la, "couldn't set policies for ", fileName,
                                 ae);
                System.out.println("coudn't set policies for: " + fileName
                                   + " Error: " + ae.getMessage());
            }

        }
        else if(lat == LocalActionType.UPDATE) {
            try {
                updateItems(fileName, description);
                ScishareLog.info(la, "updated ", fileName);
            }
           catch (AuthorizationException ae) {
                ScishareLog.warn(la, "couldn't set policies for ", fileName,
                                 ae);
                System.out.println("coudn't set policies for: " + fileName
                                   + " Error: " + ae.getMessage());
            }
        }
        else if (lat == LocalActionType.REMOVE) {
            removeItems(fileName);
            // A new LocalApp instance is created here only to give the log call a source object.
            ScishareLog.info(new LocalApp(), "removed ", fileName);
        }
        else if (lat == LocalActionType.GET_ALL) {
            // Get all the items that were added to the database
            LocalItem[] allItems = slm.getAllItems();
            lho.printItems(allItems);
        }
        else if (lat == LocalActionType.GET_SUB) {
            // Get all the items subscribed to sharing service.
            LocalItem[] subItems = slm.getSubscribedItems();
            lho.printItems(subItems);
        }
        else {
            // This option should never happen
            usage();
        }

        // Saves the database state
        try {
            // This save runs right after a sync has only been scheduled, so it may write the state
            // before the first sync finishes. WatcherFileTask saves again after each run.
            slm.saveState(stableStorageRoot);
            AuthorizationManager.getInstance().save();
            ScishareResourceMap.getInstance().save();
        }
        catch (IOException ie) {
            ScishareLog.warn("coundn't save the state: ", ie.getMessage(),
                             ie);
            System.out.println("coudn't save the state: " + ie.getMessage());
        }
        catch (AuthorizationException ae) {
            ScishareLog.warn("coundn't save the state: ", ae.getMessage(),
                             ae);
            System.out.println("coudn't save the state: " + ae.getMessage());
        }
    } // main

    /**
     * Parses the command line parameters
     */
    private static void parse(String[] args) throws IOException {
        // When "-o" is given more than once, the last value wins. Output goes to System.out when
        // no "-o" is given.
        String outputFile = null;

        for (int i = 0; i < args.length; i++) {
            // Getting the name of the file for add or update type of options.
            if (args[i].equals("add") || args[i].equals("update")) {
                // If there is file after the add or update option
                i++;
                // A command that needs a file name exits through usage() when the name is missing.
                if (i >= args.length) {
                    usage();
                }
                fileName = args[i];
                LongOpt[] longopts = null;

                if (args[i - 1].equals("add")) {
                    lat = LocalActionType.ADD;
                    longopts = createLongOpt();
                }
                else {
                    lat = LocalActionType.UPDATE;
                    longopts = createLongOpt();
                }
                // check the rest of the arguments if exist
                i++;
                if (i < args.length) {
                    // Extra arguments after the file name must start with an option flag; a second
                    // bare word is rejected.
                    if (!args[i].startsWith("-")) { //it's not an option
                        usage();
                    }
                    Getopt g = null;
                    int c;
                    if (lat == LocalActionType.ADD
                        || lat == LocalActionType.UPDATE) {
                        // Getopt is handed only the arguments after the file name, so the command
                        // word and the file name never reach option parsing. The condition always
                        // holds here, because lat was set to ADD or UPDATE just above.
                        g = new Getopt("LocalApp",
                                       getOptArguments(args, i),
                                       "rM:D:o:l:d:g:G:s:L:", longopts);
                    }

                    while ((c = g.getopt()) != -1) {
                        switch (c) {
                        case 'r':
                            // Getopt returns each option letter in turn and -1 when none are left;
                            // an option not listed in the option string or in longopts falls to
                            // the default branch, and usage() exits.
                            recursive = true; // it's recursive
                            break;
                        case 'M':
                            policyMeta = g.getOptarg();
                            break;
                        case 'D':
                            policyData = g.getOptarg();
                            break;
                        case 'd':
                            description = g.getOptarg();
                            break;
                        case 'o':
                            outputFile = g.getOptarg();
                            break;
                        case 's':
                            fileNamePasswd = g.getOptarg();
                            break;
                        case 'g':
                            logOpt = g.getOptarg();
                            break;
                        case 'G':
                            logLevel = g.getOptarg();
                            break;
                        case 'l':
                            stableStorageRoot = g.getOptarg();
                            break;
                        case 'L':
                            logFile = g.getOptarg();
                            break;
                        default:
                            usage(); // bad option
                        } // switch
                    } // while

                } //end if

                // Only one command is handled per run. The loop stops after the first command
                // word, and every argument after it belongs to that command's options.
                break;
            } //end if add or update
            else if (args[i].equals("remove")) {
                i++;
                if (i >= args.length) {
                    usage();
                }
                // the file to be removed
                fileName = args[i];
                lat = LocalActionType.REMOVE;
                i++;
                if (i < args.length) {
                    LongOpt[] longopts = loadAndSaveLongOpt();
                    String[] remainingArgv = getOptArguments(args, i);
                    outputFile = parseLoadAndSave(longopts, remainingArgv);
                }
                break;
            } // remove
            else if (args[i].equals("sync")) {
                // With no argument after "sync", the period defaults to 5 seconds. Without "-s"
                // this path still stops later in main, because fileNamePasswd stays null.
                i++;
                if (i >= args.length) {
                    //default Value
                    scheduledTime = 5;
                }
                else {
                    try {
                        LongOpt[] longopts = loadAndSaveLongOpt();
                        String[] remainingArgv = getOptArguments(args, i);
                        outputFile = parseLoadAndSave(longopts, remainingArgv);
                        // The passwd and other options are parsed by parseLoadAndSave before this
                        // check. When the first argument after "sync" is not "-s" or "--passwd",
                        // it is read as a repeat period in seconds; a non-numeric value such as
                        // "-o" throws, is caught below, and ends in usage().
                        if (args[i].equals("-s") || args[i].equals("--passwd")) {
                            //bypassing the argument for now.
                            if (!args[i].startsWith("-")) { //it's not an option
                                usage();
                            }
                        }
                        else {
                            scheduledTime = Long.parseLong(args[i]);
                        }
                    }
                    catch (Exception e) {
                        ScishareLog.warn("couldn't parse the argument: ", e.getMessage(), e);
                        usage();
                    }
                }
                break;
            }
            else if (args[i].equals("getall") || args[i].equals("getsub")) {
                if (args[i].equals("getall")) {
                    lat = LocalActionType.GET_ALL;
                }
                else {
                    lat = LocalActionType.GET_SUB;
                }
                i++;
                if (i < args.length) {
                    if (!args[i].startsWith("-")) { //it's not an option
                        usage();
                    }
                    LongOpt[] longopts = loadAndSaveLongOpt();
                    String[] remainingArgv = getOptArguments(args, i);
                    outputFile = parseLoadAndSave(longopts, remainingArgv);
                }
                break;
            }
            else {
                usage();
            }
        }

        if (outputFile != null) {
            // The output file is opened, and truncated if it already exists, while parsing. A
            // failure to open it surfaces as IOException, and main answers that with usage().
            out = new FileOutputStream(outputFile);
        }
        else {
            out = System.out;
        }

    }

    /**
     * Returns the arguments from the given index on.
     *
     * @param argv the command line arguments
     * @param startIndex the index of the first argument to keep
     * @return the arguments starting at startIndex
     */
    private static String[] getOptArguments(String[] argv, int startIndex) {
        // Callers check that at least one argument remains before calling, so this exception is
        // not expected on those paths. For example, args of length 5 with startIndex 2 yield the
        // last 3 arguments.
        if (startIndex >= argv.length) {
            throw new IllegalArgumentException("start index greater that length of array");
        }
        String[] optArgv = new String[argv.length - startIndex];

        for (int i = 0; i < optArgv.length; i++) {
            optArgv[i] = argv[i+startIndex];
        }

        return optArgv;
    }

    /**
     * Creates long options used in parsing the command line
     */
    private static LongOpt[] createLongOpt() {
        // Each long option maps to the same character as its short form, so "--rec" and "-r" reach
        // the same switch branch.
        LongOpt[] longopts = new LongOpt[10];
        longopts[0] = new LongOpt("rec", LongOpt.NO_ARGUMENT, null, 'r');
        longopts[1] = new LongOpt("policyMeta", LongOpt.REQUIRED_ARGUMENT,
                                  null, 'M');
        longopts[2] = new LongOpt("policyData", LongOpt.REQUIRED_ARGUMENT,
                                  null, 'D');
        longopts[3] = new LongOpt("desc", LongOpt.REQUIRED_ARGUMENT, null,
                                  'd');
        longopts[4] = new LongOpt("out", LongOpt.REQUIRED_ARGUMENT, null, 'o');
        longopts[5] = new LongOpt("logOpt", LongOpt.REQUIRED_ARGUMENT, null, 'g');
        longopts[6] = new LongOpt("logLevel", LongOpt.REQUIRED_ARGUMENT, null, 'G');
        longopts[7] = new LongOpt("passwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
        longopts[8] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');
        longopts[9] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'L');
        return longopts;
    }

    /**
     * Creates long options for the remove, sync, getall and getsub commands.
     */
    private static LongOpt[] loadAndSaveLongOpt() {
        // These are the same options as createLongOpt, minus rec, policyMeta, policyData and desc.
        // For remove, sync, getall and getsub, those four are reported as bad options.
        LongOpt[] longopts = new LongOpt[6];
        longopts[0] = new LongOpt("out", LongOpt.REQUIRED_ARGUMENT, null, 'o');
        longopts[1] = new LongOpt("logOpt", LongOpt.REQUIRED_ARGUMENT, null, 'g');
        longopts[2] = new LongOpt("logLevel", LongOpt.REQUIRED_ARGUMENT, null, 'G');
        longopts[3] = new LongOpt("passwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
        longopts[4] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');
        longopts[5] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'L');

        return longopts;
    }

    /**
     * Parses output, logOpt, logLevel and load options.
     */
    private static String parseLoadAndSave(LongOpt[] longopts, String[] optArgs) {
        Getopt g = null;
        int c;
        String outputFile = null;
        // The short option string must stay in step with the longopts table and the switch below;
        // a letter missing from any of the three reaches usage().
        g = new Getopt("LocalApp", optArgs, "o:l:s:g:G:L:", longopts);
        while ((c = g.getopt()) != -1) {
            switch (c) {
            case 'o':
                outputFile = g.getOptarg();
                break;
            case 's':
                fileNamePasswd = g.getOptarg();
                break;
            case 'g':
                logOpt = g.getOptarg();
                break;
            case 'G':
                logLevel = g.getOptarg();
                break;
            case 'l':
                stableStorageRoot = g.getOptarg();
                break;
            case 'L':
                logFile = g.getOptarg();
                break;
            default:
                usage();
            } // switch
        } // while

        return outputFile;
   }

    /**
     * Adds the specified file to the item to share.
     *
     * @param fileName the file or directory to share
     */
    private static void addItems(String fileName)
        throws AuthorizationException {

        // Adding needs a file or directory that exists on disk, unlike update and remove, which
        // also accept names that are only in the database.
        File f = new File(fileName);

        if (!f.exists()) {
            throw new IllegalArgumentException(fileName + " does not exist.");
        }

        // Add never uses ITEM: without "-r" even a single file is given CHILDREN, whereas update
        // picks ITEM for a plain file.
        subType = recursive ? SubscriptionType.RECURSIVE : SubscriptionType.CHILDREN;

        LocalItem localItem = ScishareUtil.createLocalItem(fileName, description,
                                                           subType);

        // Asks local manager slm to add a local item.
        slm.add(localItem);

        // sets the policies for metadata and data on the item name (its absolute path)
        ScishareResourceMap.getInstance().mapPolicyMeta(localItem.getResourceName(), policyMeta);
        ScishareResourceMap.getInstance().mapPolicyData(localItem.getResourceName(), policyData);
    }

    /**
     * Updates the specified file in the item database
     *
     * @param fileName the file or directory to share
     * @param desc the description associated with the file
     */
    private static void updateItems(String fileName, String desc)
        throws AuthorizationException {

        // An existing path is turned into its absolute form, the name the item is stored under.
        if (new File(fileName).exists()) {
            fileName = new File(fileName).getAbsolutePath();
        }
        // A bare LocalItem is built that carries only the resource name and the new description.
        // If "-d" was not given, the description is null.
        LocalItem li = new LocalItem();
        li.setResourceName(fileName);
        ItemDescription itemDesc = new ItemDescription();
        itemDesc.setDescription(desc);
        li.setItemDescription(itemDesc);

        // "-r" always wins. Otherwise a directory gets CHILDREN, and a plain file or a path no
        // longer on disk gets ITEM.
        if (recursive) {
            subType = SubscriptionType.RECURSIVE;
        }
        else {
            File file = new File(fileName);
            if (file.exists()) {
                // set the subscription type
                subType = file.isFile() ? SubscriptionType.ITEM : 
                    SubscriptionType.CHILDREN;
            }
            else {
                subType = SubscriptionType.ITEM;
            }
        }

        // Unlike add, the resource map is saved here at once; main saves it a second time
        // afterwards.
        slm.update(li, subType);
        ScishareResourceMap.getInstance().mapPolicyMeta(fileName, policyMeta);
        ScishareResourceMap.getInstance().mapPolicyData(fileName, policyData);
        ScishareResourceMap.getInstance().save();
    }

    /**
     * Removes the specified file from the database - item could be removed
     * using the resource name
     */
    private static void removeItems(String fileName) {
        // if the file exists use its absolute name
        File file = new File(fileName);
        // An existing path is turned into its absolute form before removal. A name that no longer
        // exists on disk is passed through unchanged, so it must match how the item was stored.
        if (file.exists()) {
            fileName = file.getAbsolutePath();
        }

        // Asks the slm to remove the item.
        slm.remove(fileName);
    }

    /**
     * Prints out the usage for this class
     */
    private static void usage() {
        System.out.println("usage: java LocalApp [commands]\n\n"
                           +
                            " To run Local database you must enter: --passwd [-s] fileName\n"
                           + " fileName is the file storing the security device password.\n"
                           + "\n" +
                           "  add fileName     the file or directory to be added into the database.\n"
                           +
                           "      Add options: \n" +
                           "         --rec [-r]   if the file will be subscribed recursively.\n"
                           + "                      By default the file will be subscribed not recursively\n"
                           +
                           "         --desc [-d] [description] Set description for this item.\n"
                           + "                                   By default the description will\n"
                           + "                                   be set to null.\n"
                           + "         --policyMeta [-M] policy  the policy protecting metadata.\n"
                           + "         --policyData [-D] policy  the policy protecting data.\n" +
                           "  update fileName   the file or directory to be updated\n"
                           + "      Update options: \n"
                           +"        --rec [-r]   if the file will be subscribed recursively.\n"
                           + "                      By default the file will be subscribed not recursively\n"
                           + "        --desc [-d] descValue Set description for this item.\n"
                           + "        --policyMeta [-M] policy     the policy protecting metadata.\n"
                           + "        --policyData [-D] policy     the policy protecting data.\n"   +
                           "  remove fileName  the file or directory to be removed.\n"
                           +
                           "  getall           get all the items added to the database.\n"
                           +
                           "  getsub           get all subscribed items.\n" +
                           "  sync             Synchronize file system with database against subscribed items.\n"
                           +
                           "                   Time option defines the delay of saving data \n"+
                           "                   after synchronization.\n"+
                           "  --out [-o] outputFile the file to write the results to (if option is not specified\n"+
                           "  --logFile [-L]           The relative name for the log file. By default is scishare.log\n"+
                           "\n"+
                           "                    the results are written to the console)\n"+
                           "   --logOpt [-g] logOption      the value for log option. Enter:\n"+
                           "                                stdout -- To print logging info into the console.\n"+
                           "                                R -- To print logging info into the file.\n"+
                           "                                [any other value] -- will turn logging OFF.\n"+
                           "\n"+
                           "   --logLevel [-G] logLevel     a predefined value for logging level. The 4 options are:\n"+
                           "                                ERROR\n"+
                           "                                WARN_LEVEL\n"+
                           "                                INFO_LEVEL\n"+
                           "                                DEBUG_LEVEL\n" +
                           "  --load [-l] stableStorageRoot  The name of the directory where database and SD (Security Device)\n"+
                           "                                   is stored. By default [home directory]/.SCISHARE will be used.\n\n"
                           );
        System.exit(1);
    }

    /**
     * A simple inner class that prints the items
     */
    private static class LocalHandleObserver implements HandleObserver {
        private PrintWriter out;

        public LocalHandleObserver(OutputStream out) {
            // The stream is wrapped without buffering settings of its own, so each method flushes
            // at the end to make output appear.
            this.out = new PrintWriter(out);
        }

        public void printItems(LocalItem[] localItems) {
            out.println("Number of items " + localItems.length);
            ScishareResourceMap resMap = null;
            try  {
                // If the resource map cannot be read, resMap stays null and the policy lookups
                // below would throw for any non-empty list.
                resMap = ScishareResourceMap.getInstance();
            }
            catch(AuthorizationException ae) {
                ScishareLog.info(this, "couldn't read the resource map",
                                 "", ae);
            }
            for (int i = 0; i < localItems.length; i++) {
                ItemDescription itemDesc = localItems[i].getItemDescription();
                out.println("---------------------------------------------------");
                out.println("Resource name: " + localItems[i].getResourceName());
                out.println("Subscription type: " +
                            localItems[i].getSubscriptionType());
                out.println("Description: " + itemDesc.getDescription());
                out.println("File type: " + itemDesc.getType());

                // A length attribute is printed only for FILE items. Every item is expected to
                // carry a lastModified attribute holding milliseconds since the epoch, given as a
                // decimal string.
                if(itemDesc.getType().equals(ItemType.FILE)) {
                    out.println("Size: " + itemDesc.getAttribute("length").getValue()
                                );
                }

                long date = Long.parseLong(itemDesc.getAttribute("lastModified").getValue());
                out.println("Last modified: " + new Date(date));
                String metapol = resMap.getPolicyMeta(localItems[i].getResourceName());
                String datapol = resMap.getPolicyData(localItems[i].getResourceName());
                // A null policy means no mapping exists for that resource name.
                if(metapol == null) metapol = "Not specified.";
                if(datapol == null) datapol = "Not specified.";
                out.println("Meta Policy: " + metapol);
                out.println("Data Policy: " + datapol);
            }
            out.flush();
        }

        /**
         * Trivial implementation of the Handle Observer
         */
        public void update(Handle handle) {
            LocalItemHandle lih = (LocalItemHandle)handle;

            LocalActionType lat = lih.getLocalActionType();
            LocalItem li = lih.getLocalItem();
            // isCompleted() false means the action had no effect: the item already existed for
            // ADD, or was absent for REMOVE and UPDATE.
            if (lat == LocalActionType.ADD) {
                if (lih.isCompleted()) {
                    out.println(li.getResourceName() +
                                       " -- is added to the database.");
                }
                else {
                    out.println(li.getResourceName() +
                                       " -- already exists in the database.");
                }
            }
            else if (lat == LocalActionType.REMOVE) {
                if (lih.isCompleted()) {
                    out.println(li.getResourceName() +
                                       " -- is removed from the database.");
                }
                else {
                    out.println(li.getResourceName() +
                                       " -- does not exists in the database.");
                }
            }
            else if(lat == LocalActionType.UPDATE) {
                if (lih.isCompleted()) {
                    out.println(li.getResourceName() +
                                " -- is updated.");
                }
                else {
                    out.println(li.getResourceName() +
                                       " -- does not exists in the database.");
                }
            }
            else if (lat == LocalActionType.GET_ALL ||
                     lat == LocalActionType.GET_SUB) {
            }
            out.flush();
        }
    }

    // The task for the watcher, it is used in conjunction with the
    // timer class in order to do the synchronization periodically.
    static class WatcherFileTask extends TimerTask {
        private ScishareLocalManager slm = null;

        public WatcherFileTask(ScishareLocalManager slm) {
            this.slm = slm;
        }

        /**
         * Exceptions are caught and printed so that one failed save does not escape run(), since
         * an exception leaving run() would cancel the Timer and stop later repeats.
         */
        public void run() {
            slm.sync();
            try {
                // save states here
                slm.saveState(stableStorageRoot);
                ScishareResourceMap.getInstance().save();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }

    }
} // LocalApp
