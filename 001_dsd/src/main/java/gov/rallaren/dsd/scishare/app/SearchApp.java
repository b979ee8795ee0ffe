/*
 * Command-line client that reads one query expression, sets up passwords, security state and SSL,
 * starts a network agent, runs a single search and then prints or saves each result until a
 * timeout ends the process. main first applies SCISHARE_HOME, then parse fills the static fields,
 * which the rest of main and the two description factories read. Setup runs in a fixed order:
 * logging and AUTH_BASE come first, then the password, then authorization state, the pseudo user,
 * the optional user identity and the SSL context, and only then is the agent started. Results
 * reach SearchAppResponseObserver, which writes XML files or console lines, and
 * SearchAppHandleObserver optionally prints status changes. A setup failure prints a message and
 * exits with status 1, while bad arguments go through usage, which exits with -1.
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
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.services.http.SSLUtil;
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.api.Search;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.scishare.api.SearchResponseObserver;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.impl.PasswdManager;
import gov.rallaren.dsd.scishare.impl.ScishareAgent;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.impl.ScishareSearch;
import gov.rallaren.dsd.scishare.impl.UserIDMng;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.scishare.util.SearchUtil;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This is a simple test program for
 * {@link gov.rallaren.dsd.scishare.api.Search Search} component.
 * <p>
 * <b>Usage:</b><br>
 * <tt>java SearchApp [-i inFile] [-o outFolder] [-t tsec] [-O] [-c mcPort]
 * [-m mcIPAddress] [-T groupTTL] [-A pIPAddress] [-P pPort]</tt>
 * <p>
 * where:
 * <ul>
 * <li> <i>inFile</i> - the file that includes a scishareExpression element
 * to be used as the search term (if this option is not specified
 * the scishareExpression element is read from standard input)
 * <li> <i>outFolder</i> - the folder to write the results to (if option is not specified
 * the results are written to the console)
 * <li> <i>tsec</i> - the number of seconds to wait for results before exiting
 * (default value is 5 seconds)
 * <li> <i>O</i> - turns on printing of state updates of the search component to the console
 * <li> <i>mcPort</i> - port for multicast group. The default one is 8094
 * <li> <i>mcIPAddress</i> - the IPAddress for multicast group. The default one is 224.26.54.32
 * <li> <i>groupTTL</i> - the value for groupTTL (Time To Live). The default one is 127
 * <li> <i>pIPAddress</i> - the IPAddress for proxy. The default one is localhost
 * <li> <i>pPort</i> - the port for proxy. The default one is 1973
 * </ul>
 * To run Search you must enter: --passwd [-s] fileName\n fileName is the file storing the security device password.
 *   --ui [-u] fileNameUID  load user identity. User identity info is previously stored in a file.  
 */
public class SearchApp implements ScishareConstants
{   
   /**
    * Stream the query expression is read from; parse sets it to the -i file or to System.in, and
    * main reads it once after the agent starts.
    */
   private static InputStream in;
   
   private static OutputStream out; 
   
   /**
    * Seconds main sleeps after starting the search before it exits; parse rejects zero or negative
    * values.
    */
   private static Long timeout = new Long(5);
   
   /**
    * When true, the handle is created with a SearchAppHandleObserver so that status changes are
    * printed.
    */
   private static boolean observe = false;
      
   /**
    * Stays true until -o names a usable folder; it selects whether results are printed or saved as
    * XML files.
    */
   private static boolean console = true;
   
   /**
    * Output folder for result files, and also the boundary that isInsideFolder checks each file
    * name against.
    */
   private static String dirItems = null;      
      
   private static int mcPort = 8094; 
   
   private static String mcIPAddress = "224.26.54.32";          
            
   private static String groupTTL = "127";
   
   private static String proxyIPAddress = "localhost";
   
   private static String proxyPort = "1973";
   
   /**
    * Suffix for the agent's processName; createNetworkDescription increments it on each call, so
    * the first name is agent0.
    */
   private static int agentCounter = 0;
   
   /**
    * Address advertised in the response description; no option changes it.
    */
   private static String natAddress = "localhost";
   
   /**
    * HTTPS port advertised in the response description; -M overrides the constant default.
    */
   private static int metaSharePort = DEFAULT_META_PORT;
   
   /**
    * Default root for logs and security state; SCISHARE_HOME replaces it, and -l replaces that
    * because parse runs after the environment check.
    */
   private static String stableStorageRoot = System.getProperty("user.home") + File.separator + ".SCISHARE";
   
   private static String logOpt = "R";
   
   private static String logLevel = "ERROR";
   
   /**
    * Required: if -s is not given, main calls usage and the process exits.
    */
   private static String fileNamePasswd;
   
   private static String fileNameUI;
   
   /**
    * Passed straight to setupLogging, so it is null when -L is absent.
    */
   private static String logFile;

   
   /**
    * Runs the whole client on the main thread; once the search starts, the thread only sleeps for
    * the timeout while the observers handle results, then exits.
    */
   public static void main(String[] args)
   {
      
      // The instance is used only as the source argument for ScishareLog calls.
      SearchApp sa = new SearchApp();
      // if SCISHARE_HOME is set it overrides the default stable storage root
      try {
         // If reading the variable fails, the error is ignored and the default root stays in
         // place.
         String scishareHome = AppUtil.getEnvVar("SCISHARE_HOME");
         if (scishareHome != null) {
            stableStorageRoot = scishareHome;
         }
      }  catch (IOException ioe) {
         // do nothing
      }
      try {
         // The IOException comes from opening the -i file; usage then ends the process with -1.
         SearchApp.parse(args);
      } catch (IOException ioe) {
         SearchApp.usage();
      }
      // Logging is set up after parse so that -g, -G, -L and -l take effect, and before the first
      // ScishareLog call below.
      ScishareLog.setupLogging(stableStorageRoot, logOpt, logLevel, logFile);
           
      System.getProperties().setProperty("AUTH_BASE", stableStorageRoot);
           
      if (fileNamePasswd == null) {
         ScishareLog.warn(sa, "Cannot start the application. Missing the password.");
         System.out.println("Cannot start the application. Missing the password.");
         SearchApp.usage(); 
      }
            
      // The cast on the next line works only if getInstance returns a PasswdManager, which is the
      // class this property names, so the property must be set first.
      System.setProperty("PASSWORD_MANAGER_CLASS_NAME", "gov.rallaren.dsd.scishare.impl.PasswdManager");
      try {
         PasswdManager pm = (PasswdManager) PasswordManager.getInstance();
         pm.readPassword(AppUtil.readFromFile(fileNamePasswd));
      } catch (AuthorizationException ae) {
         ScishareLog.error(sa, "couldn't load PasswordManager", ae);
         System.out.println("couldn't initiate PasswordManager: " + ae.getMessage());
         System.exit(1); 
      } catch (IOException ioe) {
         ScishareLog.error(sa, "couldn't read password from file", ioe);
         System.out.println("couldn't read password from " + fileNamePasswd);
         System.exit(1);
      }
      ScishareUtil.startInterGroupNode(); 
      // Registers the Bouncy Castle JCE provider at the lowest preference; if it is already
      // installed, Security.addProvider leaves the list unchanged.
      Security.addProvider(new BouncyCastleProvider());
      LDAPUtil.init();
      try {
         // Authorization and resource state are loaded from the storage root set as AUTH_BASE; if
         // either load fails, the process exits.
         AuthorizationManager.getInstance().load();
         ScishareResourceMap.getInstance().load();
      } catch (AuthorizationException ae) {
         ScishareLog.error(sa, "couldn't load from previous state ", ae);
         System.out.println("couldn't load security settings: " + ae.getMessage());
         System.exit(1);
      }
      try {
         // Any exception during pseudo-user setup is fatal.
         PseudoUser.getInstance().init();
      } catch (Exception e) {
         ScishareLog.error(sa, "couldn't init PseudoUser", e);
         System.out.println("couldn't init Pseudo User: " + e.getMessage());
         System.exit(1);
      }
      // The user identity is optional; as with the password manager, the class property is set
      // before getInstance so the cast below holds.
      if (fileNameUI != null) {
         UserIDMng.setClassProperty();
         try {
            UserIDMng uid = (UserIDMng) UserIdentityManager.getInstance();
            // The file content is turned into a String with String.valueOf before it is handed to
            // the identity manager.
            uid.setUserIdentity(String.valueOf(AppUtil.readFromFile(fileNameUI)));
            uid.loadUserIdentity();
         } catch (IOException ioe) {
            ScishareLog.warn(sa, ioe.getMessage(), ioe);
            System.out.println("couldn't load user identity: " + ioe.getMessage());
            System.exit(1);
         } catch (AuthorizationException ae) {
            ScishareLog.warn(sa, ae.getMessage(), ae);
            System.out.println("couldn't load user identity: " + ae.getMessage());
            System.exit(1);
         } catch  (Exception e) {
            ScishareLog.warn(sa, e.getMessage(), e);
            System.out.println("couldn't load user identity: " + e.getMessage());
            System.exit(1);
         }
      }
      try {
         // Installs the context from SSLAuthUtil as SSLUtil's default; this comes after the
         // password and identity are loaded.
         SSLUtil.setDefaultSSLContext(SSLAuthUtil.getSSLContext());         
      } catch (GeneralSecurityException gse) {
         ScishareLog.warn(sa, "Couldn't set SSLContext: ", gse);
         System.out.println("couldn't set SSLContext: " + gse.getMessage());
         System.exit(1);
      } catch (IOException ioe) {
         ScishareLog.warn(sa, "Couldn't set SSLContext: ", ioe);
         System.out.println("couldn't set SSLContext: " + ioe.getMessage());
         System.exit(1);
      }      
   
      // Both descriptions must be set before start, which uses them to join the network and to
      // advertise where responses go.
      ScishareAgent agent = ScishareAgent.getInstance();
      try {
         agent.setNetworkDescription(createNetworkDescription());
         agent.setResponseDescriptions(createResponseDescription());
         agent.start();
      } catch (ServiceException se) {
         ScishareLog.warn(sa, se.getMessage(), se);
         System.out.println("couldn't start agent: " + se.getMessage());
         System.exit(1);
      } catch (IOException ioe) {
         ScishareLog.warn(sa, ioe.getMessage(), ioe);
         System.out.println("couldn't start agent: " + ioe.getMessage());
         System.exit(1);
      }       
      ScishareLog.warn(sa, "started agent");
      ScishareExpression expr = new ScishareExpression();
      try {
         // The query is parsed only after the agent has started; a read or parse failure still
         // exits with status 1.
         expr.fromStream(in);
      } catch (IOException ioe) {
         ScishareLog.error(sa, ioe.getMessage(), ioe);
         System.out.println("couldn't read query from stream: " + ioe.getMessage());
         System.exit(1);
      }
      UserQueryMsg uqm =
         SearchUtil.createUserQueryMsg(expr, 1);
      Search search = new ScishareSearch();

      SearchResponseObserver responseObserver =
         new SearchApp.SearchAppResponseObserver();
      
      SearchHandle handle;
      // The handle observer is attached only with -O; in both cases responses go to the same
      // response observer.
      if ( observe ) {
         handle = search.createHandle(uqm,
                                                    responseObserver,
                                                    new SearchAppHandleObserver());                                                        
      } else {
         handle = search.createHandle(uqm,
                                                    responseObserver);
      }
      try {
         search.start(handle);
      } catch(InvalidHandleException ihe) {
         ScishareLog.warn(sa, ihe.getMessage(), ihe);
         System.out.println("couldn't start a search: " + ihe.getMessage());
         System.exit(1);
      }                                
      // timeout is never null after parse, so this block always runs; for example, -t 30 sleeps
      // 30000 ms. Only results that reach the observers during this wait are handled, and the
      // process then exits with status 1 even after a normal run.
      if ( timeout != null ) {
         try {
            Thread.sleep(timeout.longValue()*1000);
         } catch(InterruptedException ie) {
            // An interrupt is only logged; the exit below still happens, just sooner.
            ScishareLog.warn(sa, ie.getMessage(), ie);
         } 
         System.out.println("---------------------------------------------------------------------------------");
         System.out.println("Exiting .....");
         System.exit(1);
      }
   }

   /**
    * Builds a single igv2 network description from the multicast address and port, with the
    * process name, TTL and proxy node carried as attributes.
    */
   private static ServiceDescription[] createNetworkDescription()
   {
     ServiceDescription[] netDescs = new ServiceDescription[1];
      ServiceDescription netDesc = new ServiceDescription();

      netDesc.setProtocol("igv2");
      netDesc.setAddress(mcIPAddress);
      netDesc.setPort(mcPort);
      // Post-increment, so the first call yields agent0, the next agent1, and so on.
      netDesc.addAttribute(
                           new Attribute("processName", "agent" + Integer.toString(agentCounter++))
                           );
      netDesc.addAttribute(new Attribute("groupTTL", groupTTL));
      netDesc.addAttribute(new Attribute("nodeName", proxyIPAddress));
      netDesc.addAttribute(new Attribute("nodePort", proxyPort));
      netDescs[0] = netDesc;

      return netDescs;
   }
   
   /**
    * Builds a single HTTPS response description at natAddress:metaSharePort with resource "/".
    */
   private static ServiceDescription[] createResponseDescription()
   {
      ServiceDescription[] respDescs = new ServiceDescription[1];
      ServiceDescription respDesc = new ServiceDescription();

      respDesc.setProtocol("https");
      respDesc.setAddress(natAddress);
      respDesc.setPort(metaSharePort);
      respDesc.setResource("/");
      respDescs[0] = respDesc;
      
      return respDescs;
   }
  
   private static void parse(String[] args) throws IOException
   {
      // With no arguments, or a first argument that is not an option, usage exits at once; the
      // required -s also means an empty command line can never run.
      if (args == null || args.length == 0 || !args[0].startsWith("-")) {
         SearchApp.usage();
      }
      String inputFile = null;
      LongOpt[] longopts = createLongOpt();
      // In the option string, a letter followed by a colon takes an argument and O takes none; an
      // unknown option or a missing argument makes getopt return '?', which reaches the default
      // case.
      Getopt gOpt = new Getopt("SearchApp", args, "i:o:t:Os:u:c:T:P:m:A:g:G:l:L:M:",longopts);
      
      int c;
      while  ((c = gOpt.getopt()) != -1) {
         switch (c) {
            case 'i':
            {        
               inputFile = gOpt.getOptarg();
               break;
            }
            case 'o':
               dirItems = gOpt.getOptarg();                
               File dir = new File(dirItems);
               
               // The result of mkdir is ignored; the exists check below covers both a new folder
               // and one that already existed, and usage exits if neither holds.
               dir.mkdir();
               
               if ( !dir.exists() ) {
                  SearchApp.usage(); 
               }
               // File mode is switched on only after the folder has been confirmed.
               console = false;
               break;
            case 't':                
               // The value is parsed as a decimal number; non-numeric text throws
               // NumberFormatException, which main's IOException handler does not catch.
               timeout = new Long(gOpt.getOptarg()); 
               break;
            case 'O':
               observe = true;
               break;
            case 'm':
               mcIPAddress = gOpt.getOptarg();
               break;  
            case 'c':
               // parseInt throws NumberFormatException on non-numeric text, as with the timeout.
               mcPort = Integer.parseInt(gOpt.getOptarg());
               break;  
            case 'M':
               metaSharePort = Integer.parseInt(gOpt.getOptarg());
               break;									
            case 'g':
               logOpt = gOpt.getOptarg();
               break;
            case 'G':
               logLevel = gOpt.getOptarg();
               break; 
            case 'l':
               stableStorageRoot = gOpt.getOptarg();
               break;
            case 'T':
               groupTTL = gOpt.getOptarg();
               break;				
            case 'A':
               proxyIPAddress = gOpt.getOptarg();
               break;	
            case 'P':
               proxyPort = gOpt.getOptarg();
               break;
            case 's':
               fileNamePasswd = gOpt.getOptarg();
               break;
            case 'u':
               fileNameUI = gOpt.getOptarg();
               break;
            case 'L':
               logFile = gOpt.getOptarg();
               break;
            default:
               SearchApp.usage();
               break;
         }           
      }
            
      // The input file is opened only after all options are read; FileNotFoundException, an
      // IOException, propagates to main, which then calls usage.
      if (inputFile != null) { // if no error occurs so far the input stream is set
         in = new FileInputStream(inputFile);
      } else {
         in = System.in;
      }
              
      // For example, -t 0 or -t -3 prints this message and exits through usage.
      if (timeout != null && timeout <=0) {
         System.out.println("The timeout value must be positive");
         SearchApp.usage();
      }
      
   }
   /**
    * Each long name maps to the same character as its short option, and the flag buffer is null,
    * so getopt returns that character and one switch case handles both forms. The array size must
    * match the sixteen entries.
    */
   private static LongOpt[] createLongOpt() {
      LongOpt[] longopts = new LongOpt[16];
      
      longopts[0] = new LongOpt("mcIPAddress", LongOpt.REQUIRED_ARGUMENT, null, 'm');
      longopts[1] = new LongOpt("mcPort", LongOpt.REQUIRED_ARGUMENT, null, 'c');
      longopts[2] = new LongOpt("groupTTL", LongOpt.REQUIRED_ARGUMENT, null, 'T');
      longopts[3] = new LongOpt("pIPAddress", LongOpt.REQUIRED_ARGUMENT, null, 'A');
      longopts[4] = new LongOpt("pPort", LongOpt.REQUIRED_ARGUMENT, null, 'P');
      longopts[5] = new LongOpt("in", LongOpt.REQUIRED_ARGUMENT, null, 'i');
      longopts[6] = new LongOpt("out", LongOpt.REQUIRED_ARGUMENT, null, 'o');
      longopts[7] = new LongOpt("observe", LongOpt.NO_ARGUMENT, null, 'O');
      longopts[8] = new LongOpt("time", LongOpt.REQUIRED_ARGUMENT, null, 't');
      longopts[9] = new LongOpt("passwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
      longopts[10] = new LongOpt("ui", LongOpt.REQUIRED_ARGUMENT, null, 'u');
      longopts[11] = new LongOpt("logOpt", LongOpt.REQUIRED_ARGUMENT, null, 'g');
      longopts[12] = new LongOpt("logLevel", LongOpt.REQUIRED_ARGUMENT, null, 'G');
      longopts[13] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');
      longopts[14] = new LongOpt("metaPort", LongOpt.REQUIRED_ARGUMENT, null, 'M');
      longopts[15] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT, null, 'L');
          
      return longopts;
   }
    
   /**
    * One instance receives every response; the method is synchronized, so calls run one at a time
    * and their output lines don't interleave.
    */
   private static class SearchAppResponseObserver implements SearchResponseObserver
   {  
      public synchronized void handleResponse(SearchHandle handle,
                                              ItemDescription itemDesc)
      {
         if ( ! console ) {
            Item item = new Item();
            item.setItemDescription(itemDesc);
            try { 
               String hash = itemDesc.getAttribute("hash").getValue();
               Iterator serviceDescs = itemDesc.serviceDescriptions();
               String ipAddress = null;
               // The loop keeps only the last address; with no service descriptions ipAddress
               // stays null and the name contains "null".
               while( serviceDescs.hasNext() ) {
                  ServiceDescription sd =
                     (ServiceDescription)serviceDescs.next();
                  ipAddress = sd.getAddress();
               }
               File itemFile = new File(dirItems,
                                        hash + "_" + ipAddress + "_" +
                                        itemDesc.getName() + ".xml");
               // The name parts come from the response, so ".." or separators in them could point
               // outside the folder; such names are refused and the item is skipped with a
               // message.
               if (!isInsideFolder(new File(dirItems), itemFile)) {
                  throw new IOException("file name leads outside of " + dirItems);
               }
               item.toStream(new FileOutputStream(itemFile));             
            } catch (IOException ioe) {
               System.out.println("couldn't save the item: " + 
                                  itemDesc.getName() + ": " + ioe.getMessage());
            }
            // File mode returns here, so nothing is printed to the console for saved items.
            return;
         }           
         System.out.println(
            "---------------------------------------------------------------------------------");
         System.out.println(
            "Name: " + itemDesc.getName()
         );
         System.out.println(
            "Description: " + itemDesc.getDescription()
         );
         System.out.println(
            "Size: " + itemDesc.getValue("length"));
         // lastModified is read as milliseconds since the epoch; a non-numeric value throws
         // NumberFormatException.
         System.out.println(
            "Last Modified: " + new Date(
               Long.parseLong(itemDesc.getValue("lastModified"))
            )
         );
         // Console mode shows the first service address, while file mode uses the last one.
         System.out.println(
            "IP Address: " + ((ServiceDescription)itemDesc.serviceDescriptions().next()).getAddress()
         );
      }  
   }
 
   /**
    * Canonical paths resolve ".." and symbolic links before the comparison; for example,
    * /data/out/../x.xml becomes /data/x.xml and fails for folder /data/out.
    */
   private static boolean isInsideFolder(File folder, File file) throws IOException
   {
      String folderPath = folder.getCanonicalPath();
      // The trailing separator stops /data/out from matching a sibling such as /data/out2/x.xml.
      if (!folderPath.endsWith(File.separator)) {
         folderPath = folderPath + File.separator;
      }
      return file.getCanonicalPath().startsWith(folderPath);
   }

   /**
    * Prints the handle's search status on every update; it is attached only with -O.
    */
   private static class SearchAppHandleObserver implements HandleObserver
   {
      public void update(Handle handle)
      { 
         SearchHandle sh = (SearchHandle)handle;
         System.out.println(
            "---------------------------------------------------------------------------------");         
         System.out.println("Search status changed to: " + sh.getSearchStatus());
      }
   }
   
   /**
    * Prints the help text and always ends the process with status -1, so no caller continues past
    * it; the defaults it lists are text only and are not read from the fields.
    */
   public static void usage(){
      System.out.println("usage: java SearchApp [options]\n\n" +
            " To run Search you must enter: --passwd [-s] fileName\n" +
            " fileName is the file storing the security device password.\n\n" +
			   " Options:\n" +
            "  --in [-i] inputFile          the file that includes a scishareExpression element \n" +
            "                               to be used as the search term (if option is not specified\n" +
            "                               the scishareExpression element is read from standard input)\n\n" +
            "  --out [-o] outputFile        the folder to write the results to (if option is not specified\n" +
            "                               the results are written to the console)\n\n" +
			   "  --time [-t] tsec             the number of seconds to wait for results before exiting.\n" + 
            "  --observe [-O]               turns on printing of state updates of the search component to the console\n\n" +
			   "  --mcIPAddress [-m] ipAddress the IPAddress for multicast group. The default one is 224.26.54.32\n\n" + 
            "  --mcPort [-c] port           port for multicast group. The default one is 8094\n\n" +
            "  --metaPort [-M] port         port for metasharing. The default one is 12480\n\n" +
            "  --groupTTL [-g] groupTTL     the value for groupTTL (Time To Live). The default one is 127\n\n" +
            "  --pIPAddress [-x] ipAddress  the IPAddress for proxy. The default one is localhost\n\n" +
            "  --pPort [-y] port            the port for proxy. The default one is 1973\n\n" +
            "  --logFile [-L]               The relative name for the log file. By default is scishare.log\n\n" +
            "  --logOpt [-g] logOption      the value for log option. Enter:\n" +
            "                               stdout -- To print logging info into the console.\n" +
            "                               R -- To print logging info into the file.\n" +
            "                               [any other value] -- will turn logging OFF.\n\n" +
            "   --logLevel [-G] logLevel     a predefined value for logging level. The 4 options are:\n" +
            "                                ERROR\n" +
            "                                WARN_LEVEL\n" +
            "                                INFO_LEVEL\n" +
            "                                DEBUG_LEVEL\n" +
            "  --ui [-u] fileNameUID        load user identity. User identity info is previously stored in a file.\n\n" +
            "  --load [-l] stableRoot       the stable storage root where security device and other settings are stored.\n");
                                              
      System.exit(-1);
   }	    
}
