/*
 * Builds a panel that splits the screen between a metadata-sharing pane and a data-sharing pane,
 * and starts and stops their network services. The constructor reads multicast, proxy and
 * data-port preferences, gives them to both panes, and registers itself and both panes with the
 * preferences observer. connect() and disconnect() run their work on a background thread while a
 * "Please wait!" dialog is shown. They pass outcomes back through the shared fields isConnected
 * and currentEx, which the calling thread reads after show() returns. ServerService objects
 * reported by the metadata pane are relayed through the inner Observable to listeners added with
 * addObserver.
 */
package gov.rallaren.dsd.scishare.gui;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.datashare.DatasharePane;
import gov.rallaren.dsd.scishare.gui.metashare.MetasharePane;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.NotificationDialog;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.GridLayout;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Acts as an Observer twice over: of preference changes (PrefsHandler values) and of the metadata
 * pane (ServerService values).
 */
public class SharingPane extends JPanel
        implements Observer, ScishareConstants
{
    /**
     * Vertical split holding metashare on top and datashare below; update() moves its divider to
     * show or hide the top pane.
     */
    private JSplitPane jsp;
    MetasharePane metashare;
    DatasharePane datashare;
    /**
     * Written by the worker threads in connect() and disconnect() and read afterwards on the
     * caller's thread; after connect() it holds the result of the last start attempted.
     */
    boolean isConnected = false;
    /**
     * Last IOException caught by a worker thread; connect() clears it on entry and rethrows it if
     * set, while disconnect() rethrows it only when isConnected ends up true.
     */
    IOException currentEx;
    /**
     * JPanel cannot extend Observable, so observer handling is delegated to this instance.
     */
    private SharePaneObservable sharePaneObs
            = new SharePaneObservable(this);

    /**
     * Rejects a null database before any pane is built; the preferences observer is used without a
     * null check.
     */
    public SharingPane(RealDatabase dbase, PrefsObserver prefsObserver)
    {
        if (dbase == null)
        {
            ScishareLog.error(this, "Database is null");
            throw new IllegalArgumentException("Database is null");
        }

        // A 1x1 grid makes the single split pane fill the whole panel.
        setLayout(new GridLayout(1, 1));

        // meta sharing
        metashare = new MetasharePane(dbase);
        // Registers for the ServerService values that update() forwards to this panel's own
        // observers.
        metashare.addObserver(this);
        // Hides the search pane unless the stored "queryViewOption" preference is true; false is
        // the default when it is absent.
        boolean queryView = PreferencesUtilities.getBooleanPreferences("sharing",
                "queryViewOption", false);

        if(!queryView)
            metashare.setVisible(false);

        // Lets the metadata pane react to later preference changes by itself.
        prefsObserver.addObserver(metashare);

        // An empty string means the preference is unset, which the checks below replace with
        // built-in multicast defaults; the proxy address and port are passed on as read, even when
        // empty.
        String mcIPAdd = PreferencesUtilities.getStringPreferences("multicast",
                "mcIPAddress", "");
        String mcPort = PreferencesUtilities.getStringPreferences("multicast",
                "mcPort", "");
        String groupTTL = PreferencesUtilities.getStringPreferences("multicast",
                "groupTTL", "");

	String proxyAddress = PreferencesUtilities.getStringPreferences("multicast",
                "pAddress", "");
        String proxyPort = PreferencesUtilities.getStringPreferences("multicast",
                "pPort", "");

        // Each multicast value falls back to its default when it is null or empty; connect()
        // repeats the same fallbacks, so both places must change together.
        if (mcIPAdd == null || mcIPAdd.length()<1)
        { mcIPAdd = "224.26.54.32"; }

        if (mcPort == null || mcPort.length()<1)
        { mcPort = "8094"; }

        if (groupTTL == null || groupTTL.length()<1)
        { groupTTL = "127"; }

        // A failure here is logged and shown to the user, and construction continues with the pane
        // undescribed.
        try
        {   metashare.setServiceDescriptions(mcIPAdd, new Integer(mcPort),
					     groupTTL, proxyAddress, proxyPort);
        }
        catch (IOException ioe)
        {
            ScishareLog.warn(this,
                    "couldn't set network descriptions for meta sharing: ", ioe);
            JOptionPane.showMessageDialog(this,
                    "couldn't set network descriptions for meta sharing: " +
                    ioe.getMessage());
        }

        // data sharing
        datashare = new DatasharePane(dbase);
        // Unlike the multicast values, the data port has no fallback, so the stored text is
        // converted to an Integer as it is.
        String dataPort = PreferencesUtilities.getStringPreferences("security",
                "dataport", "");

        try
        {
            datashare.setServiceDescriptions(new Integer(dataPort));
        }
        catch (IOException ioe)
        {
            ScishareLog.warn(this,
                    "couldn't set service description for data sharing: ", ioe);
            JOptionPane.showMessageDialog(this,
                    "couldn't set service descriptions for data sharing: " +
                    ioe.getMessage());
        }

        // Registered after the service description is set, so preference updates only reach a pane
        // that has already been described.
        prefsObserver.addObserver(datashare);

        //add both panels
        jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, metashare, datashare);
        add(jsp);

        // Puts the divider at 300 pixels when either pane is visible, otherwise at 0 so the top
        // pane collapses.
        if (metashare.isVisible() || datashare.isVisible())
        {
            jsp.setDividerLocation(300);
        }
        else
        {
            jsp.setDividerLocation(0);
        }

        // Registered last, after the split pane exists, because update() uses jsp.
        prefsObserver.addObserver(this);
    }

    /**
     * Preference updates move the divider; ServerService updates are passed on to this panel's
     * observers.
     */
    public void update(Observable obs, Object obj)
    {
        if (obj instanceof PrefsHandler)
        {
            PrefsHandler ph = (PrefsHandler) obj;

            // update preferences on search (metadata) view
            Boolean viewQueryIn = (Boolean) ph.getPrefsValue("queryViewOption");
            // A null value means the handler carries no setting for that key, so the divider stays
            // where it is.
            if (viewQueryIn != null)
            {
                if (viewQueryIn.booleanValue())
                {
                    jsp.setDividerLocation(300);
                }
                else
                {
                    jsp.setDividerLocation(0);
                }
            }

            // update preferences on upload view
            Boolean viewUploads = (Boolean) ph.getPrefsValue("uploadViewOption");
            // Runs after the query-view check, so when both keys are present this one decides; for
            // example query true and upload false leaves the divider at 0.
            if (viewUploads != null)
            {
                if (viewUploads.booleanValue())
                {
                    jsp.setDividerLocation(300);
                }
                else
                {
                    jsp.setDividerLocation(0);
                }
            }

        }

        else if (obj instanceof ServerService)
        {
            // Passes the service on unchanged to every observer added through addObserver().
            ServerService serverService = (ServerService) obj;
            sharePaneObs.notifyObservers(serverService);
        }

    }

    /**
     * Loads the metadata pane first; if it throws, the data pane is never loaded.
     */
    public void loadState(ScishareAppState scishareState) throws IOException
    {
        metashare.loadState(scishareState);
        datashare.loadState(scishareState);
    }

    /**
     * Saves in the same order as loadState(); an exception from the metadata pane skips the data
     * pane.
     */
    public void saveState(ScishareAppState scishareState) throws IOException
    {
        metashare.saveState(scishareState);
        datashare.saveState(scishareState);
    }

    /**
     * Any IOException from start() skips the "Started" log line and reaches the caller.
     */
    public void startMetaSharing() throws IOException
    {
        ScishareLog.info(this, "Starting meta sharing");
        metashare.start();
        ScishareLog.info(this, "Started meta sharing");
    }

    public void stopMetaSharing() throws IOException
    {
        metashare.stop();
        ScishareLog.info(this, "Stopped meta sharing");
    }

    public void startDataSharing() throws IOException
    {
        ScishareLog.info(this, "Starting data sharing");
        datashare.start();
        ScishareLog.info(this, "Started data sharing");
    }

    public void stopDataSharing() throws IOException
    {
        datashare.stop();
        ScishareLog.info(this, "Stopped data sharing");
    }

    /**
     * Stops metadata sharing and then data sharing on a worker thread; a failure to stop metadata
     * sharing does not prevent the attempt to stop data sharing.
     */
    public void disconnect() throws IOException
    {
        final NotificationDialog notDialog =
        new NotificationDialog(new JFrame(),"Please wait!",
                GuiUtil.createDialogComp("Disconnecting..."));

        // stop meta sharing
        new Thread()
        {
            // Traced case: if stopping metadata sharing fails but stopping data sharing succeeds,
            // isConnected ends false and nothing is thrown; if stopping data sharing fails,
            // isConnected stays true.
            public void run()
            {
                try
                {
                    stopMetaSharing();
                    isConnected = false;
                }
                catch (IOException ioe)
                {
                    ScishareLog.warn(this, "Couldn't stop meta sharing: ", ioe);
                    currentEx = ioe;
                    ScishareLog.error(this, "Couldn't stop meta sharing: ", ioe);

                    String msg = "Couldn't stop metadata sharing. "
                        + "Also, search will not run properly.\nError message: "
                        + ioe.getMessage() + "\n"
                        + "\nPlease, reset multicast settings and restart Scishare!";

                    JOptionPane.showMessageDialog(SharingPane.this, msg,
                        "ERROR! PLEASE RESTART SCISHARE!", JOptionPane.ERROR_MESSAGE);
                }

                // Resets the flag before the data stop, so after disconnect() its value depends
                // only on whether stopping data sharing succeeded.
                isConnected = true;
                // stop data sharing
                try
                {
                    stopDataSharing();
                    isConnected = false;
                }
                catch (IOException ioe)
                {
                    currentEx = ioe;
                    ScishareLog.warn(this, "Couldn't stop data sharing: ","",  ioe);
                    JOptionPane.showMessageDialog(SharingPane.this,
                            "Couldn't stop data sharing: " + ioe.getMessage());
                }

                // Disposing the dialog is the worker's last step and happens on every path, since
                // both stop calls catch their IOExceptions.
                notDialog.dispose();
            }
        }.start();

        notDialog.show();

        // Throws the stored exception only when the data stop failed, which left isConnected true.
        if (isConnected)
        { throw currentEx; }
        else
        { isConnected = false; }
    }

    /**
     * Restarts each enabled service on a worker thread. A service is re-described first when its
     * stored settings differ from those it is running with.
     */
    public void connect() throws IOException
    {
        // Clearing both fields means a failure from an earlier call cannot be rethrown by this
        // one.
        isConnected = false;
        currentEx = null;

        final NotificationDialog notDialog =
                new NotificationDialog(new JFrame(),"Please wait!",
                        GuiUtil.createDialogComp("Connecting..."));

        new Thread()
        {
            public void run()
            {
                // start data sharing
                boolean shareDataOpt = PreferencesUtilities.
                        getBooleanPreferences("sharing", "shareData", false);

                // Data sharing is off unless "shareData" is stored as true, while metadata sharing
                // below is on unless "shareMetadata" is false.
                if (shareDataOpt)
                {
                    boolean reconData = false;
                    String dataPort = PreferencesUtilities.getStringPreferences("security",
                            "dataport", "");

                    // Compares the stored port as text with the running port; for example a stored
                    // "9000" against a running 8080 stops data sharing, re-describes it on 9000
                    // and marks it for restart.
                    if (!dataPort.equals(Integer.toString(datashare.getPort())))
                    {
                        try
                        {
                            stopDataSharing();
                            isConnected = false;
                        }
                        catch (IOException ioe)
                        {
                            currentEx = ioe;
                            ScishareLog.warn(this, "Couldn't stop data sharing: ", ioe);
                            JOptionPane.showMessageDialog(SharingPane.this,
                                    "Couldn't stop data sharing: " + ioe.getMessage());
                        }

                        try
                        {
                            datashare.setServiceDescriptions(
                                    Integer.parseInt(dataPort));
                            // Set only when the new description succeeds; a stopped service that
                            // could not be re-described is still restarted below, because
                            // isConnected is false.
                            reconData = true;
                        }
                        catch (IOException ioe)
                        {
                            currentEx = ioe;
                            ScishareLog.warn(this,
                                    "Couldn't update service descriptions for data sharing",
                                    "", ioe);
                            JOptionPane.showMessageDialog(SharingPane.this,
                                    "Couldn't update service descriptions for data sharing");
                        }
                    }

                    // isConnected was cleared on entry and is set true only just below, so start
                    // is attempted on each connect() with data sharing enabled.
                    if (reconData || !isConnected)
                    {
                        try
                        {
                            startDataSharing();
                            isConnected = true;
                        }
                        catch (IOException ioe)
                        {
                            currentEx = ioe;
                            ScishareLog.warn(this,"Couldn't start data sharing: ", ioe);
                            JOptionPane.showMessageDialog(SharingPane.this,
                                    "Couldn't start data sharing: " + ioe.getMessage());
                        }
                    }
                }

                // start meta sharing
                boolean shareMetaOpt = PreferencesUtilities.
                        getBooleanPreferences("sharing", "shareMetadata", true);

                // Clearing isConnected here means the flag reports metadata sharing whenever it is
                // enabled, whatever the outcome for data sharing.
                if (shareMetaOpt)
                {
                    isConnected = false;
                    boolean reconMeta = false;
                    String mcIPAdd = PreferencesUtilities.
                            getStringPreferences("multicast", "mcIPAddress", "");
                    String mcPort = PreferencesUtilities.
                            getStringPreferences("multicast", "mcPort", "");
                    String groupTTL = PreferencesUtilities.
                            getStringPreferences("multicast", "groupTTL", "");
		    String proxyAddress = PreferencesUtilities.
                            getStringPreferences("multicast", "pAddress", "");
		    String proxyPort = PreferencesUtilities.
                            getStringPreferences("multicast", "pPort", "");

                    if (mcIPAdd == null || mcIPAdd.length()<1)
                    { mcIPAdd = "224.26.54.32"; }

                    if (mcPort == null || mcPort.length()<1)
                    { mcPort = "8094"; }

                    if (groupTTL == null || groupTTL.length()<1)
                    { groupTTL = "127"; }

                    // Any one of the five settings differing from the running pane, with empty
                    // multicast values replaced by the same defaults as in the constructor, forces
                    // a stop and a new description.
                    if (!mcIPAdd.equals(metashare.getMulticastAddress()) ||
                            !mcPort.equals(new Integer(metashare.getMulticastPort()).toString()) ||
                            !groupTTL.equals(metashare.getGroupTTL()) ||
			    !proxyAddress.equals(metashare.getProxyAddress()) ||
			    !proxyPort.equals(metashare.getProxyPort()))
                    {
                        try
                        {
                            stopMetaSharing();
                            isConnected = false;
                        }
                        catch (IOException ioe)
                        {
                            currentEx = ioe;
                            ScishareLog.warn(this,
                                    "Error in meta sharing services: ", ioe);

                            String msg = "Error in metadata sharing. "
                                + "Also, search will not run properly.\nError message: "
                                + ioe.getMessage() + "\n"
                                + "\nPlease, reset multicast settings and use "
                                + "File-Disconnect->Connect to recover!";

                            JOptionPane.showMessageDialog(SharingPane.this, msg,
                                "WARNING! Please, Disconnect and Connect again!",
                                        JOptionPane.WARNING_MESSAGE);
                        }

                        try
                        {
                            metashare.setServiceDescriptions(
                                    mcIPAdd, new Integer(mcPort),
                                    groupTTL, proxyAddress, proxyPort);
                        }
                        catch (IOException ioe)
                        {
                            currentEx = ioe;
                            ScishareLog.warn(this,
                                    "Couldn't update service descriptions for metadata sharing"
                                    , ioe);
                            JOptionPane.showMessageDialog(SharingPane.this,
                                    "Couldn't update service descriptions for metadata sharing");
                        }

                        // Set even if the stop or the new description failed, so a start is still
                        // attempted with whatever description the pane holds.
                        reconMeta = true;
                    }

                    // As with data sharing, isConnected is false at this point, so start is always
                    // attempted when metadata sharing is enabled.
                    if (reconMeta || !isConnected)
                    {
                        try
                        {
                            startMetaSharing();
                            isConnected = true;
                        }
                        catch (IOException ioe)
                        {
                            currentEx = ioe;
                            ScishareLog.error(this, "Couldn't start meta sharing: ", ioe);
                            String msg = "Couldn't start metadata sharing. "
                                + "Also, search will not run properly.\nError message: "
                                + ioe.getMessage() + "\n"
                                + "\nPlease, reset multicast settings and use "
                                + "File-Disconnect->Connect to recover!";

                            JOptionPane.showMessageDialog(SharingPane.this, msg,
                                "WARNING! Please, Disconnect and Connect again!",
                                        JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }

                // Always reached, because every service call in run() catches its IOException, so
                // the dialog is disposed on every path.
                notDialog.dispose();
            }
        }.start();

        notDialog.show();

        // Rethrows the last exception that either worker branch recorded, even if a later start
        // succeeded.
        if (currentEx != null)
        { throw currentEx; }
    }

    public boolean isConnected()
    {
        return isConnected;
    }

    /**
     * Observers registered here receive each ServerService relayed by update() or
     * notifyObservers().
     */
    public void addObserver(Observer ob)
    {
        sharePaneObs.addObserver(ob);
    }

    public void notifyObservers(ServerService serverService)
    {
        sharePaneObs.notifyObservers(serverService);
    }

    /**
     * Observable only notifies after setChanged(), which is protected, so a subclass is needed to
     * call it.
     */
    private static class SharePaneObservable extends Observable
    {
        private final SharingPane owner;

        private SharePaneObservable(SharingPane owner)
        {
            this.owner = owner;
        }
        
        public void notifyObservers(ServerService serverService)
        {
            // notifyObservers clears the changed flag each time, so it must be set before every
            // notification or observers would not be called.
            this.setChanged();
            super.notifyObservers(serverService);
        }
    }

}
