/*
 * Builds a preferences window with four tabs: logging, sharing, download/view and stable storage.
 * Each pane is created with the shared PrefsObserver and saves its current settings once before it
 * is added. A tab change listener remembers the tab being left in previousIndex. When that pane
 * reports unsaved changes, a confirm dialog either saves them or discards the changed flag. The
 * frame also observes the PrefsObserver and passes logging updates on to that Observable's
 * observers.
 */
package gov.rallaren.dsd.scishare.gui.preferences;

import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrefsFrame extends JFrame implements Observer, ScishareConstants {
    
    /**
     * It contains the preference panes.
     *
     */
    private JTabbedPane jtp = new JTabbedPane();
    
    private LoggingPrefsPane logPane = null;
    
    private SharePrefsPane sharingPanel = null;
    
    private DownloadPrefsPane dpp = null;
    
    private StableStoragePane ssPane = null;
    
    /**
     * Starts at 0 because the first tab added, Logging, is the one JTabbedPane selects at first.
     */
    private int previousIndex = 0;
    
    public PrefsFrame(PrefsObserver po) {
        // Checked before any use, since the same observer is handed to every pane and the frame
        // registers itself on it.
        if (po == null)
            throw new NullPointerException("PrefsObserver is null");
        po.addObserver(this);
        setSize(600, 600);
        setLocation(100, 100);
        ImageIcon icon = new ImageIcon(
                new StringBuffer()
                .append("doc")
                .append(File.separator)
                .append("images")
                .append(File.separator)
                .append("lbl_logo.gif")
                .toString()
        );
        
        Image image = icon.getImage();
        setIconImage(image);
        
        setTitle("Preferences");
        
        // Each pane is saved right after it is built. For LoggingPrefsPane this reads the stored
        // logOpt and logLevel, or falls back to noLog and INFO_LEVEL, then writes and flushes them
        // and notifies observers before the window is shown.
        logPane = new LoggingPrefsPane(po);
        logPane.updatePreferences();
        
        sharingPanel = new SharePrefsPane(po);
        sharingPanel.updatePreferences();
        
        dpp = new DownloadPrefsPane(po);
        dpp.updatePreferences();
        
        ssPane = new StableStoragePane(po);
        // StableStoragePane saves through updatePrefs, which returns a boolean success result (see
        // the stable storage case below).
        ssPane.updatePrefs();
        
        jtp.addTab("Logging", logPane);
        jtp.addTab("Sharing", sharingPanel);
        jtp.addTab("Download//View", dpp);
        jtp.addTab("Stable Storage", ssPane);
        
        getContentPane().add(jtp);
        
        // The listener runs after the selection has already moved, so it checks the pane at
        // previousIndex rather than the new tab. For example, going from Logging (0) to Sharing
        // (1) checks logPane, then stores 1.
        jtp.addChangeListener(new ChangeListener() {
            
            public void stateChanged(ChangeEvent ce) {
                switch (previousIndex) {
                    case 0 :
                        // LoggingPrefsPane.hasChanged also requests focus. Its cancelAction only
                        // clears the changed flag, so the radio buttons keep the user's choices,
                        // and these are written on the next save.
                        if (logPane.hasChanged() == true) {
                            int result = JOptionPane.showConfirmDialog(PrefsFrame.this, "Do you want to update changes in Logging Pane?", "WARNING", JOptionPane.OK_CANCEL_OPTION);
                            if (result == JOptionPane.OK_OPTION)
                                logPane.updatePreferences();
                            else
                                logPane.cancelAction();
                        }
                        break;
                    case 1 :
                        
                        if (sharingPanel.hasChanged() == true) {
                            int result = JOptionPane.showConfirmDialog(PrefsFrame.this, "Do you want to update changes in Sharing Pane?", "WARNING", JOptionPane.OK_CANCEL_OPTION);
                            if (result == JOptionPane.OK_OPTION)
                                sharingPanel.updatePreferences();
                            else
                                sharingPanel.cancelAction();
                        }
                        
                        break;
                    case 2 :
                        
                        if (dpp.hasChanged() == true) {
                            int result = JOptionPane.showConfirmDialog(PrefsFrame.this, "Do you want to update changes in Download Pane?", "WARNING", JOptionPane.OK_CANCEL_OPTION);
                            if (result == JOptionPane.OK_OPTION) {
                                // For the download and stable storage panes, a false save result
                                // means the input was refused. The user is warned and the changed
                                // flag is cleared so the prompt is not repeated.
                                if (dpp.updatePreferences() != true) {
                                    JOptionPane.showMessageDialog(PrefsFrame.this, "Download Pane is not updated. Invalid input!", "WARNING", JOptionPane.OK_CANCEL_OPTION);
                                    dpp.cancelAction();
                                }
                            } else
                                dpp.cancelAction();
                        }
                        break;
                    case 3 :
                        
                        if (ssPane.hasChanged() == true) {
                            int result = JOptionPane.showConfirmDialog(PrefsFrame.this, "Do you want to update changes in StableStorage Pane?", "WARNING", JOptionPane.OK_CANCEL_OPTION);
                            if (result == JOptionPane.OK_OPTION) {
                                if (ssPane.updatePrefs() != true) {
                                    JOptionPane.showMessageDialog(PrefsFrame.this, "StorageStable Pane is not updated. Invalid input!", "WARNING", JOptionPane.OK_CANCEL_OPTION);
                                    ssPane.cancelAction();
                                }
                            } else
                                ssPane.cancelAction();
                        }
                        break;
                    default :
                        break;
                }
                // Set only after the check, so the next tab change inspects the pane now on
                // screen.
                previousIndex = jtp.getSelectedIndex();
            }
        });
        
    }
    
    public void setScishareVisible() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(new JLabel("                "), BorderLayout.WEST);
        JLabel label = new JLabel("Starting Scishare....");
        panel.add(label);
        dispose();
    }
    
    public void update(Observable obs, Object obj) {
        // The cast assumes every notification carries a PrefsHandler; any other argument throws
        // ClassCastException.
        PrefsHandler ph = (PrefsHandler)obj;
        String logOpt = (String)ph.getPrefsValue("logOpt");
        // Only updates with a logOpt value are passed on. LoggingPrefsPane.updatePreferences
        // always sets one, and updates without one are dropped here.
        if (logOpt != null)
            obs.notifyObservers(obj);
    }
    
    /**
     * Main entry point of the PreferenceFrame. In case this component is needed stand alone.
     */
    public static void main(String[] args) {
        String osName = GuiUtil.getOSName();
        // The system look and feel is applied except on SunOS. If setting it fails, a dialog
        // reports the error and startup continues with the default look.
        if (!osName.equals("SunOS")) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Throwable t) {
                JOptionPane.showMessageDialog(new JFrame(), "Cannot set look and feel -- " + t.getMessage());
            }
        }
        PrefsObserver po = new PrefsObserver();
        PrefsFrame pf = new PrefsFrame(po);
        po.addObserver(pf);
        
        pf.show();
    }
} // class PrefsFrame
