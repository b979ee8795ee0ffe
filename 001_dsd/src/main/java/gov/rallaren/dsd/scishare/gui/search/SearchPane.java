/*
 * Builds the search panel: on the left, a file-name box with optional description and size fields
 * and Search and Clear buttons; on the right, one tab per query above the shared transfer pane, or
 * an image while no tab exists. A Search click turns the filled fields into a ScishareExpression
 * and creates a handle through ScishareSearch, with a TreeTableSearchResponseView as its response
 * observer. It then starts the handle and adds a SearchResponsePane tab in title order. Restart
 * and Remove act on the selected tab. loadState and saveState move expressions, result rows and
 * per-tab sort settings to and from a ScishareAppState and preferences.
 */
package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.api.Search;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.scishare.api.SearchResponseObserver;
import gov.rallaren.dsd.scishare.api.SearchStatus;
import gov.rallaren.dsd.scishare.elements.QueryResult;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.elements.SearchResult;
import gov.rallaren.dsd.scishare.gui.transfer.TransferHandleObserver;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.ImagePane;
import gov.rallaren.dsd.scishare.gui.util.TextFieldFactory;
import gov.rallaren.dsd.scishare.gui.util.treetable.TreeTableModel;
import gov.rallaren.dsd.scishare.impl.ScishareAgent;
import gov.rallaren.dsd.scishare.impl.ScishareSearch;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.SearchUtil;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Acts as the listener for its own buttons, combo box and checkboxes, so every control is routed
 * through actionPerformed or itemStateChanged.
 */
public class SearchPane extends JPanel 
	implements ActionListener, ItemListener, ScishareConstants {

    //SciShare members
    private Search search = null;

    //GUI Components
    private JTabbedPane jtp = new JTabbedPane();
    /**
     * Left side is the query form; the right side is replaced by createRightPanel after each new
     * tab, or by paintDiscoFish when no tab is left.
     */
    private JSplitPane hSplitter;
    /**
     * This one GridBagLayout and the gbc below are shared by the search panel and the empty
     * panels, and each builder sets gbc.anchor before adding, so the anchor in force is whatever
     * the last builder set.
     */
    private GridBagLayout gbl = new GridBagLayout();
    private GridBagConstraints gbc = new GridBagConstraints();
    //search options
    private JTextField keyWord = new JTextField(10);
    private JTextField descField = new JTextField(13);
    /**
     * Size fields hold kilobytes; actionPerformed multiplies them by 1000 before they reach the
     * expression.
     */
    private JTextField minField = TextFieldFactory.createNumberField();
    private JTextField maxField = TextFieldFactory.createNumberField();
    /**
     * Enter in a search field clicks Search only while this is 0. clear() sets it to 1, and any
     * other key pressed in a search field sets it back to 0.
     */
    private int focus = 0;
    /**
     * Becomes true once any optional field is added to the form; it selects the advanced Search
     * branch and the full clear in actionPerformed.
     */
    private boolean isAdvanced = false;
    private JButton searchButton = new JButton("Search");
    private JButton clearButton = new JButton("Clear");
    private JCheckBox jcbMatch = new JCheckBox("Exact match", false);
    /**
     * The initial true is overwritten in the constructor by the stored UNTRUSTED_USERS preference.
     */
    private JCheckBox showUntrusted = new JCheckBox("Show Untrusted Users", true);
    private JComboBox jcbOptions;
    private JPanel searchPanel = new JPanel();
    /**
     * Only one transfer pane exists; adding a Swing component to a new parent removes it from the
     * old one, so it shows in whichever right panel was built last.
     */
    private JPanel transferPane;
    //counter
    private int queryID = 0;

    //Download object
    private Download download = null;
    //TransferHandleObserver object
    private TransferHandleObserver transferHandleObserver = null;

    //Preferences object to save the sort data
    private Preferences sortPrefs = null;

    //time created
    private long timeMillis = System.currentTimeMillis();

    //column names
    private String[] cNames = new String[]
	{"File Name", "Description", "Size", "Last Modified",
	 "Source", "User Identity", "Trusted", "ItemDescription"};

    //column types
    private Class[] cTypes = new Class[] {
	TreeTableModel.class, String.class, Long.class, String.class,
	String.class, String.class, String.class, ItemDescription.class
    };

    /**
     * Checks download, handle observer and transfer pane for null, logging and throwing
     * NullPointerException on the first one missing. The handle observer must also be a
     * TransferHandleObserver or the cast throws ClassCastException.
     */
    public SearchPane(Download download, HandleObserver handleObserver, JPanel transferPane) {

	//get a search object
	search = new ScishareSearch();

	if (download == null) {
	    ScishareLog.error(this, "Download is null");
	    throw new NullPointerException("Download is null");
	} else {
	    this.download = download;
	}

	if (handleObserver == null) {
	    ScishareLog.error(this, "HandleObserver is null");
	    throw new NullPointerException("HandleObserver is null");
	}

	if (transferPane == null) {
	    ScishareLog.error(this, "TransferPane is null");
	    throw new NullPointerException("TransferPane is null");
	} else {
	    this.transferPane = transferPane;
	}

	this.transferHandleObserver = (TransferHandleObserver)handleObserver;

	//decorate the search box
	keyWord.addKeyListener(new MyKeyListener(this));
	keyWord.addActionListener(this);
	minField.setPreferredSize(new Dimension(100, 20));
	maxField.setPreferredSize(new Dimension(100, 20));

	searchButton.addActionListener(this);

	showUntrusted.addActionListener(this);
	showUntrusted.addItemListener(this);

	// Defaults to true when the preference has never been stored.
	boolean showUntrustedUsers = PreferencesUtilities.getBooleanPreferences(
										"UNTRUSTED_USERS",
										"SHOW_UNTRUSTED_USERS",
										true
									);

	showUntrusted.setSelected(showUntrustedUsers);

	clearButton.addActionListener(this);

	jcbMatch.addActionListener(this);

	//add (possibly customizable) menu of search options
	Object[] options = {"Advanced Search",
			    "Description",
			    "Min Size Kb",
			    "Max Size Kb",
			    "Basic Search"};

	jcbOptions = new JComboBox(options);

	jcbOptions.addActionListener(this);

	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

	//hSplitter is a container for the left and the right panes
	JPanel leftPanel = new JPanel();
	leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
	leftPanel.add(createRBPanel()); //the "Everything/Documents" radio button panel
	leftPanel.add(createSearchPanel()); //the search query panel
	// Must follow createSearchPanel, which sets searchPanel's layout; the option box and buttons
	// go in rows 17 to 20, leaving rows 3 to 8 free for the optional fields.
	initOptionPanel(); //search/clear buttons
	leftPanel.add(createEmptyPanel());

	JPanel rightPanel = createEmptyPanel();
	rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

	hSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);

	this.add(hSplitter);

	hSplitter.setDividerLocation(250);
	
	// The tab pane is new here, so the right side starts with the image and the transfer pane.
	if (jtp.getTabCount() == 0)
		paintDiscoFish();
	this.repaint();

	sortPrefs = Preferences.userNodeForPackage(PreferencesUtilities.class).node("sort");

	//register a query handler
	ScishareAgent.getInstance().addServiceHandler(new SearchServiceHandler());
    }

    /**
     * Pushes the checkbox state to the tree table of every tab, casting each tab component to
     * SearchResponsePane, then stores it so startQuery and loadState apply the same choice to
     * later tabs.
     */
    public void itemStateChanged(ItemEvent event) {
	//show untrusted users
	//get all the tabs
	int count = jtp.getTabCount();

	if (!showUntrusted.isSelected()) {
	    for (int i=0;i<count;i++) {
		SearchResponsePane srp = (SearchResponsePane)jtp.getComponentAt(i);
		TreeTableSearchResponseView treeTable = srp.getTreeTableView();
		treeTable.showUntrustedUsers(false);
	    }

	    //set the indicator
	    PreferencesUtilities.setBooleanPreferences(
										"UNTRUSTED_USERS",
										"SHOW_UNTRUSTED_USERS",
										false
			);
	} else {
	    for (int i=0;i<count;i++) {
		SearchResponsePane srp = (SearchResponsePane)jtp.getComponentAt(i);
		TreeTableSearchResponseView treeTable = srp.getTreeTableView();
		treeTable.showUntrustedUsers(true);
	    }

	    //set the indicator
	    PreferencesUtilities.setBooleanPreferences(
										"UNTRUSTED_USERS",
										"SHOW_UNTRUSTED_USERS",
										true
	    );
	}
    }
    
    /**
     * The option read here is examined on every action event, whatever its source, before the
     * action command. updateSearchPanel therefore resets the selection to Advanced Search;
     * otherwise each later click would add the same field again. That reset fires another event
     * that matches no option and no command.
     */
    public void actionPerformed(ActionEvent event) {
	String option = (String) jcbOptions.getSelectedItem();

	// Rows used: description at 3, minimum size at 5, maximum size at 7; each also puts a spacer
	// in the following row.
	if (option.equals("Description"))
	    updateSearchPanel(option, descField, 3);

	if (option.equals("Min Size Kb"))
	    updateSearchPanel(option, minField, 5);

	if (option.equals("Max Size Kb"))
	    updateSearchPanel(option, maxField, 7);

	// Rebuilds the form with only the name field; the false argument keeps the name and
	// exact-match box but empties the other three fields.
	if (option.equals("Basic Search")) {
	    resetSearchPanel(false);
	}

	// A JButton's action command defaults to its label, and the == tests below match the literal
	// labels given to the buttons.
	String actionName = event.getActionCommand();
	
	//basic search on the file name
	if (actionName == "Search" && keyWord.getText().length() > 0 && !isAdvanced) {
	    ScishareExpression expr = new ScishareExpression();

	    expr.setName(keyWord.getText(), jcbMatch.isSelected());

	    try {
		startQuery(expr);
		ScishareLog.debug(this,
						  "starting a basic query: name=", keyWord.getText());
		ScishareLog.debug(this,
						  "isExact=", Boolean.toString(jcbMatch.isSelected()));
	    } catch (InvalidHandleException ioe) {
		String msg = "Cannot start the search! Check multicast group settings!\n"
		    + ioe.getMessage();
		JOptionPane.showMessageDialog(this, msg, "WARNING!", JOptionPane.WARNING_MESSAGE);
		ScishareLog.warn(this,
						 "Cannot start the search! ",
						 "Check multicast group settings!",
						 ioe);
	    }

	}

	//advanced search: at least one of the fields is filled
	if (actionName == "Search"  && isAdvanced && isAdvancedField()) {
	    ScishareExpression expr = new ScishareExpression();
	    
	    if (keyWord.getText().length() > 0)
		expr.setName(keyWord.getText(), jcbMatch.isSelected());
	    if (descField.getText().length() > 0)
		expr.setDescription(descField.getText());
	    // Kilobytes are scaled by 1000, e.g. 5 becomes 5000. new Integer throws
	    // NumberFormatException on text it cannot parse, which is not caught here, and the int
	    // product wraps for values above 2147483.
	    if (minField.getText().length() > 0)
		expr.setLengthGreaterThan(new Integer(minField.getText()).intValue() * 1000);
	    if (maxField.getText().length() > 0)
		expr.setLengthLessThan(new Integer(maxField.getText()).intValue() * 1000);
	    
	    try {
		startQuery(expr);
		ScishareLog.debug(this,
						  "starting an advanced query: [name=", keyWord.getText());
		ScishareLog.debug(this,
						  "is Exact=", Boolean.toString(jcbMatch.isSelected()));
		ScishareLog.debug(this,
						  "Description=", descField.getText());
		ScishareLog.debug(this,
						  "Minimum size=", minField.getText());
		ScishareLog.debug(this,
						  "Maximum size=", maxField.getText());
	    } catch (InvalidHandleException ioe) {
		ScishareLog.warn(this,
						 "Cannot start the search! ",
						 "Check multicast group settings!",
						 ioe);
		String msg = "Cannot start the search! Check multicast group settings!\n"
		    + ioe.getMessage();
	
		JOptionPane.showMessageDialog(this, msg, "WARNING!", JOptionPane.WARNING_MESSAGE);
	    }
	}

	// In basic mode clear() also moves focus to Search so Enter does not search again until
	// another key is typed.
	if (actionName == "Clear" && !isAdvanced) {
	    clear();
	}

	if (actionName == "Clear" && isAdvanced) {
	    clearAll(true);
	}

	// remove() stops the selected query first if it is still running.
	if (actionName == "Remove") {
	    try {
		remove();
		ScishareLog.debug(this,
						  "removed the selected query.", "", null);
	    } catch (InvalidHandleException ihe) {
		ScishareLog.warn(this,
						 "remove action failed: ", "", ihe);
		JOptionPane.showMessageDialog(this,
					      "Cannot remove this query! " + ihe.getMessage(),
					      "WARNING", JOptionPane.WARNING_MESSAGE);
					     
	    }
	}

	if (actionName == "Restart") {
	    try {
		ScishareLog.debug(this, "restarting search");
		restart();
	    } catch (InvalidHandleException ihe) {
		ScishareLog.warn(this,
						 "couldn't start the search ",
						 "Check multicast group settings!",
						 ihe);
		String msg = "Cannot start the search! Check multicast group settings!\n"
		    + ihe.getMessage();

		JOptionPane.showMessageDialog(this, msg, "WARNING", JOptionPane.WARNING_MESSAGE);
	    }
	}

	// Keeps typing in the name box after any button or option click.
	if (!keyWord.hasFocus()) 
	    keyWord.requestFocus();

	this.repaint();
	this.updateUI();
    }

    /**
     * Rebuilds one tab per saved QueryResult, each with a fresh model and view and a handle for
     * the saved expression. The handle is created but not started; rows come from the stored
     * results instead. Each query then gets the stored sort for its query ID and, when the
     * preference says so, has untrusted users hidden.
     */
    public void loadState(ScishareAppState sas) {
	Iterator itr = null;
	QueryResult qr = null;

	itr = sas.getQueryResults();

	while (itr.hasNext()) {
	    qr = (QueryResult)itr.next();

	    ScishareExpression expr = qr.getExpression();
	    UserQueryMsg uqm = SearchUtil.createUserQueryMsg(expr, queryID);

	    TreeTableSearchResponseModel ttsrm = new TreeTableSearchResponseModel(cNames, cTypes,
										 new SearchResponseCollector());
	    SearchResponseObserver responseObserver = new TreeTableSearchResponseView(ttsrm);

	    TreeTableSearchResponseView treeTable = (TreeTableSearchResponseView)responseObserver;

	    SearchHandle handle = search.createHandle(uqm, 
						       responseObserver,
						       new SearchHandleObserver());

	    //create a search result pane associated with this handle
	    SearchResponsePane srp = new SearchResponsePane(handle, responseObserver,
														download, transferHandleObserver);

	    srp.setScishareExpression(expr);

	    String name = (expr.getName() == null) ? "*": expr.getName();

	    addNewTab(name, srp, GuiUtil.createToolTip(expr));

	    //add the newly created pane to the frame
	    hSplitter.setRightComponent(createRightPanel());

	    Iterator sitr = qr.searchResult();

	    while (sitr.hasNext()) {
		SearchResult sr = (SearchResult) sitr.next();
		ItemDescription id = sr.getItemDescription();

		//get the user identity
		String userIdentity = id.getAttribute("USER IDENTITY").getValue();

		// When the identity contains the organisation marker, the first comma-separated part loses
		// its first three characters, e.g. "CN=node7,O=..." becomes "node7".
		if (userIdentity.indexOf("O=SciShare Software") != -1) {
		    StringTokenizer st = new StringTokenizer(userIdentity, ",");

		    if (st.hasMoreTokens())
			userIdentity = st.nextToken().substring(3);
		}

		// Identities naming the pseudo user are shown with one fixed label.
		if (userIdentity.indexOf("CN=Pseudo User") != -1)
		    userIdentity = "PSEUDO USER";

		// Values follow the cNames order. Length and lastModified are parsed from their string
		// values, so text that is not a number throws NumberFormatException.
		Object[] ob = {id.getName(), 
			       id.getDescription(), 
			       new Long(id.getValue("length")), new Date(new Long(id.getValue("lastModified")).longValue()),
			       sr.getStatus(),
			       userIdentity,
			       id.getAttribute("TRUSTED").getValue(),
			       id
		};
		
		treeTable.addRow(ob); //added a row to the tree table

	    }

	    // Sort keys are built from the saved query ID, e.g. ID 2 reads searchColumn2 and
	    // searchOrder2; a column of -1 means the tab was not sorted.
	    int id = qr.getQueryID();
	    
	    //get the preferences
	    String columnName = "searchColumn" + id;
	    String orderName = "searchOrder" + id;
	
	    int column = PreferencesUtilities.getIntPreferences(
									"sort",
									columnName,
									-1
	    );
	
	    boolean order = PreferencesUtilities.getBooleanPreferences(
										"sort",
										orderName,
										false
	    );

	    // The column and order are also stored in the model so saveState writes the same values
	    // back.
	    if (column > -1) {
		//sort the tree table
		ttsrm.sortAllRowsBy(column, order);
	
		//set the column number and the order
		ttsrm.setColumn(column);
		ttsrm.setOrder(order);

		treeTable.fireTreeTableDataChanged();
	    }

	    // The view starts with untrusted users shown, so only the hiding case needs a call.
	    if (!(PreferencesUtilities.getBooleanPreferences(
									"UNTRUSTED_USERS",
									"SHOW_UNTRUSTED_USERS",
									true
			))) {
		treeTable.showUntrustedUsers(false);
	    }
	}

	// No saved queries means the image stays on the right.
	if (jtp.getTabCount() == 0) {
	    paintDiscoFish();
	    this.repaint();
	}
    }
    
    /**
     * Writes one QueryResult per tab in tab order, holding its expression and one search result
     * per child row of every node. The tab's sort column and order go under keys built from the
     * tab index. That index also becomes the query ID, so loadState looks up keys with the same
     * names.
     */
    public void saveState(ScishareAppState sas) {
	for (int i=0;i<jtp.getTabCount();i++) {
	    SearchResponsePane srp = (SearchResponsePane)jtp.getComponentAt(i);

	    QueryResult qr = new QueryResult();
	    qr.setExpression(srp.getScishareExpression());

	    TreeTableSearchResponseModel ttsrm = srp.getSearchModel();

	    //add the untrusted users
	    ttsrm.addUntrustedUsers();

	    List results = ttsrm.getAllNodes().getList();

	    for (int j=0;j<results.size();j++) {
		SearchResponseNode srn = (SearchResponseNode)results.get(j);

		Object[] children = srn.getChildren();

		for (int k=0;k<children.length;k++) {
		    SearchResponseRow srr = (SearchResponseRow)children[k];

		    //create a new search result
		    qr.addSearchResult(srr.getSource(), srr.getItemDescription());
		}
	    }

	    sas.addQueryResult(qr);

	    //save the sort
	    String column = "searchColumn" + i;
	    String order = "searchOrder" + i;

	    sortPrefs.putInt(column, ttsrm.getColumn());
	    sortPrefs.putBoolean(order, ttsrm.getOrder());

	    //associate an ID with this query
	    qr.setQueryID(i);
	}    
    }
      

    public void resetFocus() {
	keyWord.requestFocus();
    }

    /**
     * Builds the query message from the expression and the current queryID, plus a fresh model and
     * view seeded with the untrusted preference. The handle uses that view as its response
     * observer, so responses fill the new tab. The search starts before the tab is added; if
     * InvalidHandleException is thrown, no tab is added and queryID is unchanged.
     */
    private void startQuery(ScishareExpression expr)
	throws InvalidHandleException {
	
	UserQueryMsg uqm = SearchUtil.createUserQueryMsg(expr, queryID);

	TreeTableSearchResponseModel ttsrm = new TreeTableSearchResponseModel(cNames, cTypes,
									     new SearchResponseCollector());
	TreeTableSearchResponseView ttsrv = new TreeTableSearchResponseView(ttsrm);
	
	ttsrv.setUntrustedUsers(PreferencesUtilities.getBooleanPreferences(
											   "UNTRUSTED_USERS",
											   "SHOW_UNTRUSTED_USERS",
											   true
				   ));

	SearchResponseObserver responseObserver = ttsrv;

	SearchHandle handle = search.createHandle(uqm, 
						   responseObserver,
						   new SearchHandleObserver());

	//create a search result pane associated with this handle
	SearchResponsePane srp = new SearchResponsePane(handle, responseObserver,
													download, transferHandleObserver);

	srp.setScishareExpression(expr);

	// A query with no name, e.g. an advanced search on size only, gets the title "*".
	String name = (expr.getName() == null) ? "*": expr.getName();

	//now start the search
	search.start(handle);
	
	addNewTab(name, srp, GuiUtil.createToolTip(expr));

	//add the newly created pane to the frame
	hSplitter.setRightComponent(createRightPanel());

	//increment the query ID
	queryID++;
    }

    /**
     * Replaces the selected tab with a new pane and handle for the same query message, keeping its
     * title and tooltip, then starts the new handle. Needs a selected tab; the Restart button
     * exists only in the right panel, which is built once a tab exists.
     */
    private void restart() throws InvalidHandleException {

	SearchHandle handle = getSearchHandle();

	SearchResponsePane srp = (SearchResponsePane) jtp.getSelectedComponent();

	ScishareExpression expr = srp.getScishareExpression();

	TreeTableSearchResponseModel ttsrm = new TreeTableSearchResponseModel(cNames, cTypes,
									     new SearchResponseCollector());

	TreeTableSearchResponseView ttsrv = new TreeTableSearchResponseView(ttsrm);
	
	ttsrv.setUntrustedUsers(PreferencesUtilities.getBooleanPreferences(
										    "UNTRUSTED_USERS",
										    "SHOW_UNTRUSTED_USERS",
										    true
				   ));

	SearchResponseObserver responseObserver = ttsrv;

	//hack to destroy ServiceDescriptions for a query
	QueryMsg queryMsg = (QueryMsg)handle.getQuery();

	Iterator sds = queryMsg.serviceDescriptions();

	while (sds.hasNext()) {
	    queryMsg.removeServiceDescription((ServiceDescription)sds.next());
	}

	SearchHandle newHandle = search.createHandle(handle.getQuery(),
						      responseObserver, 
						      new SearchHandleObserver());

	srp = new SearchResponsePane(newHandle, responseObserver, download, transferHandleObserver);
	srp.setScishareExpression(expr);

	// Title and tooltip are read before the tab is removed, since removal shifts the indexes.
	int selectedIndex = jtp.getSelectedIndex();

	String toolTip = jtp.getToolTipTextAt(selectedIndex);
	String title = jtp.getTitleAt(selectedIndex);
	jtp.remove(selectedIndex);

	//now add the modified tab
	addNewTab(title, srp, toolTip);

	//add the newly created pane to the frame
	hSplitter.setRightComponent(createRightPanel());

	//now start the search
	search.start(newHandle);

	//increment the queryID
	queryID++;
    }

    /**
     * Stops the selected query only while its status is RUNNING, then drops its tab. Removing the
     * last tab restores the image panel; otherwise the last remaining tab, not the neighbour,
     * becomes selected.
     */
    private void remove() throws InvalidHandleException{

	SearchHandle handle = getSearchHandle();

	SearchStatus searchStatus = handle.getSearchStatus();

	if (searchStatus == SearchStatus.RUNNING)
	    search.stop(handle);
	    
	if (jtp.getTabCount() == 1) {
	    jtp.removeTabAt(0);
	    paintDiscoFish();
	    this.repaint();
	} else {
	    jtp.removeTabAt(jtp.getSelectedIndex());
	    jtp.setSelectedIndex(jtp.getTabCount()-1);
	    jtp.repaint();
	}
    }

    private void clear() {
	keyWord.setText("");
	searchButton.requestFocus();
	// Blocks Enter-to-search in the fields until some other key is pressed there.
	focus = 1;
	jcbMatch.setSelected(false);
    }

    //add the search result pane to the JTabbedPane
    private void addNewTab(String name, SearchResponsePane srp, String tip) {
        // Keeps tabs sorted by title with String.compareTo, which is case-sensitive, so titles
        // starting with an uppercase letter come before lowercase ones. With tabs alpha and gamma,
        // beta is inserted at index 1. A tab not smaller than any existing one is appended, and
        // the new tab is always selected.
        boolean added = false;
	int index = 0;

	//insert the new tab in alphabetical order of the title
	//(ordered by tooltip when the titles are equal)
	for (int i=0;i<jtp.getTabCount();i++) {

	    String title = jtp.getTitleAt(i);

	    String tipText = jtp.getToolTipTextAt(i);

	    int weight = name.compareTo(title);

	    if (weight == 0) {
		// With an equal title and a tooltip that is not smaller, the scan goes on, so the new tab
		// lands after that one.
		if (tip.compareTo(tipText) < 0) {
		    jtp.insertTab(name, null, srp, tip, i);
		    added = true;
		    index = i;
		    break;
		}
	    } else if (weight < 0) {
		jtp.insertTab(name, null, srp, tip, i);
		added = true;

		index = i;

		break;
	    }
	}

	if (!added) {
	    jtp.addTab(name, null, srp, tip);
	    index = jtp.getTabCount()-1;
	}

	//make this tab selected
	jtp.setSelectedIndex(index);
    }

    /**
     * Shows an image above the transfer pane while there are no tabs; the image path is relative,
     * so it resolves against the working directory.
     */
    private void paintDiscoFish() {
	//this is the disco fish
	ImagePane ip = new ImagePane(Toolkit.getDefaultToolkit().getImage("doc/images/df8.gif"));

	JPanel panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	panel.add(ip);

	ip.repaint();

	// Moves the shared transfer pane out of any previous right panel into this one.
	panel.add(transferPane);

	ip.setPreferredSize(new Dimension(600, 600));

	hSplitter.setRightComponent(panel);
    }

    /**
     * Passed to every handle created here; it ignores all updates.
     */
    class SearchHandleObserver implements HandleObserver {
	
	public SearchHandleObserver() {
	}

	public void update(Handle handle) {
	}
    }

    /**
     * With no tab selected getSelectedComponent returns null and this throws NullPointerException.
     */
    private SearchHandle getSearchHandle() {
	SearchResponsePane srp = (SearchResponsePane)jtp.getSelectedComponent();

	return srp.getSearchHandle();
    }
	
    /**
     * Everything is preselected and Documents is disabled; both report to actionPerformed, where
     * their commands match no branch.
     */
    private JPanel createRBPanel() {
	JPanel jp = new JPanel();
	
	jp.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), " Type "));
	
	jp.setLayout(new GridLayout(1, 2));
	
	JRadioButton everything = new JRadioButton("Everything", true);
	everything.addActionListener(this);
	JRadioButton documents = new JRadioButton("Documents");
	documents.addActionListener(this);
	documents.setEnabled(false); //disable this feature for now
	//add the radio buttons to a group
	ButtonGroup bg = new ButtonGroup();
	bg.add(everything);
	bg.add(documents);
	jp.add(everything);
	jp.add(documents);
	
	return jp;
    }

    /**
     * Fills rows 0 to 2 with the name box and exact-match box and resets advanced mode;
     * resetSearchPanel calls it after removeAll to rebuild the basic form.
     */
    private JPanel createSearchPanel() {
	searchPanel.setLayout(gbl);

	//add the search box
	keyWord.setEditable(true);	
	
	gbc.anchor = GridBagConstraints.NORTHWEST;
	
	GuiUtil.addComp(searchPanel,
			new JLabel("File Name "), gbc, 0, 0, 2, 1);
	GuiUtil.addComp(searchPanel,
			keyWord, gbc, 2, 0, 2, 1);
	GuiUtil.addComp(searchPanel,
			jcbMatch, gbc, 2, 1, 4, 1);
	GuiUtil.addComp(searchPanel,
			new JLabel(" "), gbc, 0, 2, 2, 1);

	isAdvanced = false;

	//keyWord gets focus
	keyWord.requestFocus();
	return searchPanel;
    }

    private void initOptionPanel() {
	gbc.anchor = GridBagConstraints.SOUTH;

	GuiUtil.addComp(searchPanel,
			new JLabel(" "), gbc, 3, 17, 2, 1);
	GuiUtil.addComp(searchPanel,
			jcbOptions, gbc, 3, 18, 2, 1);
	GuiUtil.addComp(searchPanel,
			new JLabel(" "), gbc, 0, 19, 2, 1);
	GuiUtil.addComp(searchPanel,
			searchButton, gbc, 0, 20, 2, 1);
	GuiUtil.addComp(searchPanel,
			clearButton, gbc, 2, 20, 2, 1);
    }

    /**
     * Rebuilds the basic form and option buttons, returns the combo box to Advanced Search and
     * clears the optional fields; the flag decides whether the name and exact match are cleared
     * too.
     */
    private void resetSearchPanel(boolean flag) {
	searchPanel.removeAll();
	createSearchPanel();
	initOptionPanel();
	jcbOptions.setSelectedItem("Advanced Search");
	clearAll(flag);
    }

    /**
     * Adds an option's label and field at the given row and switches to advanced mode. Picking the
     * same option again re-adds the same field component, which Swing moves rather than
     * duplicates.
     */
    private void updateSearchPanel(String option, JComponent jc, int position) {
	gbc.anchor = GridBagConstraints.WEST;

	// A key listener is added to the field only the first time its option is picked.
	boolean listening = false;
	KeyListener[] listeners = jc.getKeyListeners();
	// The check stops repeated picks of one option from stacking key listeners, which would click
	// Search more than once per Enter.
	for (int i=0;i<listeners.length;i++) {
	    if (listeners[i] instanceof MyKeyListener)
		listening = true;
	}
	if (!listening)
	    jc.addKeyListener(new MyKeyListener(this));

	GuiUtil.addComp(searchPanel,
			new JLabel(option), gbc, 0, position, 2, 1);
	GuiUtil.addComp(searchPanel,
			jc, gbc, 2, position, 2, 1);
	position++;
	GuiUtil.addComp(searchPanel,
			new JLabel(" "), gbc, 2, position, 2, 1);

	jcbOptions.setSelectedItem("Advanced Search");

	isAdvanced = true;
    }

    /**
     * Spacer panel used for the lower left and for the initial right side before any tab exists.
     */
    private JPanel createEmptyPanel() {
	JPanel jp = new JPanel();
	jp.setLayout(gbl);
	GuiUtil.addComp(jp,
			new JLabel(" "), gbc, 0, 0, 2, 1);
	jp.setSize(200, 500);
	return jp;
    }

    //holds the show untrusted user JCheckBox & others
    private JPanel createButtonPanel() {
	// GridLayout places the children in equal cells in the order added: checkbox, Restart and
	// Remove buttons, then the spacer; the BorderLayout constants passed to add do not change that
	// order.
	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridLayout());

	JPanel p = new JPanel();
	p.setLayout(new GridLayout());
	p.add(showUntrusted, BorderLayout.EAST);
	buttonPanel.add(p, BorderLayout.EAST);

	JPanel buttons = new JPanel();

	//add the 'Restart' button
	JButton restartButton = new JButton("Restart");
	restartButton.addActionListener(this);
	buttons.add(restartButton);

	//add the 'Remove' button
	JButton removeButton = new JButton("Remove");
	removeButton.addActionListener(this);
	buttons.add(removeButton);

	buttonPanel.add(buttons, BorderLayout.CENTER);

	//just to center the buttons;)
	JPanel empty = new JPanel();
	empty.add(new JLabel("         "));
	buttonPanel.add(empty, BorderLayout.WEST);

	return buttonPanel;
    }
    
    /**
     * Builds a new right panel holding the existing tab pane, the Restart and Remove row, and the
     * shared transfer pane below a divider at 350 pixels.
     */
    private JPanel createRightPanel() {
	JPanel rightPanel = new JPanel();
	rightPanel.setLayout(new BorderLayout());

	JPanel rightTopPanel = new JPanel();
	rightTopPanel.setLayout(new BoxLayout(rightTopPanel, BoxLayout.Y_AXIS));
	rightTopPanel.add(jtp);
    
	//add the buttons
	rightTopPanel.add(createButtonPanel());

	JSplitPane jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rightTopPanel, transferPane);
	jsp.setDividerLocation(350);

	rightPanel.add(jsp);

	return rightPanel;
    }

    /**
     * Always empties the three optional fields; the name and exact-match box only when flag is
     * true.
     */
    private void clearAll(boolean flag) {
	if (flag){
	    keyWord.setText("");
	    jcbMatch.setSelected(false);
	}
	descField.setText("");
	minField.setText("");
	maxField.setText("");
    }

    /**
     * True when at least one of the four fields has text; all four empty blocks an advanced
     * search.
     */
    private boolean isAdvancedField() {
	if (keyWord.getText().length() <= 0 &&
	    descField.getText().length() <= 0 &&
	    minField.getText().length() <= 0 &&
	    maxField.getText().length() <= 0)

	    return false;

	return true;
    }

    /**
     * Reads and writes the pane's private focus flag and Search button through the stored
     * reference.
     */
    static class MyKeyListener extends KeyAdapter {
    private final SearchPane searchPane;

	MyKeyListener(SearchPane searchPane) {
	this.searchPane = searchPane;
	}

	/**
	 * Enter clicks Search only while focus is 0; any other key resets focus to 0, which re-enables
	 * Enter after clear().
	 */
	public void keyPressed(KeyEvent evt) {
	    if (KeyEvent.VK_ENTER == evt.getKeyCode() && searchPane.focus == 0)
		searchPane.searchButton.doClick();
	    else if (KeyEvent.VK_ENTER != evt.getKeyCode())
		searchPane.focus = 0;
	}
	
	public void keyTyped(KeyEvent evt) {
	    if (KeyEvent.VK_ENTER == evt.getKeyCode() && searchPane.focus == 0)
		searchPane.searchButton.doClick();
	}
    }
}
