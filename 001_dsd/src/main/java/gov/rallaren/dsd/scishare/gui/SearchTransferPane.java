package gov.rallaren.dsd.scishare.gui;

import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.search.SearchPane;
import gov.rallaren.dsd.scishare.gui.transfer.TransferHandleObserver;
import gov.rallaren.dsd.scishare.gui.transfer.TransferPane;
import gov.rallaren.dsd.scishare.impl.ScishareAgent;
import gov.rallaren.dsd.scishare.impl.ScishareDownloadPooling;
import gov.rallaren.dsd.scishare.util.PrefsObserver;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * This class is a holder for the SearchPane and TransferPane panes.
 */
public class SearchTransferPane extends JPanel implements ScishareConstants {

  private SearchPane searchPane;
  private TransferPane transferPane;

  /**
   * The default constructor. The prefsObserver will be used to add the
   * ScishareDownloadPooling object as an observer of the preferences.
   */
  public SearchTransferPane(PrefsObserver prefsObserver) {
    // A 1x1 grid lets the one child that is added fill the whole panel.
    this.setLayout(new GridLayout(1, 1));

    // create the download manager and add it to the listener
    // for the preferences
    Download download =
      new ScishareDownloadPooling(PreferencesUtilities.getIntPreferences(
        "download", "numSimDownloads", 0));
    // The cast relies on download having just been created as a ScishareDownloadPooling, so the
    // pool can follow later preference changes.
    prefsObserver.addObserver((ScishareDownloadPooling)download);

    // transfer panel columns
    String[] colNames =
      {"File Name", "Destination", "Size", "Progress", "Status", "Time Left",
          "User Identity", "Trusted", "Transfer Handle"};

    // for updating the transfer model
    HandleObserver transferHandleObserver =
      new TransferHandleObserver(colNames);

    // create the transfer pane
    transferPane = new TransferPane(download, transferHandleObserver);

    // set the agent's response service descriptions
    String metaPort =
      PreferencesUtilities.getStringPreferences("security", "metaport", "");
    ServiceDescription respDesc = new ServiceDescription();
    respDesc.setProtocol("https");
    // An empty or missing metaport falls back to 12480 so that new Integer never sees an empty
    // string.
    if ((metaPort != null) && (metaPort.length() > 0)) {
      respDesc.setPort(new Integer(metaPort));
    } else {
      // use default if none previously set
      respDesc.setPort(DEFAULT_META_PORT);
    }
    String natAddress = 
        PreferencesUtilities.getStringPreferences("multicast", "NAT", "");
    // A NAT address, when set, is advertised as the response address; otherwise localhost is used.
    if (natAddress == null || natAddress.length() < 1) {
        natAddress = "localhost";
    }
    respDesc.setAddress(natAddress);
    respDesc.setResource("/");

    ServiceDescription[] respDescs = new ServiceDescription[1];
    respDescs[0] = respDesc;
    // The response descriptions are set here at construction and set again by setAgentNetDescs
    // each time the agent starts.
    ScishareAgent.getInstance().setResponseDescriptions(respDescs);

    // create the search pane
    searchPane = new SearchPane(download, transferHandleObserver, transferPane);

    // add the search pane only
    this.add(searchPane);
  }

  /**
   * Load the chosen state file.
   */
  public void loadState(String stableStorageRoot,
    ScishareAppState scishareState) throws IOException {
    // Transfers are loaded from the file path, while the search state comes from the already
    // parsed ScishareAppState.
    transferPane.load(stableStorageRoot);
    searchPane.loadState(scishareState);
  }

  /**
   * Reset the focus of the searchPane.
   */
  public void resetFocus() {
    searchPane.resetFocus();
  }

  /**
   * Save the transfer pane's contents under the stableStorageRoot and the
   * search pane's state into the scishareState object.
   */
  public void saveState(String stableStorageRoot,
    ScishareAppState scishareState) throws IOException {
    transferPane.save(stableStorageRoot);
    searchPane.saveState(scishareState);
  }

  /**
   * Start the agent.
   */
  public void startAgent() throws IOException {

    // Descriptions are read from the preferences on every start, so preferences changed since
    // construction take effect.
    setAgentNetDescs();
    ScishareAgent.getInstance().start();
    ScishareLog.info(this, "Starting agent", "", null);

  }

  /**
   * Stop the agent.
   */
  public void stopAgent() throws IOException {
    ScishareAgent.getInstance().stop();
    ScishareLog.info(this, "Stopped agent", "", null);
  }

  // Reads the multicast and response settings from the preferences
  // and passes them to the agent, using defaults where none are set
  private void setAgentNetDescs() throws IOException {
    String mcIPAdd =
      PreferencesUtilities.getStringPreferences("multicast", "mcIPAddress", "");
    String mcPort =
      PreferencesUtilities.getStringPreferences("multicast", "mcPort", "");
    String groupTTL =
      PreferencesUtilities.getStringPreferences("multicast", "groupTTL", "");
    String proxyAddress =
      PreferencesUtilities.getStringPreferences("multicast", "pAddress", "");
    String proxyPort =
      PreferencesUtilities.getStringPreferences("multicast", "pPort", "");
    // A missing value falls back to a fixed default, except for pAddress and pPort, which are
    // passed on even when empty.
    if ((mcIPAdd == null) || (mcIPAdd.length() < 1)) mcIPAdd = "224.26.54.32";
    if ((mcPort == null) || (mcPort.length() < 1)) mcPort = "8094";
    if ((groupTTL == null) || (groupTTL.length() < 1)) groupTTL = "127";

    // set the netDescs
    ServiceDescription netDesc = new ServiceDescription();
    netDesc.setProtocol("igv2");
    netDesc.setAddress(mcIPAdd);
    // The port string is non-empty here, but a non-numeric value still throws
    // NumberFormatException.
    netDesc.setPort(new Integer(mcPort));
    netDesc.addAttribute(new Attribute("processName", "agent"));
    netDesc.addAttribute(new Attribute("groupTTL", groupTTL));
    netDesc.addAttribute(new Attribute("nodeName", proxyAddress));
    netDesc.addAttribute(new Attribute("nodePort", proxyPort));

    ServiceDescription[] sds = new ServiceDescription[1];
    sds[0] = netDesc;
    // This may throw ServiceException; the method does not catch it, so it goes to the caller.
    ScishareAgent.getInstance().setNetworkDescription(sds);

    // set the server's response service descriptions
    ServiceDescription respDesc = new ServiceDescription();
    respDesc.setProtocol("https");
    String metaPort =
      PreferencesUtilities.getStringPreferences("security", "metaport", "");
    if ((metaPort != null) && (metaPort.length() > 0)) {
      respDesc.setPort(new Integer(metaPort));
    } else {
      // use default if none previously set
      respDesc.setPort(DEFAULT_META_PORT);
    }
    String natAddress = 
        PreferencesUtilities.getStringPreferences("multicast", "NAT", "");
    if (natAddress == null || natAddress.length() < 1) {
        natAddress = "localhost";
    }
    respDesc.setAddress(natAddress);
    respDesc.setResource("/");

    ServiceDescription[] respDescs = new ServiceDescription[1];
    respDescs[0] = respDesc;
    ScishareAgent.getInstance().setResponseDescriptions(respDescs);
  }

}
