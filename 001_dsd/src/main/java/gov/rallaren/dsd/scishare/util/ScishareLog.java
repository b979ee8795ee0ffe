package gov.rallaren.dsd.scishare.util;

import java.io.File;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Keeps one log4j property set holding both the stdout and file appenders, so switching type only
 * changes the root logger and output file.
 */
public class ScishareLog {
    /**
     * Stays null until setupLogging runs; every logging method dereferences it, so any call made
     * earlier throws NullPointerException.
     */
    private static Log log;
    private static Properties log4jProp = new Properties();
    
    static {
        // set settings for stdout
        // It's better not to change these. two sets of logging are kept
        // so that they logging program can switch back and forth
        // from the two types of logging i.e. logging to file and logging to stdout
        // without having to change the hard coded settings.
        // Changing logging properties will still change the current logging
        // input, but once the logging program switches properties again,
        // old logging preferences will apply.
        log4jProp.setProperty("log4j.appender.stdout","org.apache.log4j.ConsoleAppender");
        // The stdout and file appenders use the same pattern so output looks alike whichever is
        // chosen.
        log4jProp.setProperty("log4j.appender.stdout.layout","org.apache.log4j.PatternLayout");
        log4jProp.setProperty("log4j.appender.stdout.layout.ConversionPattern", "%-5p %d{ISO8601} %t %c{2} - %m%n");
        
        // set settings for file
        log4jProp.setProperty("log4j.appender.R", "org.apache.log4j.RollingFileAppender");
        // We will append the location of the file later
        log4jProp.setProperty("log4j.appender.R.File", "scishare.log");
        
        // Each file rolls at 500KB; with 10 backups the disk use is capped near 5.5MB.
        log4jProp.setProperty("log4j.appender.R.MaxFileSize", "500KB");
        // Keep 10 backup files
        log4jProp.setProperty("log4j.appender.R.MaxBackupIndex", "10");
        // a program that logs before (or without) setupLogging, as the single-pane windows do,
        // logs through log4j's own configuration
        log = LogFactory.getLog(ScishareLog.class);
        log4jProp.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
        log4jProp.setProperty("log4j.appender.R.layout.ConversionPattern", "%-5p %d{ISO8601} %t %c{2} - %m%n");
        
    }    /** Creates a new instance of ScishareLog */
    private ScishareLog() {
        
    }
    
    /**
     * Sets up the logging properties for this logging class
     * @param stableStorageRoot Storage Location of the stable storage root
     * @param logType Type of the logging. Valid types of logging are FileLog and ConsoleLog
     @param logLevel Level of the logging
     @param fileName Name of the output file
     */
    public static void setupLogging( String stableStorageRoot, String logType,
            String logLevel, String fileName ) {
        
        // If fileName is empty set the output file to scishare.log
        if( fileName == null || fileName.length() == 0 )
            fileName = "scishare.log";
        
        // if stableStorageRoot is not set, throw an exception.
        if( stableStorageRoot == null )
            throw new IllegalArgumentException("StableStorageRoot is null");
        
        // If logType is not set, set the logType to noLog
        if( logType == null )
            logType = ScishareConstants.NO_LOG;
        
        // If log level is not set, set the logLevel to 0
        // that turns off scishare logging
        if( logLevel == null )
            logLevel = "0";
        
        // Set the output file name of the logging
        log4jProp.setProperty("log4j.appender.R.File", stableStorageRoot
        +File.separator+fileName);
        
        // Only the stdout and R appender names enable the root logger, at ERROR level; any other
        // type, including noLog, turns it off.
        if( logType.equals( ScishareConstants.FILE_LOG ) ||
                logType.equals( ScishareConstants.CONSOLE_LOG ) )
            // log all log4j and scishare event to the chosen appender
            log4jProp.setProperty("log4j.rootLogger", ScishareConstants.ERROR_LEVEL + ", " + logType);
        else
            // Turn the root logger off
            log4jProp.setProperty("log4j.rootLogger", "OFF");
        
        // The level names WARN_LEVEL, INFO_LEVEL and DEBUG_LEVEL stand for log4j's WARN, INFO, DEBUG
        if( logLevel.endsWith( "_LEVEL" ) )
            logLevel = logLevel.substring( 0, logLevel.length() - "_LEVEL".length() );

        // Set the logging level of the scishare package
        log4jProp.setProperty("log4j.logger.gov.rallaren.dsd.scishare", logLevel);
        
        // Enable logging of older modules.
        log4jProp.setProperty("log4j.logger.gov.rallaren.dsd.rsgc.ig.old.node", logLevel);
        
        // reconfigure all log4j properties again.
        PropertyConfigurator.configure(log4jProp);
        // The Log is fetched again after each reconfigure so it reflects the new properties.
        log = LogFactory.getLog(ScishareLog.class);
        // A throwaway instance is passed only so the caller prefix names this class.
        info(new ScishareLog(), "Logging started using Log4J", null, null);
    }
    /**
     * Log with Log.fatal() if notice is enabled.  Information is encoded as
     * "[caller]: msg -- info"
     * where the caller is the Class whose type is extracted from the obj,
     * msg is user supplied message, -- info is optional debugging information.
     * @param msg user supplied message.
     * @param obj optional debugging information.
     */
    
    public static void fatal(Object caller, String msg, Object obj) {
        // The logging overloads all funnel into the four-argument form, which formats "[class]:
        // msg -- obj" and attaches the exception.
        fatal(caller, msg, obj, null);
    }
    /**
     * @see #fatal(Object, String, Object)
     * @param msg
     */
    public static void fatal(Object caller, String msg) {
        fatal(caller, msg, null, null);
    }
    
    /**
     * @see #fatal(Object, String, Object)
     */
    public static void fatal(Object caller, String msg, Exception e) {
        fatal(caller, msg, null, e);
    }
    /**
     * @see #fatal(Object, String, Object)
     */
    public static void fatal(Object caller, String msg, Object obj, Exception e) {
        // A null caller is logged as "unknown", and the " -- obj" suffix is omitted when obj is
        // null.
        if(log.isFatalEnabled()) {
            log.fatal("["+(caller != null ? caller.getClass().getName() : "unknown")
            +"]: "+msg+(obj != null ? " -- "+obj : ""), e);
        }
    }
    
    /**
     * Log with Log.error() if notice is enabled.  Information is encoded as
     * "[caller]: msg -- info"
     * where the caller is the Class whose type is extracted from the obj,
     * msg is user supplied message, -- info is optional debugging information.
     * @param msg user supplied message.
     * @param obj optional debugging information.
     */
    
    public static void error(Object caller, String msg, Object obj) {
        error(caller, msg, obj, null);
    }
    /**
     * @see #error(Object, String, Object)
     * @param msg
     */
    public static void error(Object caller, String msg) {
        error(caller, msg, null, null);
    }
    
    /**
     * @see #error(Object, String, Object)
     */
    public static void error(Object caller, String msg, Exception e) {
        error(caller, msg, null, e);
    }
    /**
     * @see #error(Object, String, Object)
     */
    public static void error(Object caller, String msg, Object obj, Exception e) {
        if(log.isErrorEnabled()) {
            log.error("["+(caller != null ? caller.getClass().getName() : "unknown")
            +"]: "+msg+(obj != null ? " -- "+obj : ""), e);
        }
    }
    
    /**
     * Log with Log.warn() if notice is enabled.  Information is encoded as
     * "[caller]: msg -- info"
     * where the caller is the Class whose type is extracted from the obj,
     * msg is user supplied message, -- info is optional debugging information.
     * @param msg user supplied message.
     * @param obj optional debugging information.
     */
    
    public static void warn(Object caller, String msg, Object obj) {
        warn(caller, msg, obj, null);
    }
    /**
     * @see #warn(Object, String, Object)
     * @param msg
     */
    public static void warn(Object caller, String msg) {
        warn(caller, msg, null, null);
    }
    
    /**
     * @see #warn(Object, String, Object)
     */
    public static void warn(Object caller, String msg, Exception e) {
        warn(caller, msg, null, e);
    }
    /**
     * @see #warn(Object, String, Object)
     */
    public static void warn(Object caller, String msg, Object obj, Exception e) {
        if(log.isWarnEnabled()) {
            log.warn("["+(caller != null ? caller.getClass().getName() : "unknown")
            +"]: "+msg+(obj != null ? " -- "+obj : ""), e);
        }
    }
    
    /**
     * Log with Log.info() if notice is enabled.  Information is encoded as
     * "[caller]: msg -- info"
     * where the caller is the Class whose type is extracted from the obj,
     * msg is user supplied message, -- info is optional debugging information.
     * @param msg user supplied message.
     * @param obj optional debugging information.
     */
    
    public static void info(Object caller, String msg, Object obj) {
        info(caller, msg, obj, null);
    }
    /**
     * @see #info(Object, String, Object)
     * @param msg
     */
    public static void info(Object caller, String msg) {
        info(caller, msg, null, null);
    }
    
    /**
     * @see #info(Object, String, Object)
     */
    public static void info(Object caller, String msg, Exception e) {
        info(caller, msg, null, e);
    }
    
    /**
     * @see #info(Object, String, Object)
     */
    public static void info(Object caller, String msg, Object obj, Exception e) {
        if(log.isInfoEnabled()) {
            log.info("["+(caller != null ? caller.getClass().getName() : "unknown")
            +"]: "+msg+(obj != null ? " -- "+obj : ""), e);
        }
    }
    /**
     * Log with Log.debug() if notice is enabled.  Information is encoded as
     * "[caller]: msg -- info"
     * where the caller is the Class whose type is extracted from the obj,
     * msg is user supplied message, -- info is optional debugging information.
     * @param msg user supplied message.
     * @param obj optional debugging information.
     */
    
    public static void debug(Object caller, String msg, Object obj) {
        debug(caller, msg, obj, null);
    }
    /**
     * @see #debug(Object, String, Object)
     * @param msg
     */
    public static void debug(Object caller, String msg) {
        debug(caller, msg, null, null);
    }
    
    /**
     * @see #debug(Object, String, Object)
     */
    public static void debug(Object caller, String msg, Exception e) {
        debug(caller, msg, null, e);
    }
    /**
     * @see #debug(Object, String, Object)
     */
    public static void debug(Object caller, String msg, Object obj, Exception e) {
        if(log.isDebugEnabled()) {
            log.debug("["+(caller != null ? caller.getClass().getName() : "unknown")
            +"]: "+msg+(obj != null ? " -- "+obj : ""), e);
        }
    }
    /**
     * Log with Log.trace() if notice is enabled.  Information is encoded as
     * "[caller]: msg -- info"
     * where the caller is the Class whose type is extracted from the obj,
     * msg is user supplied message, -- info is optional debugging information.
     * @param msg user supplied message.
     * @param obj optional debugging information.
     */
    
    public static void trace(Object caller, String msg, Object obj) {
        trace(caller, msg, obj, null);
    }
    /**
     * @see #trace(Object, String, Object)
     * @param msg
     */
    public static void trace(Object caller, String msg) {
        trace(caller, msg, null, null);
    }
    
    /**
     * @see #trace(Object, String, Object)
     */
    public static void trace(Object caller, String msg, Exception e) {
        trace(caller, msg, null, e);
    }
    /**
     * @see #trace(Object, String, Object)
     */
    public static void trace(Object caller, String msg, Object obj, Exception e) {
        if(log.isTraceEnabled()) {
            log.trace("["+(caller != null ? caller.getClass().getName() : "unknown")
            +"]: "+msg+(obj != null ? " -- "+obj : ""), e);
        }
    }
    /** TESTS */
    public static void main(String[] args) {
        // These calls exercise level and appender switching: debug 2 and debug 3 should not appear
        // once INFO is set, and the last two lines go to scishare.log in the current folder.
        setupLogging(".","stdout", ScishareConstants.DEBUG_LEVEL,"");
        debug( new Object(), "debug 1 hello" );
        error (null, "hello", new Integer(5));
        setupLogging(".","stdout", ScishareConstants.INFO_LEVEL,"");
        debug( new Object(), "debug 2 hello" );
        info( new Object(), "info 1 hello" );
        setupLogging(".","R", ScishareConstants.INFO_LEVEL,"");
        debug( new Object(), "debug 3 hello" );
        info( new Object(), "info 2 hello" );
    }
}
