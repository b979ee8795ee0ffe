/*
 * Reacts to failures of the server that receives search responses by offering to restart it: it
 * stops the server, waits five seconds and starts it again.
 */
package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.IOException;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SearchServiceHandler implements ServiceHandler {

    /**
     * Service requests are not supported here and always throw.
     */
    public void handleService (ServerService src, Service service)
        throws IOException {
        throw new UnsupportedOperationException();
    }

    public void handleMembership (ServerService service, Set membershipList) {
    }

    public void handleException (ServerService src, Exception ex) {
        ScishareLog.info(this, "search response server encountered exception", 
                      src, ex);
        String msg = "Cannot handle search results: "+ex.getMessage();
        String question = "Do you want to restart the server again?";
        Object[] comps =  {
                new JLabel(msg),
                new JLabel(question)
        };
        
        Object[] buttons = {"Yes", "No"};
        Object obj = 
                GuiUtil.createConfDialog(comps, "Meta server failed!", buttons).getValue ();
        // A value that is not a String, such as from a closed dialog, ends handling without a
        // restart.
        if (!(obj instanceof String)) return;
        String value = (String)obj;

        // A null src skips the restart even when the user says "Yes".
        if (value.equals("Yes") && src != null) {
            try {
                src.stop ();
                // An interrupt during the pause is only logged; start still follows.
                try {Thread.sleep (5000);}
                catch (Exception e) { ScishareLog.error(this, "Error: ", e); }

                src.start ();
            }
            catch (IOException ioe) {
                ScishareLog.warn(this, "Couldn't restart the server.", ioe);
                String message = "Couldn't restart the meta server: "+
                                  ioe.getMessage ()+
                                  "\nUse File -> Disconnect/Connect";
                JOptionPane.showMessageDialog (new JFrame(),
                                               message);
            }
        }

    }

}
