/*
 * Builds a standalone window holding only the search panel, wired to the shared agent through
 * network and response service descriptions built from stored preferences. main first lets parse
 * override the static load and save file names from command-line options, then sets the look and
 * feel and constructs the frame. The constructor starts the agent and loads any saved search state
 * from the load file on a background thread while a wait dialog is shown. It also registers a
 * closing handler that writes the panel's state to the save file and exits the process. The load
 * and save names are static fields, so parse has to run before the constructor reads them.
 */
package gov.rallaren.dsd.scishare.gui;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.search.SearchPane;
import gov.rallaren.dsd.scishare.gui.transfer.TransferHandleObserver;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.NotificationDialog;
import gov.rallaren.dsd.scishare.impl.ScishareAgent;
import gov.rallaren.dsd.scishare.impl.ScishareDownloadPooling;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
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

/**
 * This class provides an example for using just the search panel, as tab in a
 * notebook panel for example.
 */
public class SearchGUI extends JFrame implements ScishareConstants {
  /**
   * Default file name for both loading and saving until parse replaces either one.
   */
  private static final String SEARCH_STATE = "searchstate.xml";
  static String loadStableStorageRoot = SEARCH_STATE;
  static String saveStableStorageRoot = SEARCH_STATE;

  /**
   * The default contructor. The window gets a fixed size of 900x700. The
   * network and response descriptions are extracted from Preferences. It will
   * load the search panel as a JPanel component.
   */
  public SearchGUI() {

    this.setTitle("Search");
    ScishareGUI.setUpSecurity(this);
    this.setSize(900, 700);
    // set the netDescs
    String mcIPAdd =
      PreferencesUtilities.getStringPreferences("multicast", "mcIPAddress", "");
    String mcPort =
      PreferencesUtilities.getStringPreferences("multicast", "mcPort", "");
    String proxyAddress =
      PreferencesUtilities.getStringPreferences("multicast", "pAddress", "");
    String proxyPort =
      PreferencesUtilities.getStringPreferences("multicast", "pPort", "");

    // An unset preference is the empty string here; like SearchTransferPane, the group falls back
    // to fixed values.
    if (mcIPAdd.length() < 1) mcIPAdd = "224.26.54.32";
    if (mcPort.length() < 1) mcPort = "8094";
    ServiceDescription netDesc = new ServiceDescription();
    netDesc.setProtocol("igv2");
    netDesc.setAddress(mcIPAdd);
    // mcPort is a string preference parsed by new Integer, so a non-numeric value throws
    // NumberFormatException out of the constructor.
    netDesc.setPort(new Integer(mcPort));
    netDesc.addAttribute(new Attribute("processName", "scishare_node"));
    // The proxy address and port stay empty strings when unset; unlike the group address and port
    // they get no fallback value.
    netDesc.addAttribute(new Attribute("nodeName", proxyAddress));
    netDesc.addAttribute(new Attribute("nodePort", proxyPort));
    ServiceDescription[] netDescs = {netDesc};

    // set the respDescs
    String metaPort =
      PreferencesUtilities.getStringPreferences("security", "metaport", "");
    ServiceDescription respDesc = new ServiceDescription();
    respDesc.setProtocol("https");
    // The fallback port comes from DEFAULT_META_PORT in the implemented ScishareConstants
    // interface.
    if (metaPort.length() < 1) metaPort = String.valueOf(DEFAULT_META_PORT);
    respDesc.setPort(new Integer(metaPort));
    // The response address is fixed to localhost here, whereas SearchTransferPane takes it from
    // the NAT preference.
    respDesc.setAddress("localhost");
    respDesc.setResource("/");
    ServiceDescription[] respDescs = {respDesc};

    // set the transferPanel columns
    String[] colNames = {"File Name", "Destination", "Size", "Progress",
        "Status", "Time Left", "User Identity", "Trusted", "Transfer Handle"};

    // get an agent to pass the netDesc and respDescs
    ScishareAgent agent = ScishareAgent.getInstance();
    // A failure to set the network descriptions is only logged; the agent is still given its
    // response descriptions and started.
    try {
      agent.setNetworkDescription(netDescs);
    } catch (ServiceException se) {
      ScishareLog.warn(this, "couldn't set network descriptions");
    }
    agent.setResponseDescriptions(respDescs);
    try {
      agent.start();
    } catch (IOException ioe) {
      ScishareLog.warn(this, "couldn't start the agent", ioe);
    }

    // Integer.MAX_VALUE is passed where SearchTransferPane passes the numSimDownloads preference,
    // and the third argument is a new empty JPanel where SearchTransferPane passes its
    // TransferPane.
    final SearchPane searchPane = new SearchPane(new ScishareDownloadPooling(
      Integer.MAX_VALUE),
      new TransferHandleObserver(colNames), new JPanel());

    // The same state object is filled by the load thread and later written out by the save thread.
    final ScishareAppState sas = new ScishareAppState();

    // load the old state
    JPanel notifyPanel = null;
    notifyPanel = GuiUtil.createDialogComp("Loading data...");
    final NotificationDialog loadDialog =
      new NotificationDialog(this, "Please wait!", notifyPanel);
    // Loading runs off the calling thread, and that thread disposes loadDialog when it finishes,
    // whether or not the read failed.
    new Thread() {
      public void run() {
        try {
          // On a first run no file exists, so nothing is read and the panel keeps its initial
          // state.
          if (new File(loadStableStorageRoot).exists()) {
            sas.fromStream(new FileInputStream(loadStableStorageRoot));
            searchPane.loadState(sas);
          }
        } catch (IOException ioe) {
          ScishareLog.warn(this, "couldn't load search state: ", ioe);
        }
        loadDialog.dispose();
      }
    }.start();
    loadDialog.show();

    // create the save if needed
    try {
      // An empty save file is created up front when none exists; a failure here is only logged.
      if (!new File(saveStableStorageRoot).exists()) {
        new File(saveStableStorageRoot).createNewFile();
      }
    } catch (IOException ioe) {
      ScishareLog.warn(this, "couldn't create stable storage root");
    }

    // save new state
    notifyPanel = GuiUtil.createDialogComp("Saving data...");
    final NotificationDialog saveDialog =
      new NotificationDialog(this, "Please wait!", notifyPanel);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        new Thread() {
          public void run() {
            try {
              // The state is saved on a separate thread while the closing handler shows the
              // dialog; the dialog is disposed after the write, whether or not it succeeds.
              searchPane.saveState(sas);
              // save xml
              sas.toStream(new FileOutputStream(saveStableStorageRoot));
            } catch (IOException ioe) {
              ScishareLog.warn(this, "couldn't save search state: ", ioe);
            }
            saveDialog.dispose();
          }
        }.start();
        saveDialog.show();
        // The process exits as soon as saveDialog.show() returns.
        System.exit(0);
      }
    });

    // add the panes
    this.getContentPane().add(searchPane);

    // show
    this.show();

  }

  /**
   * Parse the command args, initialize some parameters.
   */
  private static void parse(String[] argv) throws IOException {
    // args
    LongOpt[] longopts = new LongOpt[2];
    longopts[0] = new LongOpt("save", LongOpt.REQUIRED_ARGUMENT, null, 's');
    longopts[1] = new LongOpt("load", LongOpt.REQUIRED_ARGUMENT, null, 'l');

    // "s:l:" declares -s and -l, each with a required argument, matching the long --save and
    // --load options.
    Getopt gOpt = new Getopt("SearchGUI", argv, "s:l:", longopts);
    int c;
    // getopt returns -1 after the last option; any other return code matches no case and is
    // ignored.
    while ((c = gOpt.getopt()) != -1) {
      switch (c) {
        case 's':
          saveStableStorageRoot = gOpt.getOptarg();
          break;
        case 'l':
          loadStableStorageRoot = gOpt.getOptarg();
          break;
      }
    }

    // check the extensions, these MUST be xml
    File loadStateFile = new File(loadStableStorageRoot);
    // The load file must exist and end in .xml, or usage prints help and exits. Because the load
    // name defaults to searchstate.xml, passing only --save still needs that default file to
    // exist.
    if (!loadStateFile.exists()
      || !loadStableStorageRoot.endsWith(".xml")) {
      usage();
    }

    // A save name without the extension gets it appended, so --save results becomes results.xml,
    // which is then created if missing.
    if (!saveStableStorageRoot.endsWith(".xml")) {
      saveStableStorageRoot += ".xml";
    }
    File saveStateFile = new File(saveStableStorageRoot);

    if (!saveStateFile.exists()) {
      saveStateFile.createNewFile();
    }

  }

  private static void usage() {
    System.out.println("usage: java SearchGUI [options]\n" + "\n Options:\n"
      + "   --save [s] searchState an xml file where "
      + "the search results state will be saved.\n"
      + "                          By default the search state will"
      + " be saved in the\n" + "                          working directory.\n"
      + "   --load [l] searchState an xml file where the "
      + "search results are stored.\n"
      + "                          By default it will look in "
      + "the current directory.\n");
    // The process ends with status -1 right after the help text is printed.
    System.exit(-1);
  }

  public static void main(String[] argv) {
    // parse the args
    if (argv.length > 0) {
      // parse runs only when arguments are given; otherwise both static names keep their defaults.
      try {
        parse(argv);
      } catch (IOException ioe) {
        ScishareLog.error(new SearchGUI(), "couldn't parse the arguments: ", ioe);
      }
    }

    String osName = GuiUtil.getOSName();
    // The system look and feel is applied unless the OS name is exactly SunOS; any failure is
    // logged and the default look stays.
    if (!osName.equals("SunOS")) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Throwable t) {
        ScishareLog.warn(new ScishareGUI(), t.getMessage(), t);
      }
    }

    // The constructor shows the window itself, so no reference to the frame needs to be kept.
    new SearchGUI();
  }

}
