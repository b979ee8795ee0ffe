/*
 * Starts a standalone data-sharing Swing frame. main can parse options into the static load, save
 * and database paths before it builds the frame, and the constructor reads those paths. The
 * constructor loads the database and fills a DatasharePane from the XML state file on a worker
 * thread while a wait dialog is shown. It then shows the frame and starts the service on a port
 * taken from preferences. Closing the window saves the pane's state on another worker thread, then
 * exits.
 */
package gov.rallaren.dsd.scishare.gui;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.datashare.DatasharePane;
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

public class DatashareGUI extends JFrame implements ScishareConstants {



    static Log log = LogFactory.getLog(DatashareGUI.class);
    private static String dbStableStorageRoot = ".";
    private static final String FILE_NAME = "uploadState.xml";
    /**
     * Load and save paths start as the same name, so by default state is read from and written
     * back to uploadState.xml in the working directory; parse can point them at different files.
     */
    static String loadDatashareStableStorageRoot = FILE_NAME;
    static String saveDatashareStableStorageRoot = FILE_NAME;

    public DatashareGUI(){

        
        log = LogFactory.getLog(getClass());
	setTitle("Data Sharing");
	ScishareGUI.setUpSecurity(this);
	setSize(700, 400); 
        setLocation(100, 100);
        // The database is loaded before DatasharePane is built, so the pane gets it after loading;
        // a load failure only prints the stack trace and startup carries on.
        final RealDatabase realDB = new ScishareDatabase();
        try{
            realDB.loadState(dbStableStorageRoot);
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
        final DatasharePane dataPane = new DatasharePane(realDB);
	JPanel notifyPanel = null;
        notifyPanel = GuiUtil.createDialogComp("Loading data...");
        final ScishareAppState loadState = new ScishareAppState();
        final NotificationDialog loadDialog = new NotificationDialog(this, "Please wait!", notifyPanel);
        // Loading runs on a separate thread while loadDialog.show() below waits; any Exception is
        // caught first, so the worker still reaches dispose when loading fails.
        Thread t = new Thread(){
                public void run(){
                    try{
                        if((new File(loadDatashareStableStorageRoot)).exists()){
                            loadState.fromStream(new FileInputStream(loadDatashareStableStorageRoot));
                            dataPane.loadState(loadState);
                        }
                    }catch(Exception ioe){
                        if(log.isDebugEnabled())
                            log.debug("couldn't load inqueries state: ",  ioe);
                    }
                    loadDialog.dispose();
                }
            };
        t.start();
        loadDialog.show();
        // The save dialog and state object are built now as finals the closing handler can
        // capture; saveState stays unfilled until the pane writes into it on close.
        notifyPanel = GuiUtil.createDialogComp("Saving data...");
        final ScishareAppState saveState = new ScishareAppState();
        final NotificationDialog saveDialog = new NotificationDialog(this, "Please wait!", notifyPanel);

        // Closing waits on saveDialog while the worker saves, then exits with status 0 whether or
        // not the save succeeded.
        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we){
                    Thread t = new Thread(){
                            public void run(){
                                try{
                                    if(!(new File(saveDatashareStableStorageRoot)).exists()) (new File(saveDatashareStableStorageRoot)).createNewFile();
                                    // The pane must fill saveState before toStream writes it; in
                                    // the other order the unfilled object would be written.
                                    dataPane.saveState(saveState);
                                    saveState.toStream(new FileOutputStream(saveDatashareStableStorageRoot));
                                }catch(Exception ioe){
                                    if(log.isDebugEnabled())
                                        log.debug("couldn't save search state: ", ioe);
                                }
                                // Outside the try so the dialog is closed even when saving fails;
                                // otherwise System.exit below would never run.
                                saveDialog.dispose();
                            }
                        };
                    t.start();
                    saveDialog.show();
                    System.exit(0);
                }
            });
        // The frame is shown before the service starts, so the window is up even if starting
        // fails.
        getContentPane().add(dataPane);
        this.show();


	try{
	    boolean shareDataOpt = true;
	    // With no "dataport" preference the default data port is used.
	    String port =PreferencesUtilities.getStringPreferences("security", 
								   "dataport", 
								   "");
	    // Example: an unset preference reads as "", which is replaced by DEFAULT_PORT; a stored
	    // "9000" becomes Integer 9000.
	    if(port.length() < 1) port = String.valueOf(DEFAULT_PORT);
	    dataPane.setServiceDescriptions(new Integer(port));
	    if(shareDataOpt)
		dataPane.start();
	}catch(IOException ioe){
	    if(log.isDebugEnabled())
		log.debug("couldn't start data sharing service",  ioe);
	}
    }///////////////////////////////////////////////////// END CONSTRUCTOR /////////////////////////////////////////////
    /**
     * Fills the three static paths from -s/--save, -l/--load and -L/--dbLoad, each needing an
     * argument; Getopt reports other options as '?', which the switch ignores.
     */
    private static void parse(String[] argv) throws IOException {
        LongOpt[] longopts = new LongOpt[3];
        longopts[0] = new LongOpt("save", LongOpt.REQUIRED_ARGUMENT, null, 's');         
        longopts[1] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');         
 	longopts[2] = new LongOpt("dbLoad", LongOpt.REQUIRED_ARGUMENT, null, 'L');         
        Getopt gOpt = new Getopt("DatashareGUI",argv, "s:l:L:", longopts);
        int c;
        while ((c = gOpt.getopt()) != -1) {
	    switch(c){
	    case 's' :
		saveDatashareStableStorageRoot = gOpt.getOptarg();
		break;
	    case 'l' :
		loadDatashareStableStorageRoot = gOpt.getOptarg();
		break;
	    case 'L' :
		dbStableStorageRoot = gOpt.getOptarg();
		break;
	    }
        }
        // Whatever options were given, the load file must exist and end in .xml, else usage()
        // exits; so the default uploadState.xml must already exist when only -s or -L is passed.
        File loadStateFile = new File(loadDatashareStableStorageRoot);
	if(!(loadStateFile.exists()) || (!loadDatashareStableStorageRoot.endsWith(".xml"))){
            DatashareGUI.usage();
	}
        // Example: --save results becomes results.xml, created empty if absent; an IOException
        // from createNewFile propagates to main.
        if(!saveDatashareStableStorageRoot.endsWith(".xml"))
            saveDatashareStableStorageRoot += ".xml";
	File saveStateFile = new File(saveDatashareStableStorageRoot);
	if(!saveStateFile.exists()) 
            saveStateFile.createNewFile();
    }
    private static void usage(){
        System.out.println("usage: java DatashareGUI [options]\n\n" +
			   " Options:\n" +
			   "   --save [s] uploadState an xml file where the upload results will be saved.\n" + 
			   "                          By default theses results will be saved in the\n" + 
			   "                          working directory.\n" +
			   "   --load [l] uploadState an xml file where the upload results are stored.\n" + 
			   "                          By default it will look in the current directory.\n" + 
			   "   -- dbLoad [L] dbFolder The folder where the database is stored.\n" +
 			   "                          By deafult, it will look in the current directory.");
	System.exit(-1);
    }

    /**
     * parse runs only when there are arguments, so with none the default paths are used without
     * the existence check; its IOException is only logged at debug level.
     */
    public static void main(String[] argv){
	try{
	    if(argv.length > 0)
		parse(argv);
	}catch(IOException ioe){
	    if(log.isDebugEnabled()) 
		log.debug(ioe);
	}
	String osName = GuiUtil.getOSName();
	// The system look and feel is set on every OS except SunOS; any failure is logged at debug and
	// Swing's default stays.
	if(!osName.equals("SunOS")){
	    try{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }catch(Throwable t){
		if(log.isDebugEnabled())
		    log.debug(t);
            }
        }
        DatashareGUI frame = new DatashareGUI();	
    }
}
