/*
 * Starts a standalone metadata-sharing Swing frame. main can parse options into the static load,
 * save and database paths, and the constructor then reads them, so parsing must come first. The
 * constructor loads the database and fills a MetasharePane from the XML state file on a worker
 * thread while a wait dialog is shown. It then configures and starts the multicast service from
 * preferences before showing the frame. One ScishareAppState object carries the loaded state; when
 * the window closes, the pane refills it, it is written to the save file, and the JVM exits.
 */
package gov.rallaren.dsd.scishare.gui;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.metashare.MetasharePane;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.NotificationDialog;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetashareGUI extends JFrame implements ScishareConstants{



    static Log log = LogFactory.getLog(MetashareGUI.class);
    private static String dbStableStorageRoot = ".";
    private static final String FILE_NAME = "inqueries.xml";
    /**
     * Both paths default to inqueries.xml in the working directory, so state is read from and
     * saved to the same file unless -l or -s changes one.
     */
    static String loadMetashareStableStorageRoot = FILE_NAME;
    static String saveMetashareStableStorageRoot = FILE_NAME;

    public MetashareGUI(){

        log = LogFactory.getLog(getClass());
	setTitle("Metadata Sharing");
	ScishareGUI.setUpSecurity(this);
	setSize(700, 400); 
        setLocation(100, 100);
        // The database is loaded before MetasharePane is built; on failure the error is only
        // logged at debug level and startup continues.
        final RealDatabase realDB = new ScishareDatabase();
        try{
            realDB.loadState(dbStableStorageRoot);
        }catch(IOException ioe){
            if(log.isDebugEnabled())
                log.debug("couldn't load database: ", ioe);
        }
        // The same sas instance is filled from the file here and later handed to
        // metaPane.saveState before being written on close.
        final ScishareAppState sas = new ScishareAppState();        
	final MetasharePane metaPane = new MetasharePane(realDB);
	JPanel notifyPanel = null;
        notifyPanel = GuiUtil.createDialogComp("Loading data...");
        final NotificationDialog loadDialog = new NotificationDialog(this, "Please wait!", notifyPanel);
        // Loading runs on a worker thread while loadDialog.show() waits; a missing file skips
        // loading and an IOException is logged, and both cases still reach dispose.
        Thread t = new Thread(){
                public void run(){
                    try{
                        if((new File(loadMetashareStableStorageRoot)).exists()){
                            sas.fromStream(new FileInputStream(loadMetashareStableStorageRoot));
                            metaPane.loadState(sas);
                        }
                    }catch(IOException ioe){
                        if(log.isDebugEnabled())
                            log.debug("couldn't load inqueries state: ",  ioe);
                    }
                    loadDialog.dispose();
                }
            };
        t.start();
        loadDialog.show();

        try{
            // All five settings come from the "multicast" preferences node, with "" as the default
            // when unset.
            String mcIPAdd = PreferencesUtilities.getStringPreferences("multicast", 
                                                                       "mcIPAddress", 
                                                                       "");
            String mcPort = PreferencesUtilities.getStringPreferences("multicast", 
                                                                      "mcPort", 
                                                                      "");
            String groupTTL = PreferencesUtilities.getStringPreferences("multicast",
                                                                        "groupTTL", 
                                                                        "");
            String proxyAddress = PreferencesUtilities.getStringPreferences("multicast",
                                                                            "pAddress",
                                                                            "");
            String proxyPort = PreferencesUtilities.getStringPreferences("multicast",
                                                                         "pPort",
                                                                         "");
            if((mcIPAdd == null) || (mcIPAdd.length() < 1)) mcIPAdd = "224.26.54.32";
            if((mcPort == null)  || (mcPort.length() < 1)) mcPort   = "8094";
            if((groupTTL == null)|| (groupTTL.length() < 1)) groupTTL  = "127";
            metaPane.setServiceDescriptions(mcIPAdd, new Integer(mcPort), groupTTL, proxyAddress, proxyPort);
            // shareMetadata is a local true, so start() runs whenever setServiceDescriptions
            // returns normally.
            boolean shareMetadata = true;
            if(shareMetadata)
                metaPane.start();
        }catch(IOException ioe){
            // An IOException from setup or start is logged only at debug; the frame is still
            // shown.
            if(log.isDebugEnabled())
                log.debug("couldn't set ServiceDescription(s): ",  ioe);
        }       
        JPanel savePanel = GuiUtil.createDialogComp("Saving data...");
        final NotificationDialog saveDialog = 
            new NotificationDialog(this, "Please wait!", savePanel);
        
        // Closing waits on saveDialog while the worker saves, then exits with status 0 whether or
        // not saving succeeded.
        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we){
                    Thread t = new Thread(){
                            public void run(){
                                try{
                                    if(!(new File(saveMetashareStableStorageRoot)).exists()) 
                                        (new File(saveMetashareStableStorageRoot)).createNewFile();
                                    // The pane must write into sas before toStream serialises it,
                                    // so the file holds the pane's state at close.
                                    metaPane.saveState(sas);
                                    sas.toStream(new FileOutputStream(saveMetashareStableStorageRoot));
                                }catch(Exception ioe){
                                    if(log.isDebugEnabled())
                                        log.debug("couldn't save search state: ", ioe);
                                }
                                // Disposed whether or not saving succeeds, so the exit below runs.
                                saveDialog.dispose();
                            }
                        };
                    t.start();
                    saveDialog.show();
                    System.exit(0);
                }
            });
        // Unlike the data-sharing frame, this one is shown only after the service has been
        // configured and started.
        getContentPane().add(metaPane);
        this.show();
    }////////////////////END CONSTRUCTOR ////////////////
    /**
     * Fills the three static paths from -s/--save, -l/--load and -L/--dbLoad, each needing an
     * argument; options Getopt reports as '?' fall through the switch unchanged.
     */
    private static void parse(String[] argv) throws IOException {
        LongOpt[] longopts = new LongOpt[3];
        longopts[0] = new LongOpt("save", LongOpt.REQUIRED_ARGUMENT, null, 's');         
        longopts[1] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');         
 	longopts[2] = new LongOpt("dbLoad", LongOpt.REQUIRED_ARGUMENT, null, 'L');         
        Getopt gOpt = new Getopt("MetashareGUI",argv, "s:l:L:", longopts);
        int c;
        while ((c = gOpt.getopt()) != -1) {
	    switch(c){
	    case 's' :
		saveMetashareStableStorageRoot = gOpt.getOptarg();
		break;
	    case 'l' :
		loadMetashareStableStorageRoot = gOpt.getOptarg();
		break;
	    case 'L' :
		dbStableStorageRoot = gOpt.getOptarg();
		break;
	    }
        }
        File loadStateFile = new File(loadMetashareStableStorageRoot);
	// Whatever options were given, the load file must exist and end in .xml, otherwise usage()
	// exits with -1; so inqueries.xml must exist even when only -s or -L is passed.
	if(!(loadStateFile.exists()) || (!loadMetashareStableStorageRoot.endsWith(".xml"))){
            MetashareGUI.usage();
	}
        // Example: --save queries becomes queries.xml, created empty if absent; createNewFile's
        // IOException reaches main, which only logs it.
        if(!saveMetashareStableStorageRoot.endsWith(".xml"))
            saveMetashareStableStorageRoot += ".xml";
	File saveStateFile = new File(saveMetashareStableStorageRoot);
	if(!saveStateFile.exists()) 
            saveStateFile.createNewFile();
    }
    private static void usage(){
        System.out.println("usage: java SearchGUI [options]\n\n" +
			   " Options:\n" +
			   "   --save [s] queryState an xml file where the query results state will be saved.\n" + 
			   "                          By default the incoming queries will be saved in the\n" + 
			   "                          working directory.\n" +
			   "   --load [l] queryState an xml file where the incoming queries are stored.\n" + 
			   "                          By default it will look in the current directory.\n" + 
			   "   -- dbLoad [L] dbFolder The folder where the database is stored.\n" +
 			   "                          By deafult, it will look in the current directory.");
	System.exit(-1);
    }
    public static void main(String[] argv){
        try{
	    // With no arguments parse is skipped and the default paths are used without the existence
	    // check.
	    if(argv.length > 0)
		parse(argv);
	}catch(IOException ioe){
	    if(log.isDebugEnabled()) 
		log.debug(ioe);
	}
	String osName = GuiUtil.getOSName();
	// The system look and feel is set everywhere except SunOS; failures leave Swing's default in
	// place.
	if(!osName.equals("SunOS")){
	    try{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }catch(Throwable t){
		if(log.isDebugEnabled())
		    log.debug(t);
            }
        }
        MetashareGUI frame = new MetashareGUI();
    }
}
