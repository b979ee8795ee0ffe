/*
 * Shows incoming metadata queries in a sortable table and runs the metadata-sharing network
 * service that produces them. The constructor chains a database handler ahead of an Akenti handler
 * and hands that chain to a ScishareMetadataSharing, whose observer is the table model; the
 * sharing component is wrapped in a NetworkHandler that setServiceDescriptions configures and
 * start and stop drive. Rows arrive through the model, and each model change scrolls the table to
 * its last row. Server failures reported by the model reach this pane's update, which relays them
 * to observers registered here. loadState and saveState move rows and sort settings between the
 * table, an app state and preferences.
 */
package gov.rallaren.dsd.scishare.gui.metashare;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.elements.QueryInResult;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.gui.util.MouseMovementListener;
import gov.rallaren.dsd.scishare.impl.AkentiRequestHandler;
import gov.rallaren.dsd.scishare.impl.DatabaseRequestHandler;
import gov.rallaren.dsd.scishare.impl.NetworkHandler;
import gov.rallaren.dsd.scishare.impl.ScishareMetadataSharing;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

/**
 * JPanel component of ScishareApp that displays the
 * metadata queries seen on the network ('query View')
 */
public class MetasharePane
  extends JPanel
  implements ActionListener, Observer, ScishareConstants, TableModelListener
{
  /**
   * Class object of PreferencesUtilities, loaded and cached by the first pane constructed; its
   * package node holds the sort preferences.
   */
  static Class preferencesUtilitiesClass;

  private JTable                     table        = null;
  private MetasharingHandleObserver  queryModel   = null;
  private NetworkHandler             netHandler   = null;
  /**
   * Node "sort" that saveState writes the sort column and order into.
   */
  private Preferences                sortPrefs    = null;
  /**
   * Last values accepted by setServiceDescriptions; the proxy fields stay null when null was
   * passed, even though the description then used defaults.
   */
  private String                     mcIPAddress;
  private int                        mcPort;
  private String                     groupTTL;
  private String                     proxyIPAdd;
  private String                     proxyPort;
  /**
   * Relays ServerService failure notices to observers registered through addObserver.
   */
  private MetaSharePaneObservable    metaPaneObs  = new MetaSharePaneObservable(this);
  /**
   * Constructor that creates the MetaPane with the given database
   * @param database the RealDatabase being used
   */
  public MetasharePane(RealDatabase database)
  {
    // Resolves the "sort" child of the package node of PreferencesUtilities, loading the class if
    // none is cached yet.
    sortPrefs = Preferences.userNodeForPackage
      (preferencesUtilitiesClass == null ?
       preferencesUtilitiesClass = loadClass("gov.rallaren.dsd.util.PreferencesUtilities") :
       preferencesUtilitiesClass).node("sort");

    // The check runs after the preferences lookup, so a null database still triggers the class
    // load before the exception.
    if (database == null) {
      ScishareLog.error(this, "Database is null.", "", null);
      throw new NullPointerException("Database is null");
    }
    // Requests go to the database handler first, with the Akenti handler set as the next link of
    // the chain.
    DatabaseRequestHandler drh = new DatabaseRequestHandler(database);
    drh.setNext(new AkentiRequestHandler(null));
    ScishareMetadataSharing sms = new ScishareMetadataSharing();
    sms.setHandler(drh);

    // Seven columns; rows built by the model and by loadState, and rows read by saveState, all use
    // this order, with Strings in 0 to 4, a Boolean at 5 and a Date at 6.
    String[] columns = { "Name", "IP Address", "Description", "MinSize", "MaxSize", "Exact Match", "Time"};
    queryModel = new MetasharingHandleObserver(columns);
    // The model both observes the sharing component, receiving each handled request, and is an
    // Observable this pane listens to for server failures.
    sms.setObserver(queryModel);
    queryModel.addObserver(this);

    netHandler = new NetworkHandler(sms);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    table = new JTable(queryModel);
    // Listening on the model makes every data change scroll to the last row via tableChanged.
    queryModel.addTableModelListener(this);
    table.setShowGrid(false);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    //Table header
    JTableHeader header = table.getTableHeader();
    MouseMovementListener mouseListener =  new MouseMovementListener();
    mouseListener.addHeaderMouseListener(this, table, header, queryModel, 0);
    mouseListener.addToolTips(table);
    JScrollPane jsp = new JScrollPane(table);

    JPanel tablePanel = new JPanel();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createEmptyBorder(10,0,0,0),
              BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()," Query ",TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION)
    ));
    tablePanel.setLayout(new BorderLayout());
    tablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,0,5,0), BorderFactory.createEmptyBorder(0,0,0,0)));
    tablePanel.add(jsp);

    //Creates buttons to manage the contents of the table
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    // The button labels double as action commands that actionPerformed compares against, so
    // renaming a button means changing the matching string there.
    JButton clearSelectedButton = new JButton("Clear Selected");
    JButton clearAllButton = new JButton("Clear All");
    clearSelectedButton.addActionListener(this);
    clearAllButton.addActionListener(this);
    buttonPanel.add(clearSelectedButton);
    buttonPanel.add(clearAllButton);

    add(tablePanel);
    add(buttonPanel);
 }
 public void tableChanged(TableModelEvent event) {
      // Deferred to the event thread so the scroll runs after the table has processed the change,
      // bringing the last row into view.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            Rectangle cell = table.getCellRect(table.getRowCount() - 1, 0, false);
            if (cell != null)
               table.scrollRectToVisible(cell);
         }
      });

 }

  /**
   * Sets the descriptions and attributes of the service network.
   * @param mcIPAddress metadata multicast address
   * @param mcPort metadata multicast port
   * @param groupTTL multicast group time-to-live
   * @param proxyIPAdd proxy address
   * @param proxyPort proxy listening port
   * @exception IOException if the service descriptions are not set correctly
   */
  public void setServiceDescriptions(String mcIPAddress,
                                     int mcPort,
                                     String groupTTL,
                                     String proxyIPAdd,
                                     String proxyPort
                                     ) throws IOException
  {
    // Rejects a missing address or TTL and any port below 1; the proxy values may be null.
    if(mcIPAddress == null || (mcPort<1) || groupTTL == null){
      ScishareLog.warn(this, "couldn't set service descriptions for metadata: Invalid parameters", "", null);
      throw new IOException("couldn't set service descriptions for metadata.");
    }

    this.mcIPAddress = mcIPAddress;
    this.mcPort = mcPort;
    this.groupTTL = groupTTL;
    this.proxyIPAdd = proxyIPAdd;
    this.proxyPort = proxyPort;

    // A single igv2 description goes to the network handler, carrying the TTL, a fixed process
    // name, and the proxy node name and port as attributes.
    ServiceDescription[] sds = new ServiceDescription[1];
    ServiceDescription sd = new ServiceDescription();
    sd.setProtocol("igv2");
    sd.setAddress(mcIPAddress);
    sd.setPort(mcPort);
    sd.addAttribute(new Attribute("groupTTL", groupTTL));
    sd.addAttribute(new Attribute("processName", "scishare_node"));
    // Defaults replace only the local parameters after the fields were stored; a null proxy port
    // gives a nodePort of "1973" while getProxyPort still returns null.
    if(proxyIPAdd == null ) proxyIPAdd = "localhost";
    sd.addAttribute(new Attribute("nodeName", proxyIPAdd));
    if(proxyPort == null ) proxyPort = "1973";
    sd.addAttribute(new Attribute("nodePort", proxyPort));

    sds[0] = sd;

    netHandler.setServiceDescription(sds);
  }
  /**
   * Start the service
   * @exception IOException if the service cannot be started
   */
  public void start() throws IOException
  {
    // bring up the network handler
    netHandler.start();
    ScishareLog.debug(this, "starting the service for metadata");

  }

  /**
   * Stop the service
   * @exception IOException if the service cannot be stopped
   */
  public void stop() throws IOException
  {

    // shut down the network handler
    netHandler.stop();
    ScishareLog.debug(this, "stopped the service for metadata");
   }

  /**
   * Implementation for ActionListener
   * @param ev the ActionEvent that has occurred
   */
  public void actionPerformed(ActionEvent ev){

       String action = ev.getActionCommand();

       if(action.equals("Clear Selected")){
           //Obtains the selected row
           int[] rowIndex = table.getSelectedRows();
           // Rows are removed from the highest selected index down, so each removal leaves the
           // lower pending indices valid; with rows 1 and 3 selected, row 3 goes first and row 1
           // still refers to the same row.
           for (int i = rowIndex.length-1;i>=0; i--){
             queryModel.removeRow(rowIndex[i]);
           }
       }
       if(action.equals("Clear All")){
           for (int i = queryModel.getRowCount()-1;i>=0;i--){
             queryModel.removeRow(i);
           }
       }
       // Fires for any action, including a command that matches neither button.
       queryModel.fireTableDataChanged();
   }

  /**
   * Updates the pane based on property changes in the application
   * @param obs the object that has changed (usually ScishareApp)
   * @param obj the event object detailing the change
   */
  public void update(Observable obs, Object obj) {
    // A PrefsHandler carries the "queryViewOption" flag that shows or hides the pane, and a
    // missing value leaves visibility unchanged; a ServerService is the model's failure notice and
    // is passed on.
    if (obj instanceof PrefsHandler) {
      PrefsHandler ph = (PrefsHandler)obj;

      Boolean viewQueryIn = (Boolean)ph.getPrefsValue("queryViewOption");
      if (viewQueryIn != null) {
        if (viewQueryIn.booleanValue()) {
          setVisible(true);
        } else {
          setVisible(false);
        }
      }
    } else if (obj instanceof ServerService) {
      ServerService serverService = (ServerService) obj;
      notifyObservers(serverService);
    }
   }

  public String getMulticastAddress(){
    return mcIPAddress;
  }

  public int getMulticastPort(){
    return mcPort;
  }

  public String getGroupTTL(){
    return groupTTL;
  }
  public String getProxyAddress(){
    return proxyIPAdd;
  }
  public String getProxyPort(){
    return proxyPort;
  }
  /**
   * Loads the Query Preferences (query tables)
   * @param sas the ScishareAppState containing the preferences
   */
  public void loadState(ScishareAppState sas){
    //Query Table
   Iterator it = sas.getQueryInResult();
   while(it.hasNext()){
      QueryInResult qir = (QueryInResult)it.next();
      // Each saved result becomes a row in column order, with the exact flag boxed and the
      // calendar converted to a Date so saveState can cast it back.
      Object[] ob = {qir.getName(),qir.getIPAddress(),qir.getDescription(),qir.getMinSize(),qir.getMaxSize(),new Boolean(qir.isExact()),qir.getTimeStamp().getTime()};
      queryModel.addRow(ob);
      queryModel.fireTableDataChanged();

    }
   //Sorting info for tables
    int column = PreferencesUtilities.getIntPreferences("sort", "queryViewColumn", -1);
    boolean order = PreferencesUtilities.getBooleanPreferences("sort", "queryViewOrder", false);
    // Without a stored column, the table is sorted on column 6, the time, with the order flag
    // true.
    if(column == -1){
     column = 6;
     order = true;
    }
    queryModel.setColumn(column);
    queryModel.setOrder(order);
    queryModel.sortAllRowsBy(column, order);
    queryModel.fireTableDataChanged();

    table.updateUI();

    //Scrolls to last row
      Rectangle cell = table.getCellRect(table.getRowCount()-1, 0, false);
      table.scrollRectToVisible(cell);
  }

  /**
   * Save the Query Preferences (query tables)
   * @param sas the ScishareAppState to bs saved
   * @exception IOException if the state cannot be saved
   */
  public void saveState(ScishareAppState sas) throws IOException{
   // Reads every row back through the column casts that match how rows are built; a cell of
   // another type would raise a ClassCastException.
   for(int i = 0; i<queryModel.getRowCount(); i++){

     QueryInResult qir = new QueryInResult();
     qir.setName((String)queryModel.getValueAt(i,0));
     qir.setIPAddress((String)queryModel.getValueAt(i,1));
     qir.setDescription((String)queryModel.getValueAt(i,2));
     qir.setMinSize((String)queryModel.getValueAt(i,3));
     qir.setMaxSize((String)queryModel.getValueAt(i,4));
     qir.setExact((Boolean)queryModel.getValueAt(i,5));
     Date date = (Date)queryModel.getValueAt(i,6);
     Calendar calendar = Calendar.getInstance();
     calendar.setTime(date);
     qir.setTimeStamp(calendar);
     sas.addQueryInResult(qir);
   }
   //Stores information on sorted columns
   sortPrefs.putInt("queryViewColumn", queryModel.getColumn());
   sortPrefs.putBoolean("queryViewOrder", queryModel.getOrder());
  }

  public void addObserver(Observer ob) {
    metaPaneObs.addObserver(ob);
  }

  /**
   * Forwards a server failure notice to this pane's observers.
   */
  public void notifyObservers(ServerService serverService) {
    metaPaneObs.notifyObservers(serverService);
  }

  /**
   * Turns a missing class into a NoClassDefFoundError, an unchecked error, so the constructor
   * needs no checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static class MetaSharePaneObservable extends Observable {
    private final MetasharePane owner;

    private MetaSharePaneObservable(MetasharePane owner) {
      this.owner = owner;
    }

    public void notifyObservers(ServerService serverService) {
      // Observable only notifies when its changed flag is set, and it clears the flag again during
      // the call, so each notice needs this call first.
      setChanged();
      super.notifyObservers(serverService);
    }
  }
}
