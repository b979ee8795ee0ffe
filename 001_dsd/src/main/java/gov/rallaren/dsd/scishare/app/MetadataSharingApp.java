/*
 * Starts one metadata-sharing node from the command line and keeps it running. main resolves the
 * storage root and option values into static fields, then sets up logging and system properties,
 * loads the database and security state, and schedules a timer task that reloads state and syncs.
 * After setting the default SSL context, it chains a database request handler to an authorization
 * handler, hands them to the sharing component with an optional observer that prints incoming
 * query criteria, and starts a network handler for one multicast group. Failures in the security,
 * SSL or network steps log, print and exit with status 1, while bad options print usage and exit
 * with -1.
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
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.RequestHandle;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.impl.AkentiRequestHandler;
import gov.rallaren.dsd.scishare.impl.DatabaseRequestHandler;
import gov.rallaren.dsd.scishare.impl.NetworkHandler;
import gov.rallaren.dsd.scishare.impl.PasswdManager;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;
import gov.rallaren.dsd.scishare.impl.ScishareLocalManager;
import gov.rallaren.dsd.scishare.impl.ScishareMetadataSharing;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.impl.UserIDMng;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.Request;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * this application offers the possibility to create a node in Metadata Sharing Component and 
 * to query the connected nodes. 
 *
 */
public class MetadataSharingApp implements ScishareConstants {


  /**
   * Set by -O; only when true does main attach a MetaSharingHandleObserver, which then writes to
   * out.
   */
  private static boolean observe = false;
  /**
   * parse sets this to the -o file, or to System.out when -o is absent; it is read only when
   * observe is true.
   */
  private static OutputStream out = null;
  
  /**
   * The default under the user's home is replaced by SCISHARE_HOME when that is set, and then by
   * -l, because parse runs after the environment lookup; main also exports the final value as
   * AUTH_BASE.
   */
  private static String stableStorageRoot = System.getProperty("user.home") + File.separator + ".SCISHARE"; 
  //default value for multicast port
  private static  int  mcPort = 8094;
  
  //default value for multicast IP address
  private static String mcIPAddress = "224.26.54.32";
  
   //default value for TTL
  private static String groupTTL = "127";
  
  //default value for proxy IP address
  private static String proxyIPAddress = "localhost";
  
  //default value for proxy port
  private static String proxyPort = "1973";
  
  /**
   * main post-increments this once, so the node's processName attribute is scishare_node0.
   */
  private static int nodeCounter = 0;
  /**
   * Sync period in seconds from -S, where 0 means sync once; for example -S 30 gives a timer
   * period of 30 * 1000 = 30000 ms.
   */
  private static long scheduledTime = 0;

  /**
   * Per usage, R sends logging to a file, stdout sends it to the console, and any other value
   * turns it off.
   */
  private static String logOpt = "R";
  private static String logLevel  = "ERROR";
  /**
   * Required: main calls usage, which exits, when no -s file was given.
   */
  private static String fileNamePasswd;
  /**
   * Optional: the user identity is loaded only when -u names a file.
   */
  private static String fileNameUI;
  private static String logFile;
  
  public static void main( String[] args ){

    MetadataSharingApp  msp  = new MetadataSharingApp();
 
    // A first argument that is not an option is rejected; usage exits the JVM, so nothing below
    // runs.
    if ((args.length > 0) && (!(args[0].startsWith("-")))) {
      usage();
    }

    try{
      // If the variable is missing, or reading it throws IOException, the default root stays in
      // place and the exception is ignored.
      String scishareHome = AppUtil.getEnvVar("SCISHARE_HOME");
      if(scishareHome != null){
        stableStorageRoot = scishareHome;
      }
    }catch(IOException ioe){}
               
    try {
      // An IOException here comes from opening the -o file and ends in usage, which exits.
      parse(args);
    } catch (IOException e) {
      usage();
    }

    // Runs after parse so that the chosen root, option, level and file all take effect.
    ScishareLog.setupLogging(stableStorageRoot, logOpt, logLevel, logFile);
    // Both properties are set before the authorization and security objects are first obtained
    // below.
    System.getProperties().setProperty("AUTH_BASE", stableStorageRoot);
    System.getProperties().setProperty("AUTHORIZATION_MANAGER_CLASS_NAME", "gov.rallaren.dsd.auth.akenti.AkentiAuthorizationManager");
   
    // Checked after logging is set up, so the warning reaches the configured log.
    if( ( fileNamePasswd == null )) {
      ScishareLog.warn(msp, "Cannot start the application. " +
                       "Missing the password."  );
      System.out.println("Cannot start the application. " +
                         "Missing the password."  );
      usage();
    }
   
    //start the inter-group node
    ScishareUtil.startInterGroupNode();
    ScishareDatabase database = new ScishareDatabase();
      
    //create an instance of ScishareLocalManager used for sync data in database
    ScishareLocalManager slm = new ScishareLocalManager(database);

    // A load failure is only reported, and the node goes on with whatever state the database and
    // manager hold.
    try {
      database.loadState(stableStorageRoot);
      slm.loadState(stableStorageRoot);
    } catch (IOException ioe) {
      ScishareLog.warn(msp, "couldn't load database ", ioe);
      System.out.println("couldn't load database: " + ioe.getMessage());
    }
       

    // Set just before PasswordManager.getInstance, whose result the next line casts to
    // PasswdManager.
    System.setProperty("PASSWORD_MANAGER_CLASS_NAME", "gov.rallaren.dsd.scishare.impl.PasswdManager");

    try{
      // The password file is read first, before the provider, LDAP, authorization, resource map
      // and pseudo user are set up; any exception caught below ends the process.
      PasswdManager pm = (PasswdManager)PasswordManager.getInstance();
      pm.readPassword(AppUtil.readFromFile(fileNamePasswd));
      // Registers Bouncy Castle as a JCE provider for the security calls that follow.
      Security.addProvider(new BouncyCastleProvider());
      LDAPUtil.init();
      AuthorizationManager.getInstance().load();
      ScishareResourceMap.getInstance().load();
      PseudoUser.getInstance().init();
      if (fileNameUI != null){
        // setClassProperty runs before getInstance, whose result is cast to UserIDMng.
        UserIDMng.setClassProperty();
        UserIDMng  uid = (UserIDMng)UserIdentityManager.getInstance();
        String  userIdentity = String.valueOf(AppUtil.readFromFile(fileNameUI));
        uid.setUserIdentity(userIdentity);
        uid.loadUserIdentity();
      }
    }catch(AuthorizationException ae){
      ScishareLog.warn(msp, "couldn't load from previous state ", ae.getMessage(), ae);
      System.out.println("couldn't load security settings: " + ae.getMessage());
      System.exit(1);
    }catch(GeneralSecurityException gse){
      ScishareLog.warn(msp, gse.getMessage(), gse);
      System.out.println("couldn't load security settings: " + gse.getMessage());
      System.exit(1);
    }
    catch (IOException ioe) {
      ScishareLog.warn(msp, ioe.getMessage(), ioe );
      System.out.println("couldn't load : " + ioe.getMessage());
      System.exit(1);
    }
        
    //Timer and watcher file for sync
    TimerTask timerTask = new WatcherFileTask(slm);
    // The no-argument Timer runs on a non-daemon thread, so it keeps the JVM alive after main
    // returns.
    Timer  timer = new Timer();
    ScishareLog.info(msp, "Synchronizing database... ");
    // With -S absent the task runs once at once; with -S 10 it runs at once and then every 10000
    // ms.
    if (scheduledTime == 0)
      timer.schedule(timerTask, 0);
    else
      timer.schedule(timerTask, 0, scheduledTime * 1000);
  
    try {
      // The SSL context from SSLAuthUtil becomes the default before the network handler is built
      // and started.
      SSLUtil.setDefaultSSLContext(SSLAuthUtil.getSSLContext());
    } catch (GeneralSecurityException gse) {
      ScishareLog.warn(msp, "Couldn't set SSLContext: " , gse);
      System.out.println("couldn't set SSLContext: " + gse.getMessage());
      System.exit(1);
    } catch (IOException ioe) {
      ScishareLog.warn(msp, "Couldn't set SSLContext: ", ioe);
      System.out.println("couldn't set SSLContext: " + ioe.getMessage());
      System.exit(1);
    }
    
    // Requests go to the database handler first, and setNext passes them on to an Akenti handler
    // built with null.
    DatabaseRequestHandler drh = new DatabaseRequestHandler(database);
    ScishareMetadataSharing sms = new ScishareMetadataSharing();
    // Without -O the observer is set to null explicitly.
    if(observe){
      sms.setObserver(new MetaSharingHandleObserver(out));
    }else{
      sms.setObserver(null);
    }
    drh.setNext(new AkentiRequestHandler(null));
    sms.setHandler(drh);

    NetworkHandler netHandler = new NetworkHandler(sms);
      
    //service description of the multicast group this node joins
    ServiceDescription[] sds = new ServiceDescription[1];
    // Describes the single multicast group this node joins, using the parsed or default address,
    // port and TTL.
    ServiceDescription sd = new ServiceDescription();
    sd.setProtocol("igv2");
    sd.setAddress(mcIPAddress);
    sd.setPort(mcPort);
    sd.addAttribute(new Attribute("groupTTL", groupTTL));
    sd.addAttribute(new Attribute("processName", "scishare_node" + Integer.toString(nodeCounter++)));
    // The proxy address and port are advertised as this node's name and port.
    sd.addAttribute(new Attribute("nodeName", proxyIPAddress));
    sd.addAttribute(new Attribute("nodePort", proxyPort));
    sds[0] = sd;
     
    try {
      netHandler.setServiceDescription(sds);
    } catch (IOException ioe) {
      ScishareLog.warn(msp, "couldn't set service description for metadata ", ioe);
      System.out.println("couldn't set service description for metadata: " + ioe.getMessage());
      System.exit(1);
    }

    try {
      // Started last, after handlers, observer and service description are in place.
      netHandler.start();
      ScishareLog.info(msp, "Starting metasharing service...");
    } catch (IOException ioe) {
      ScishareLog.warn(msp, "couldn't start metasharing service ", ioe);
      System.out.println("couldn't start metasharing service: " + ioe.getMessage());
      System.exit(1);
    }
         
  }
    
  /**
   * Fills the static option fields from args; each long option maps to the same character as its
   * short form, so one switch handles both.
   */
  private static void parse(String[] args) throws IOException{

    LongOpt  [] longopts = new LongOpt[14];
    longopts[0] = new LongOpt("mcIPAddress", LongOpt.REQUIRED_ARGUMENT, null, 'm');
    longopts[1] = new LongOpt("mcPort", LongOpt.REQUIRED_ARGUMENT, null, 'c');
    longopts[2] = new LongOpt("groupTTL", LongOpt.REQUIRED_ARGUMENT, null, 't');
    longopts[3] = new LongOpt("pIPAddress", LongOpt.REQUIRED_ARGUMENT, null, 'x');
    longopts[4] = new LongOpt("pPort", LongOpt.REQUIRED_ARGUMENT, null, 'y');
    longopts[5] = new LongOpt("out", LongOpt.REQUIRED_ARGUMENT, null, 'o');
    longopts[6] = new LongOpt("observe", LongOpt.NO_ARGUMENT, null, 'O'); 
    longopts[7] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');
    longopts[8] = new LongOpt("logOpt", LongOpt.REQUIRED_ARGUMENT , null, 'g');
    longopts[9] = new LongOpt("logLevel",  LongOpt.REQUIRED_ARGUMENT, null, 'G');
    longopts[10] = new LongOpt("passwd", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longopts[11] = new LongOpt("ui", LongOpt.REQUIRED_ARGUMENT, null, 'u');
    longopts[12] = new LongOpt("sync", LongOpt.REQUIRED_ARGUMENT, null, 'S');
    longopts[13] = new LongOpt("logFile", LongOpt.REQUIRED_ARGUMENT,  null, 'L');

    // In the option string a colon marks an option that takes an argument, so O alone is a flag.
    Getopt gOpt = new Getopt("MetadataSharingApp", args, "m:c:t:x:y:o:l:Og:G:s:u:S:L:", longopts);
    int c;
    String outputFile = null;

    // getopt returns -1 after the last option; an unknown option reaches default, and usage exits.
    while((c = gOpt.getopt()) != -1){
      switch(c)
      {
        case 'm':
          mcIPAddress = gOpt.getOptarg();
          break;
        case 'c':
          // The port value must parse as an int.
          mcPort = Integer.parseInt(gOpt.getOptarg());
          break;
        case 'L':
          logFile = gOpt.getOptarg();
          break;
        case 'G':
          logLevel = gOpt.getOptarg();
          break;
        case 'g':
          logOpt = gOpt.getOptarg();
          break;
        case 'S':
          // The delay must parse as a long and is taken as seconds by main.
          scheduledTime = Long.parseLong(gOpt.getOptarg());
          break;
        case 't':
          groupTTL = gOpt.getOptarg();
          break;
        case 'x':
          proxyIPAddress = gOpt.getOptarg();
          break;
        case 'y':
          proxyPort = gOpt.getOptarg();
          break;
        case 'u':
          fileNameUI = gOpt.getOptarg();
          break;
        case 'O':
          observe = true;
          break;
        case 'o':
          outputFile = gOpt.getOptarg();
          break;
        case 'l':
          stableStorageRoot = gOpt.getOptarg();
          break;
        case 's':
          fileNamePasswd = gOpt.getOptarg();
          break;
        default:
          usage();
          break;
      }
    }

    // The output stream is opened only after every option is read, so a later -o overrides an
    // earlier one.
    if(outputFile != null){
      out = new FileOutputStream(outputFile);
    }else{
        out = System.out;
    }

  }
  
  /**
   * Prints the option help and exits with -1, so a call to it never returns to its caller.
   */
  private static void usage(){
    System.out.println("\nusage: java MetadataSharingApp [options]\n"
      +"\n To run meta sharing you must enter: --passwd [-s] fileName"
      +"\n fileName is the file storing the security device password.\n"
      +"\n Options:"
      +"\n   --mcIPAddress [-m] IPAddress -- The IPAddress for multicast group. The default one is 224.26.54.32\n"
      +"\n   --mcPort [-c] port -- Port for multicast group. The default one is 8094\n"
      +"\n   --groupTTL [-g] groupTTL -- The value for groupTTL (Time To Live). The default one is 127\n"
      +"\n   --pIPAddress [-x] IPAddress -- The IPAddress for proxy. The default one is localhost\n"
      +"\n   --pPort [-y] port -- The port for proxy. The default one is 1973\n"
      +"\n   --out [-o] outputFile -- The file to write the results to (if option is not specified"
      +"\n                           the results are written to the console)\n"
      +"\n   --load [-l] stableStorageRoot -- The name of the directory where database and SD (Security Device)"
      +"\n                                   is stored. By default [home directory]/.SCISHARE will be used.\n"
      +"\n   --observe [-O] -- Turns on printing of state updates of the sharing component.\n"
      +"\n   --logFile [-L]           The relative name for the log file. By default is scishare.log\n"
      +"\n   --logOpt [-g] logOption      the value for log option. Enter:"
      +"\n                                stdout -- To print logging info into the console."
      +"\n                                R -- To print logging info into the file."
      +"\n                                [any other value] -- will turn logging OFF.\n"
      +"\n   --logLevel [-G] logLevel     a predefined value for logging level. The 4 options are:"
      +"\n                                ERROR"
      +"\n                                WARN_LEVEL"
      +"\n                                INFO_LEVEL"
      +"\n                                DEBUG_LEVEL"
      +"\n   --ui [-u] fileNameUID -- Load user identity. User identity info is previously stored in a file."
      +"\n   --sync [-S] delay -- Defines the delay between execution of sync. By default sync will run only once."
      +"\n");
    System.exit(-1);
  }
     
  /**
   * Prints the search criteria of each query handle it is notified of; the fields are not reset
   * between calls, so a value absent from a later query keeps the one from an earlier query.
   */
  private static class MetaSharingHandleObserver implements HandleObserver{

    private PrintWriter writer = null;
    private String ipAddress = null;
    private String name = null;
    private String desc = null;
    private int minSize = 0;
    private int maxSize = 0;
    private boolean isExact = false;

    MetaSharingHandleObserver(OutputStream out){
      // The writer wraps out and is flushed after each message rather than closed.
      writer = new PrintWriter(out);
    }

    public void update(Handle handle){
  
      // Handles of any other type get a one-line notice and nothing else.
      if(!(handle instanceof RequestHandle)){
        writer.println("The handle is not an instance of RequestHandle");
        writer.flush();
        return;
      }
      RequestHandle reqHandle = (RequestHandle)handle;
      Request  request = reqHandle.getRequest();
      // The request is looked up under the key QueryMsg; when there is none, a notice is printed.
      if( request.getRequest("QueryMsg") == null){
        writer.println("The request is not an instance of QueryMsg");
        writer.flush();
        return;
      }
      QueryMsg qm = (QueryMsg)request.getRequest("QueryMsg");
      // If parsing fails, the message is printed and the fields are still printed below.
      try {
        setQueryInfo(qm);
      }catch(IOException ioe){
        writer.println(ioe.getMessage());
        writer.flush();
      }
         
      writer.println("------------Query Info------------------");
      if( name != null){ 
        // isExact only changes the label, from Name to Exact Name.
        if( !isExact){
          writer.println("Name: " + name);
        }else{
          writer.println("Exact Name: " + name);
        }
      } 
      if( desc != null)
        writer.println("Description: " + desc);
      // A size of 0 or less is treated as unset and not printed.
      if( minSize > 0)
        writer.println("Minimum size: " + minSize);
      if( maxSize > 0)
        writer.println("Maximum size: " + maxSize);
      if(ipAddress != null)
        writer.println("IP Address: " + ipAddress);
      writer.flush();
    }

    // collects the sender address and the search criteria from the query message
    public void setQueryInfo(QueryMsg queryMsg) throws IOException{

      // Each service description overwrites ipAddress, so only the last one's address is kept.
      Iterator  isd =  queryMsg.serviceDescriptions();
      while(isd.hasNext()) { 
        ServiceDescription sd = (ServiceDescription)isd.next();
        ipAddress = sd.getAddress();
      }
      
      Iterator it =  queryMsg.queries();
      while(it.hasNext()) { 
        Query query = (Query)it.next();
        Iterator ie = query.expressions();
        // Every expression overwrites all five criteria, so the last expression of the last query
        // wins.
        while(ie.hasNext()) { 
          Expression exp = (Expression)ie.next();
          ScishareExpression  se = new ScishareExpression();
          // The expression content is turned into bytes with the platform default charset and
          // parsed by ScishareExpression.
          se.fromStream( new ByteArrayInputStream(exp.getContent().getBytes()));
          name = se.getName();
          isExact = se.isNameExact();
          desc = se.getDescription();
          maxSize = se.getLengthLessThan();
          minSize = se.getLengthGreaterThan();
        }
      }
    }
    
  }


  /**
   * Runs on the Timer thread, once or periodically as main schedules it, and shares the
   * ScishareLocalManager built in main.
   */
  static class WatcherFileTask extends TimerTask{
    private ScishareLocalManager slm = null;
    
    public WatcherFileTask(ScishareLocalManager slm){
      this.slm = slm;
    }
    public void run(){
      try{
        // Reloads the resource map, then the manager's state from the storage root, picking up
        // changes made since the last run.
        ScishareResourceMap.getInstance().load();
        slm.loadState(stableStorageRoot);
      } catch (IOException ioe) {
        // Load failures are only logged, so a failed reload does not stop later runs of the timer.
        ScishareLog.warn(MetadataSharingApp.class, "couldn't synchronize ", ioe);
      }  
      catch (AuthorizationException ae){
        ScishareLog.warn(MetadataSharingApp.class, "couldn't synchronize ", ae);
      }
      // sync runs even when loading failed, using whatever state the manager already holds.
      slm.sync();
    }
  }
}
