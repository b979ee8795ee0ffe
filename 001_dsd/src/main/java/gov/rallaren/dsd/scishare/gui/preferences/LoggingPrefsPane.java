package gov.rallaren.dsd.scishare.gui.preferences;

import gov.rallaren.dsd.auth.mngmt.CmdInterface;
import gov.rallaren.dsd.scishare.util.ObservablePrefs;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This component allows users to set different level of logging options.
 */
class LoggingPrefsPane extends JPanel implements ActionListener,
        ChangeListener, ScishareConstants {

    /**
     * It Represents the different logging options availabe in the logging.
     * config file.
     */

    private JRadioButton noLog = new JRadioButton("No Logging");

    private JRadioButton logToCons = new JRadioButton("Logging to Console");

    private JRadioButton logToFile = new JRadioButton("Logging to File");

    /**
     * It Represents the different logging levels availabe in the logging.
     * config file.
     */

    private JRadioButton errorLevel = new JRadioButton("Error");

    private JRadioButton warnLevel = new JRadioButton("Warning");

    private JRadioButton infoLevel = new JRadioButton("Info");

    private JRadioButton debugLevel = new JRadioButton("Debug");

    /*
     * It is set to true whenever the radio buttons state changes.
     */
    private boolean hasChanged = false;

    /*
     * it connects the GUI with preference file.
     */
    private ObservablePrefs obs = null;

    /**
     * Constructor
     * <p>
     * It is responsible for creating logging panel that offers two choices :
     * Logging Option and Logging Level, followed by the button panel.
     * </p>
     */
    public LoggingPrefsPane(PrefsObserver po) {
        obs = new ObservablePrefs(po);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(createLoggingOptPane());
        // The logging option pane must be built first; its initial selection can disable the level
        // buttons through stateChanged.
        add(createLoggingLevelPane());
        add(createButtonPane());
    }

    /**
     * It Creates and returns the panel responsible for Logging Options
     * 
     * @return JPanel
     * 
     */
    private JPanel createLoggingOptPane() {

        JPanel logPanel = new JPanel();
        logPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), " Logging Option "));
        logPanel.setLayout(new GridLayout(3, 1));

        noLog.addActionListener(this);
        // Only noLog gets a change listener. Every switch between No Logging and either logging
        // option passes through noLog's selected state, so this one listener is enough. It is
        // registered before the initial selection below, so a stored "noLog" disables the level
        // buttons right away.
        noLog.addChangeListener(this);
        logToCons.addActionListener(this);
        logToFile.addActionListener(this);

        ButtonGroup bg = new ButtonGroup();
        bg.add(noLog);
        bg.add(logToCons);
        bg.add(logToFile);

        // It allows to select the correct option when the scishare.preference
        // is
        // changed from LogOpt.
        String value = PreferencesUtilities.getStringPreferences("logging",
                "logOpt", "");
        // A missing or empty "logOpt" falls back to No Logging.
        if (value != null && value.length() >= 1) {
            if (value.equals("noLog")) {
                noLog.setSelected(true);
            }

            else if (value.equals("stdout")) {
                logToCons.setSelected(true);
            }

            else {
                logToFile.setSelected(true);
            }
        } else {
            noLog.setSelected(true);
        }

        logPanel.add(noLog);
        logPanel.add(logToCons);
        logPanel.add(logToFile);

        return logPanel;

    }

    /**
     * It creates and returns the panel responsible for Logging Level.
     * 
     * @return the logging level panel
     */

    private JPanel createLoggingLevelPane() {

        JPanel logPanel = new JPanel();
        logPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), " Logging Level "));
        logPanel.setLayout(new GridLayout(5, 1));

        errorLevel.addActionListener(this);
        warnLevel.addActionListener(this);
        infoLevel.addActionListener(this);
        debugLevel.addActionListener(this);

        ButtonGroup bg = new ButtonGroup();
        bg.add(errorLevel);
        bg.add(warnLevel);
        bg.add(infoLevel);
        bg.add(debugLevel);

        // The buttons are listed from most to least verbose, which is the reverse of the
        // ButtonGroup order above. Only the display order depends on this.
        logPanel.add(debugLevel);
        logPanel.add(infoLevel);
        logPanel.add(warnLevel);
        logPanel.add(errorLevel);

        // It allows to select the correct option when the scishare.preference
        // is
        // changed.
        String value = PreferencesUtilities.getStringPreferences("logging",
                "logLevel", "");

        // These strings must match the ones updatePreferences writes. An empty or unknown value
        // selects Info.
        if (value.equals("ERROR")) {
            errorLevel.setSelected(true);
        } else if (value.equals("WARN_LEVEL")) {
            warnLevel.setSelected(true);
        } else if (value.equals("INFO_LEVEL")) {
            infoLevel.setSelected(true);
        } else if (value.equals("DEBUG_LEVEL")) {
            debugLevel.setSelected(true);
        } else {
            infoLevel.setSelected(true);
        }

        return logPanel;

    }

    /**
     * It Creates and returns button panel.
     * 
     * @return the button panel
     */
    private JPanel createButtonPane() {
        JPanel buttonPanel = new JPanel();

        JButton applyButton = new JButton("Apply");
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        JButton helpButton = new JButton("HELP");

        applyButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);

        buttonPanel.add(helpButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    /* Returns true if the user changed a setting since the last update. */
    public boolean hasChanged() {
        // Along with returning the flag, this moves keyboard focus to the pane.
        requestFocus();
        return hasChanged;
    }

    /**
     * Writes the current selection to the "logging" preferences, flushes them, and then notifies
     * observers through obs. The frame calls this once at construction, so the stored values reach
     * the observers at startup.
     */
    public void updatePreferences() {

        PrefsHandler prefsHandler = new PrefsHandler();

        String logOpt = "";
        if (logToCons.isSelected())
            logOpt = "stdout";
        else if (logToFile.isSelected())
            logOpt = "R";
        else
            logOpt = "noLog";
        PreferencesUtilities.setStringPreferences("logging", "logOpt", logOpt);

        String logLevel = "";
        if (errorLevel.isSelected())
            logLevel = "ERROR";
        else if (warnLevel.isSelected())
            logLevel = "WARN_LEVEL";
        else if (infoLevel.isSelected())
            logLevel = "INFO_LEVEL";
        else if (debugLevel.isSelected())
            logLevel = "DEBUG_LEVEL";
        else
            logLevel = "INFO_LEVEL";
        PreferencesUtilities.setStringPreferences("logging", "logLevel",
                logLevel);

        // It will Insure the user's preferences are properly stored.
        try {
            // If the flush fails, the user is warned but execution continues. The values are still
            // passed to observers below, and hasChanged is still reset.
            PreferencesUtilities.getPreferences().flush();
        } catch (BackingStoreException bse) {
            JOptionPane.showMessageDialog(this,
                    "Couldn't update preferences." + bse.getMessage(),
                    "WARNING!", JOptionPane.WARNING_MESSAGE);
        }

        // Pass the new values to the handler
        prefsHandler.setPrefs("logOpt", logOpt);
        prefsHandler.setPrefs("logLevel", logLevel);
        // Cleared before notifying, so the frame sees no pending changes for this pane once it has
        // been applied.
        hasChanged = false;
        // Notify registed components about the change.
        obs.notifyChanges(prefsHandler);
    }

    /**
     * Only drops the pending-change flag. The buttons keep whatever the user selected.
     */
    public void cancelAction() {
        hasChanged = false;
    }

    /**
     * Method responsible for enabling/disabling the buttons on the panel
     * depending on the choice of the user. When a user selects logging against
     * " No Logging ", then it disables " Logging Level "
     */
    public void stateChanged(ChangeEvent event) {
        Object obj = event.getSource();

        if (obj == noLog) {

            // Every level button is cleared and disabled while No Logging is selected. They are
            // re-enabled without reselecting one, so the user must pick a level again.
            if (noLog.isSelected()) {
                errorLevel.setSelected(false);
                errorLevel.setEnabled(false);

                warnLevel.setSelected(false);
                warnLevel.setEnabled(false);

                infoLevel.setSelected(false);
                infoLevel.setEnabled(false);

                debugLevel.setSelected(false);
                debugLevel.setEnabled(false);
            } else {
                errorLevel.setEnabled(true);

                warnLevel.setEnabled(true);

                infoLevel.setEnabled(true);

                debugLevel.setEnabled(true);
            }
        }

    }

    /**
     * Gets the action command for the given event and performs the appropriate
     * action.
     */
    public void actionPerformed(ActionEvent event) {
        String actionName = event.getActionCommand();

        // Every action except HELP marks the pane as changed, including Apply, OK and Cancel.
        // Apply and OK reset the flag through updatePreferences, but Cancel only closes the
        // window.
        if (!actionName.equals("HELP")) {
            hasChanged = true;
        }

        if (actionName.equals("Apply")) {
            updatePreferences();
        }
        if (actionName.equals("OK")) {
            updatePreferences();
            Window win = SwingUtilities.getWindowAncestor(this);
            win.dispose();
        }
        if (actionName.equals("Cancel")) {
            Window win = SwingUtilities.getWindowAncestor(this);
            win.dispose();
        }
        if (actionName.equals("HELP")) {
            String help = "Logging : By default, \" No Logging \" option is selected. "
                    + "If \" Logging to Console \" or \" Logging to File \" are selected then the user can select the level of logging. \\n "
                    + "\" Debug \" level represents the highest level in the hierarchy and \" Error \" represents the lowest level. "
                    + "That means if the users selects \" Debug \" all other level will be activated. "
                    + "On the other hand, selecting \" Error \" level will deactivate the other levels and show only \" Error \" level.";
            // The path is relative to the working directory. If the jar is there, it goes on the
            // classpath of the help process. Otherwise the HelpPanel class must already be on the
            // default classpath.
            File f = new File("lib/scishare.jar");
            if (!f.exists())
                CmdInterface
                        .execCmd("java gov.rallaren.dsd.auth.mngmt.HelpPanel " + help);
            else
                CmdInterface
                        .execCmd("java -cp lib/scishare.jar gov.rallaren.dsd.auth.mngmt.HelpPanel "
                                + help);

        }
    }
} // class LoggingPrefsPane
