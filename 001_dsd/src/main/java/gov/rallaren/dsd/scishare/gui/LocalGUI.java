/*
 * Opens a Local Manager frame over a ScishareDatabase that is loaded from the working directory
 * and shown in a LocalPane. Closing the window saves the database back to the same folder on a
 * worker thread while a wait dialog is shown, then exits; there are no command-line options or XML
 * state file.
 */
package gov.rallaren.dsd.scishare.gui;

import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.scishare.gui.local.LocalPane;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.NotificationDialog;
import gov.rallaren.dsd.scishare.impl.ScishareDatabase;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalGUI extends JFrame {

    private static Log log = null;

    public LocalGUI() {
      
        log = LogFactory.getLog(getClass());
	setTitle("Local Manager");
	setSize(900, 700); 
        final RealDatabase realDB = new ScishareDatabase();
        // A load failure is logged at debug only, and the frame opens anyway.
        try{
            realDB.loadState(".");
        }catch(IOException ioe){
            if(log.isDebugEnabled())
                log.debug("failed to load the database: ", ioe);
        }
        LocalPane locPane = new LocalPane(realDB);
        JPanel panel = createDialogComp("Saving data...");
        final NotificationDialog dialog = 
            new NotificationDialog(this, "Please wait!",
                                   panel);
        // Saves to ".", the folder loaded from; closing waits on the dialog until the worker
        // disposes it, then exits with status 0 whether or not saving succeeded.
        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we){
                    Thread t = new Thread(){
                            public void run(){
                                try{
                                    realDB.saveState(".");
                                    // Disposed whether or not saving succeeds, so show() returns
                                    // and System.exit is reached.
                                    dialog.dispose();
                                }catch(IOException ioe){
                                    ioe.printStackTrace();
                                    dialog.dispose();
                                }
                            }
                        };
                    t.start();
                    dialog.show();
                    System.exit(0);
                }
            });
        getContentPane().add(locPane);
	this.show();
    }
       
    /**
     * Builds the wait-dialog body: a blank label in the WEST region indents the message, which
     * BorderLayout places in CENTER since no constraint is given.
     */
    private JPanel createDialogComp(String message){
        JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.add(new JLabel("               "), BorderLayout.WEST);
        JLabel label = new JLabel(message);
        panel.add(label);
        return panel;
    }
    public static void main(String[] argv){	
	String osName = GuiUtil.getOSName();
	// The system look and feel is set on every OS except SunOS; failures are swallowed and the
	// default stays.
	if(!osName.equals("SunOS")){
	    try{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }catch(Throwable t){
		if(log.isDebugEnabled())
		    log.debug(t);
            }
        }

        LocalGUI frame = new LocalGUI();	
    }
}
