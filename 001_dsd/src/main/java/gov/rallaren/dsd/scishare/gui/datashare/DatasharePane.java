/*
 * Builds the Swing panel that lists incoming uploads in a sortable table and owns the file server
 * that receives them. The constructor links a database request handler to an authorization handler
 * and gives that chain and the table model to a data-sharing object. It then wraps that object in
 * a network handler. setServiceDescriptions gives the network handler an https address on
 * localhost with the chosen port, and start and stop run the server. loadState and saveState move
 * rows between the table and an application-state object, and sort column and order go into a
 * "sort" preferences node.
 */
package gov.rallaren.dsd.scishare.gui.datashare;

import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.elements.UploadResult;
import gov.rallaren.dsd.scishare.gui.util.MouseMovementListener;
import gov.rallaren.dsd.scishare.impl.AkentiRequestHandler;
import gov.rallaren.dsd.scishare.impl.DatabaseRequestHandler;
import gov.rallaren.dsd.scishare.impl.NetworkHandler;
import gov.rallaren.dsd.scishare.impl.ScishareDataSharing;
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
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class DatasharePane extends JPanel implements ActionListener, Observer, ScishareConstants, TableModelListener {

	private DatabaseRequestHandler drh = null;
	private NetworkHandler netHandler = null;
	
	private UploadHandleObserver uploadTableModel = null;
	private JTable table = null;
	
	private Preferences sortPrefs = null; 
    private int port = 0;


    /**
     *  Constructor for the DatasharePane object
     *
     * @param  database                 the database serving uploaded files
     */
    public DatasharePane(RealDatabase database) {
		// Logs and then fails with IllegalArgumentException, so no pane is built without a
		// database to serve files from.
		if(database==null){
			ScishareLog.error(this, "Database is null","",null);
			throw new IllegalArgumentException("Database is null");
		}
		//starting the chain of responsibility
		drh = new DatabaseRequestHandler(database);
		// The database handler sits first in the chain and hands requests on to the authorization
		// handler set here.
		drh.setNext(new AkentiRequestHandler(null)); //let auth figure out what is DN

		//creating upload panel
		sortPrefs = Preferences.userNodeForPackage(PreferencesUtilities.class).node("sort");
		// Model column indexes used throughout: 0 file name, 1 Date, 2 status StringBuffer, 3 user
		// identity StringBuffer, 4 address string, 5 trusted Boolean.
		String[] columns = new String[]{"File Name","Time","Status","User Identity","IP Address", "Trusted User"};
		uploadTableModel= new UploadHandleObserver(columns);
		table = new JTable(uploadTableModel);

		//adding uploadview
		TableColumn col = table.getColumnModel().getColumn(3);
		col.setCellRenderer(new UploadTableCellRenderer());
		// Hides the trusted column from the view only; the model still holds index 5, which the
		// renderer and saveState read. Because the removed column is last, view indexes 0 to 4
		// still equal model indexes.
		table.removeColumn(table.getColumnModel().getColumn(5));
	    table.setShowGrid(false);	    

		JTableHeader header = table.getTableHeader();
		MouseMovementListener mouseListener = new MouseMovementListener();
		mouseListener.addHeaderMouseListener(this, table, header, uploadTableModel, 1);
		mouseListener.addToolTips(table);
		
		JScrollPane jsp = new JScrollPane(table);

		//creating the panel for table
		JPanel tablePanel = new JPanel();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0),
						BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), " Upload ",
										TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION)));
		tablePanel.setLayout(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0),
								BorderFactory.createEmptyBorder(0, 0, 0, 0)));
		tablePanel.add(jsp);		

		//creating buttons for table
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));		
		JButton clearSelectedButton = new JButton("Clear Selected");
		JButton clearAllButton = new JButton("Clear All");
		clearSelectedButton.addActionListener(this);
		clearAllButton.addActionListener(this);
		buttonPanel.add(clearSelectedButton);
		buttonPanel.add(clearAllButton);

		
		//adding panels to that one panel
		this.add(tablePanel);
		this.add(buttonPanel);
		
	    //creating the file server handler
	    ScishareDataSharing sds = new ScishareDataSharing();
	    // The same table model observes upload events, so server activity turns straight into
	    // table rows.
	    sds.setObserver(uploadTableModel);
	    sds.setHandler(drh);
		netHandler = new NetworkHandler(sds);
	    
	}


    public void tableChanged(final TableModelEvent event) {

		// Repainting and scrolling are deferred to the Swing event thread; after the update the
		// last row is scrolled into view so the newest upload shows.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				table.updateUI();
					
				//Scrolling to the end
				Rectangle cell = table.getCellRect(table.getRowCount()-1,0,false);
				table.scrollRectToVisible(cell);
			}
		});
    }

    	public void setServiceDescriptions(int port) throws IOException{
	    // Ports of 0 or below are logged and replaced by DEFAULT_PORT, e.g. -5 becomes
	    // DEFAULT_PORT and getPort then reports that value.
	    if(port<1){
			ScishareLog.info(this,"Invalid port value: Using default port 10000","",null);
	    }
	    if(port<1)port=DEFAULT_PORT;
		this.port = port;
	    // A single service description, https on localhost at the chosen port with resource "/",
	    // is handed to the network handler.
	    ServiceDescription[] sds = new ServiceDescription[1];
	    ServiceDescription sd = new ServiceDescription();
	    sd.setProtocol("https");
	    sd.setAddress("localhost");
	    sd.setPort(port);
	    sd.setResource("/");
	    sds[0] = sd;
	    netHandler.setServiceDescription(sds);	    
	}
	
	public int getPort(){
		return port;
	}

    /**
     * obj must be a PrefsHandler or the cast throws; when "uploadViewOption" is unset, visibility
     * is left as it was.
     */
    public void update(Observable obs, Object obj) {
		PrefsHandler ph = (PrefsHandler) obj;
		Boolean viewUploads = (Boolean)ph.getPrefsValue("uploadViewOption");
		if ((viewUploads != null)) {
			boolean vu = viewUploads.booleanValue();
			if(vu){
				this.setVisible(true);
			}
			else{
				this.setVisible(false);
			}
		}

    }

	public void start()throws IOException{
		netHandler.start();
		ScishareLog.debug(this,"starting the file server","",null);
	
	}

	public void stop()throws IOException{
		netHandler.stop();
		ScishareLog.debug(this,"stopped the file server","",null);
		
	}

	/////////////
	// ACTIONS //
	/////////////

	/**
	 * Implements action listener interface
	 */
		public void actionPerformed(ActionEvent evt) {
		// Buttons built without an explicit action command report their label, so the button text
		// is matched here.
		String action = evt.getActionCommand();

		if (action.equals("Clear Selected"))
				clearSelectedRows();

		if (action.equals("Clear All"))
				clearAllRows();

	}

    /**
     * Adds every saved upload first, then applies the sort. A stored column of -1 means no saved
     * sort, which falls back to the status column with order true.
     */
    public void loadState(ScishareAppState sas){
	Iterator it = sas.getUploadResult();
	while(it.hasNext())
	    uploadTableModel.addRow((UploadResult)it.next());

	int column = PreferencesUtilities.getIntPreferences("sort","uploadViewColumn", -1);
	boolean order = PreferencesUtilities.getBooleanPreferences("sort","uploadViewOrder", false);

	if(column < 0){
	    column = 2;//2 default status
	    order = true;
	}

	uploadTableModel.setColumn(column);
	uploadTableModel.setOrder(order);
	// Sorts, fires and repaints directly on the caller's thread, then scrolls to the last row as
	// tableChanged does.
	uploadTableModel.sortAllRowsBy(column, order);
	uploadTableModel.fireTableDataChanged();
	table.updateUI();

	Rectangle cell = table.getCellRect(table.getRowCount()-1,0,false);
	table.scrollRectToVisible(cell);
    }

    /**
     * Each model row must hold a Date at 1, StringBuffers at 2 and 3 and a Boolean at 5, or the
     * casts fail. The hidden column 5 is still read from the model. The current sort column and
     * order are written after all rows.
     */
    public void saveState(ScishareAppState sas){
	for(int i = 0; i< uploadTableModel.getRowCount();i++){
	    UploadResult ur = new UploadResult();
	    ur.setFileName((String)uploadTableModel.getValueAt(i,0));
	    ur.setIPAddress(((String)uploadTableModel.getValueAt(i,4)));
	    Date date = (Date)uploadTableModel.getValueAt(i,1);
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    ur.setTimeStamp(calendar);
	    StringBuffer state = (StringBuffer)uploadTableModel.getValueAt(i,2);
	    ur.setState(state.toString());
	    StringBuffer sbUserID = (StringBuffer)uploadTableModel.getValueAt(i,3);

	    ur.setUserIdentity(sbUserID.toString());
	    Boolean trusted = (Boolean)uploadTableModel.getValueAt(i,5) ;
	    ur.setTrusted(trusted);
	    sas.addUploadResult(ur);
	}
	sortPrefs.putInt("uploadViewColumn",uploadTableModel.getColumn());
	sortPrefs.putBoolean("uploadViewOrder",uploadTableModel.getOrder());
    }

	/**ACTION HELPERS*/
    
	/**
	 * Helper for action: clear all
	 */
	private void clearAllRows() {
		uploadTableModel.clearAll();
	}	

	/**
	 * Helper for action: clear selected
	 */
	private void clearSelectedRows() {	
		int[] rows = table.getSelectedRows();
		
		// Rows are removed from the highest index down so that earlier removals don't shift the
		// rows still to go. With selection {1,3}, ascending order would remove row 1 and then
		// delete what was row 4.
		for (int i=rows.length-1;i>=0;i--)
				uploadTableModel.clearSelectedRow(rows[i]);
	}		
}
