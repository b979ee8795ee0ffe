package gov.rallaren.dsd.scishare.util;

/**
 * Preference, property and policy keys; renaming a value breaks lookups of data already stored
 * under the old key.
 */
public interface ScishareConstants {
    
    // Property which represents download view property in Preferences table
    public final static String DOWNLOAD_VIEW_PROPERTY = "download";
    // Property which represents sharing property in Preferences table
    public final static String SHARING_PROPERTY = "sharing";
    // Property which represents logging property in Preferences table
    public final static String LOGGING_PROPERTY = "logging";
    // Property which represents security property in Preferences table
    public final static String SECURITY_PROPERTY = "security";
    // Property which represents sort order property in Preferences table
    public final static String SORT_ORDER = "sort";
    // Default Last Execution time message
    public final static String DEFAULT_LASTEXECTIME_MSG = "Application executes for the first time!";
    // Execution time message
    public final static String EXECUTION_TIME = "Execution Time";
    // Properties that we define which are put in the properties file
    // and can be accessed using the getProperties() of PropertiesManager object
    // Specifies the logging option
    public final static String LOG_OPT    = "logOpt";
    /**
     * Logging type changes need a restart; this label warns the user of that.
     */
    public final static String WARNING_LABEL = " Warning: Restart the application to set new logging type.";
    // Specifies the level of the logging
    public final static String LOG_LEVEL  = "logLevel";
    // Defines no logging properties
    public final static String NO_LOG     = "noLog";
    // Defines logging to standard output
    public final static String CONSOLE_LOG = "stdout";
    // Defines logging to Rolling File Appender
    public final static String FILE_LOG = "R";
    // Defines the Error level of logging
    public final static String ERROR_LEVEL = "ERROR";
    // Defines the Warn level of logging
    public final static String WARN_LEVEL = "WARN_LEVEL";
    // Defines the Info level of logging
    public final static String INFO_LEVEL = "INFO_LEVEL";
    // Defines the Debug level of logging
    public final static String DEBUG_LEVEL = "DEBUG_LEVEL";
    // Timeout Value
    public final static String TIMEOUT_VALUE = "timeoutValue";
    // Metadata Share Option
    public final static String SHARE_METADATA = "shareMetadata";
    // Data Share Option
    public final static String SHARE_DATA = "shareData";
    // Last Execution time
    public final static String LAST_EXECUTION_TIME = "lastExecutionTime";
    // Default value of Timeout
    public final static String DEFAULT_TIMEOUT_VALUE = "0";
    // Default value of metadata Share Option
    public final static boolean DEFAULT_METADATA_SHARE_OPT = true;
    // Default value of DatatSharing Option
    public final static boolean DEFAULT_DATA_SHARE_OPT = false;
    // Default value of UploadView
    public final static boolean DEFAULT_UPLOAD_VIEW_OPTION = false;
    // Default value of QueryView
    public final static boolean DEFAULT_QUERY_VIEW_OPTION = false;
    
    // Property whether application should connect on start up
    public final static String CONNECT_ON_START_UP = "connectOnStartUp";
    // Property which represents the option of whether the software is to
    // download MAX or Unlimited simultaneous downloadable files
    public final static String SIM_DOWNLOAD_OPTION = "simDownloadOption";
    // Property which represent the total number of
    // simultaneous downloads allowed
    public final static String NUM_SIM_DOWNLOADS = "numSimDownloads";
    // Specifies whether selected file(s) that the software was unable
    // to download the first time should automatically attempt to re-download.
    public final static String RETRY_OPTION = "retryOption";
    // Specifies the number of times software will attempt re-download
    public final static String NUM_RETRY = "numRetry";
    // Specifies the time in milliseconds software will wait in between each 
    // retry attempt
    public final static String RETRY_TIMER = "retryTimer";
    // Specifies whether Query View is enable or disable after launching
    // the software
    public final static String QUERY_VIEW_OPTION = "queryViewOption";
    // Specifies whether Upload View is enable or disable after launching
    // the software
    public final static String UPLOAD_VIEW_OPTION = "uploadViewOption";
    // Property which represents the default location where files will be
    // downloaded to.
    public final static String DOWNLOAD_FOLDER = "downloadFolder";
    // Default value of simDownloadOption
    public final static String DEFAULT_SIM_DOWNLOAD_OPTION = "Unlimited";
    // Default value of numSimDownload
    public final static int DEFAULT_NUM_SIM_DOWNLOADS = 10;
    // Default value of re-download option
    public final static boolean DEFAULT_RETRY_OPTION = false;
    // Default value of number of retry
    public final static String DEFAULT_NUM_RETRY = "1";
    // Default value of retry timer
    public final static String DEFAULT_RETRY_TIMER = "60000";
    // Default value of download folder
    public final static String DEFAULT_DOWNLOAD_FOLDER = "downloads";
    // Default value of column
    public final static int DEFAULT_COLUMN = -1;
    // Default value of order
    public final static boolean DEFAULT_ORDER = false;
    
    // Preferences keys for storing table Sort information for each panel
    // Sort order column for search panel
    public final static String SEARCH_COLUMN = "searchColumn";
    // Sort order for search panel
    public final static String SEARCH_ORDER = "searchOrder";
    // Sort order column for download view panel
    public final static String QUERY_VIEW_COLUMN = "queryViewColumn";
    // Sort order for download view panel
    public final static String QUERY_VIEW_ORDER = "queryViewOrder";
    // Sort order column for upload view panel
    public final static String UPLOAD_VIEW_COLUMN = "uploadViewColumn";
    // Sort order for upload view panel
    public final static String UPLOAD_VIEW_ORDER = "uploadViewOrder";
    // Sort order column for download panel THAT IS NOT PERSISTED
    public final static String TRANSFER_COLUMN = "transferColumn";
    // Sort order for download panel THAT IS NOT PERSISTED
    public final static String TRANSFER_ORDER = "transferOrder";
    
    // Default Port Number
    public final static int DEFAULT_PORT = 10000;
    // Default Meta Port Number 
    public final static int DEFAULT_META_PORT = 12480;

    // Meta Sharing Port Number
    public final static String META_SHARE_PORT = "metaport";
    // Data Sharing Port Number
    public final static String DATA_SHARE_PORT = "dataport";
    
    // Multicast Address
    public final static String MULTICAST = "multicast";
    // Proxy Address
    public final static String PROXY_ADDRESS = "pAddress";
    // Proxy Port Number
    public final static String PROXY_PORT = "pPort";
    
    // Multicast IP Address
    public final static String MULTICAST_IP_ADDRESS = "mcIPAddress";
    // Multicast Port Number
    public final static String MULTICAST_PORT = "mcPort";
    // Group TTL 
    public final static String GROUP_TTL = "groupTTL";
    
    // The Java Beans Property name for StableStorageRoot
    public final static String STABLE_STORAGE_ROOT = "stableStorageRoot";
    // Last part of the Path for private Storage of User
    public final static String STABLE_SCISHARE = ".SCISHARE";
    // The folder name in the ".Scishare" folder that contains downloaded meta data
    public final static String STORAGE = "storage";
    // The root of where all authorization state data will be persisted
    public final static String AUTH_BASE = "AUTH_BASE";
    // The name of the folder in the auth base where the auth manager state is persisted
    public final static String AUTH_STATE = "AUTH_STATE";
    /** Name of the Public Policy */
    public final static String PUBLIC_POLICY = "PUBLIC";
    /** Name of the Private Policy  */
    public final static String PRIVATE_POLICY = "PRIVATE";
    /** Name of the Trusted Policy */
    public final static String TRUSTED_POLICY = "TRUSTED";
    
    /** name of special policy which resources like all Schemas, Facilities, Projects
     * belong.  This policy cannot be used to map metadata or Data resources, like PUBLIC or PRIVATE
     * policies
     */
    public final static String NO_POLICY = "NO POLICY";
    // Name of the USER Identity Category
    public final static String USER_IDENTITY = "USER IDENTITY";
    // Name of the Pseudo USER
    public final static String PSEUDO_USER = "PSEUDO USER";
    // Name of the Trusted Policy in the Authorization Manager
    public final static String TRUSTED = "TRUSTED";
    // Name of the User Policy in the Authorization Manager
    public final static String USER = "USER";
    //-- Property of the PropertiesManager
    // User Identity Manager Based Class Name
    public final static String USER_IDENTITY_MANAGER_CLASS_NAME = "USER_IDENTITY_MANAGER_CLASS_NAME";
    // NAT Based User Identity Manager
    public final static String NAT = "NAT";
    
    // Is True if untrusted users are to be sent to the ui through meta share node.
    public final static String UNTRUSTED_USERS = "UNTRUSTED_USERS";
    // Used for the PropertiesManager
    public final static String SHOW_UNTRUSTED_USERS = "SHOW_UNTRUSTED_USERS";

}
