/*
 * Shows one search's results as a tree-table inside a scroll pane and turns user gestures on it
 * into downloads. The constructor adopts the given observer as the view, takes its model, builds
 * the table panel, then expands the root so the top-level result nodes are visible. A click
 * carrying META_MASK selects the row under the pointer and opens a popup whose commands come back
 * to actionPerformed; a double click scrolls and downloads into the preferred folder. Both paths
 * end in download or downloadTo, which build an Item through getSelectedItem, create a
 * TransferHandle, report it to the HandleObserver and start it.
 */
package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.scishare.api.SearchResponseObserver;
import gov.rallaren.dsd.scishare.api.TransferHandle;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.gui.util.DirectoryChooser;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.MouseMovementListener;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Registered as the listener for its own popup menu, so actionPerformed receives the "Download"
 * and "Download To" commands.
 */
class SearchResponsePane extends JPanel
implements ActionListener, ScishareConstants {
    private TreeTableSearchResponseModel searchModel;
    private SearchHandle                 handle;
    /**
     * Same object as the SearchResponseObserver passed to the constructor, used here through its
     * view type.
     */
    TreeTableSearchResponseView                treeTable;
    private Download                     download;
    private HandleObserver               handleObserver;
    /**
     * Only stored and returned; no method here reads it.
     */
    private ScishareExpression                 expr;

    public SearchResponsePane(SearchHandle handle,
                              SearchResponseObserver treeTable,
                              Download download,
                              HandleObserver handleObserver) {
	this.setLayout(new BorderLayout());

        this.handle         = handle;
        // The observer must really be a TreeTableSearchResponseView, or this cast throws
        // ClassCastException; the model is then taken from it, so view and pane share one model.
        this.treeTable      = (TreeTableSearchResponseView) treeTable;
        searchModel  = this.treeTable.getTreeTableModel();

	this.download       = download;
	this.handleObserver = handleObserver;

	// Must run after treeTable and searchModel are set, since the table setup reads both.
	initTablePanel();

        JTree tree = this.treeTable.getTree();

        SearchResponseCollector rootNode =
            (SearchResponseCollector) searchModel.getRoot();
        TreePath path = new TreePath(rootNode);
        tree.expandPath(path);

        // expandPath alone does not notify will-expand listeners, so they are fired here; a veto
        // is only logged and the pane is still built.
        try {
            tree.fireTreeWillExpand(path);
        } catch (ExpandVetoException e) {
            ScishareLog.warn(this, "couldn't expand tree path ", e);
        }
    }

    public SearchHandle getSearchHandle() {
	return(handle);
    }

    public void setScishareExpression(ScishareExpression expr) {
        this.expr = expr;
    }

    public TreeTableSearchResponseModel getSearchModel() {
	return(searchModel);
    }

    public TreeTableSearchResponseView getTreeTableView() {
    	return(treeTable);
    }

    public ScishareExpression getScishareExpression() {
        return(expr);
    }

    public void showUntrustedUsers(boolean flag) {
        treeTable.setUntrustedUsers(flag);
    }

    private void initTablePanel() {
    	//not show the "View Description" column
        treeTable.removeColumn(treeTable.getColumnModel().getColumn(7));

	//add listener for header for sorting.
	JTableHeader header = treeTable.getTableHeader();
	MouseMovementListener mouseListener = new MouseMovementListener();
    // Header clicks are passed to MouseMovementListener together with this pane and the model,
    // which it uses for sorting.
    mouseListener.addTreeTableHeaderMouseListener(
                                                  this,
                                                  treeTable,
                                                  header,
                                                  searchModel,
                                                  1);

        // Final so the anonymous mouse listener below can scroll this viewport.
        final JScrollPane jsp = new JScrollPane(treeTable);

	treeTable.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		//popup for download commands
		if ((e.getModifiers() & e.META_MASK) != 0) {
		    //select the row
		    Point point = e.getPoint();
		    int indexRow = treeTable.rowAtPoint(point);
		    // Replaces the selection with just the clicked row, so the popup command acts on that
		    // row.
		    setSelectedRow(indexRow, treeTable);

		    JPopupMenu popup = new JPopupMenu();
		    int itemNum = 2;
		    String[] items = new String[itemNum];
		    items[0] = "Download";
		    items[1] = "Download To";
		    // Items are created with this pane as listener; actionPerformed tests for exactly
		    // these two labels.
		    GuiUtil.createPopupMenu(popup, items,
					    SearchResponsePane.this);
		    popup.show(e.getComponent(), e.getX(), e.getY());
		}
		else if (e.getClickCount() == 2) {
		    int selectedRow = treeTable.getSelectedRow();
		    Object rowObject = treeTable.getRowObject(selectedRow);

                    // Reads the saved folder, defaulting to "downloads"; unlike the "Download"
                    // command, this path does not check or create the folder.
                    String dirName =
                        PreferencesUtilities.getStringPreferences ("download",
                            "downloadFolder", "downloads");

                    int count = 0;
                    if (rowObject instanceof SearchResponseNode) {
                        count = ((SearchResponseNode)rowObject).getChildren().length;

                    }
                    // Scrolls half the node's children past the selected row into view, e.g. 6
                    // children at row 10 brings row 13 into view; rows and nodes without children
                    // scroll to the row itself.
                    count = count / 2;
                    Rectangle rect = treeTable.getCellRect(selectedRow + count, 0, false);
                    jsp.getViewport().scrollRectToVisible(rect);
                    if (rowObject instanceof SearchResponseNode) {
                        SearchResponseNode srn = (SearchResponseNode)rowObject;
                        // A folder node with several results is only scrolled here; only a
                        // one-result node or a plain row is downloaded on double click.
                        if (srn.getSize() == 1) {
                            download(dirName,rowObject);
                        }
                    } else {
                        download(dirName,rowObject);
                    }

                }
	    }
	});

	mouseListener.addToolTips(treeTable);
	treeTable.setShowGrid(false);

	this.add(jsp, BorderLayout.CENTER);
    }

    /**
     * Clears every row's selection and then selects newRow alone.
     */
    final void setSelectedRow(int newRow, TreeTableSearchResponseView table) {
        treeTable.removeRowSelectionInterval(0, table.getRowCount() - 1);
        treeTable.addRowSelectionInterval(newRow, newRow);
    }

    /**
     * A folder node downloads under its first row's file name with folderSelected set, so
     * getSelectedItem merges the services of all its rows; any other object is ignored.
     */
    final void download(final String dirName, final Object obj) {
    	SearchResponseRow rowNode = null;
        boolean folderSelected = false;
	if (obj instanceof SearchResponseNode) {
            rowNode = ((SearchResponseNode)obj).getFirstRow();
            folderSelected = true;
	}
	else if (obj instanceof SearchResponseRow) {
	    rowNode = (SearchResponseRow)obj;
	}
	else return;
    	// The target name is the row's column 0, placed under dirName.
    	File file = new File(dirName, rowNode.toString());
	// Canonical paths decide containment: with dirName "/d" and a name "../x" the file resolves to
	// "/x", which does not start with "/d/", so nothing is downloaded.
	if (!isInsideFolder(new File(dirName, "."), file)) {
	    ScishareLog.warn(this, "couldn't start downloading: ", rowNode.toString(), null);
	    return;
	}
	if (file.exists()) {
	    final int result = 
            JOptionPane.showConfirmDialog(this, 
                    rowNode.toString()+" already exists! \nDo you want to replace it?",
                    "Warning", JOptionPane.OK_CANCEL_OPTION);
	    // OK_OPTION and YES_OPTION are both 0, so OK proceeds; Cancel or closing the dialog ends
	    // the download.
	    if (result != JOptionPane.YES_OPTION) return;
	    file.delete();
	}
	
        // The row's parent is the folder node whose children are merged when a folder was chosen.
        Item item = getSelectedItem (rowNode.getParent(), rowNode, folderSelected);
        item.setResourceName (file.getAbsolutePath());

        TransferHandle handle = download.createHandle (item, handleObserver);
        // The observer gets the handle before start, so it knows of the transfer even when start
        // throws.
        handleObserver.update (handle);
        try {
            download.start (handle);
            ScishareLog.debug(this, "started downloading", file.getName());
        }
        catch (InvalidHandleException ihe) {
            ScishareLog.info(this, "couldn't start downloading: ", file.getName(), ihe);
        }
    }

    /**
     * Appending the separator keeps "/d" from matching siblings such as "/dx/file"; any
     * IOException while resolving paths counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only index 0 opens the save dialog; for any later index isAction stays false, so that row
     * starts no transfer.
     */
    private void downloadTo (final Object obj, final int index) {
        boolean isAction = false;
        String destDir = null;
        String fName = null;
   	SearchResponseRow rowNode = null;
        boolean folderSelected = false;
	if (obj instanceof SearchResponseNode) {
            rowNode = ((SearchResponseNode)obj).getFirstRow();
            folderSelected = true;
	}
	else {
	    // Anything that is not a SearchResponseNode is cast to SearchResponseRow and throws
	    // ClassCastException otherwise.
	    rowNode = (SearchResponseRow)obj;
	}
        fName = rowNode.toString();
        DirectoryChooser dc = new DirectoryChooser(fName);

	if (index == 0) {
            //showSaveDialog
            dc.createSaveDialog();
            isAction = dc.isAction();
            destDir = dc.getDirName();
        }

        if (isAction) {
            fName = dc.getFileName();
            Item item = getSelectedItem (rowNode.getParent(), rowNode, folderSelected);
            // The chosen directory and the file name from the dialog are joined with the platform
            // separator.
            String resourceName = destDir+File.separator+fName;
            item.setResourceName (resourceName);

            TransferHandle handle = download.createHandle (item, handleObserver);
            handleObserver.update (handle);
            try {
                download.start (handle);
                ScishareLog.debug(this, "started downloading", fName, null);
            }
            catch (InvalidHandleException ihe) {
                ScishareLog.warn(this, "couldn't start downloading: ", fName, ihe);
            }
        }
    }

    /**
     * Both commands act on every selected row, looking each one up by index through the view.
     */
    public void actionPerformed(ActionEvent ev) {
        String acName = ev.getActionCommand();

        if (acName.equals("Download To")) {
            int[] rows = treeTable.getSelectedRows();

            // The loop index is passed so only the first selected row gets a save dialog.
            for (int i = 0; i < rows.length; i++) {
                downloadTo (treeTable.getRowObject(rows[i]), i);
            }
            return;
        }
        if (acName.equals("Download")) {
            int[] rows = treeTable.getSelectedRows();
            // With nothing selected no folder is checked or created.
            if (rows.length == 0) return;
            String dirName =
                PreferencesUtilities.getStringPreferences ("download",
                                                         "downloadFolder",
                                                         "downloads");
            File dir = null;
            if (dirName != null)
            dir = new File (dirName);

            // A saved folder that no longer exists may be created here; on success all rows
            // download into it and it is saved again as the preference.
            if (dir != null && !dir.exists()) {
                int result =
                JOptionPane.showConfirmDialog(this,
                                              "\""+dir.getAbsolutePath()+"\""+
                                              " does not exist. Do you want to create the folder for downloading?",
                                              "Warning",
                                              JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    boolean flag = dir.mkdirs();
                    if (!flag) {
                        JOptionPane.showMessageDialog(this, "Couldn't create "+dirName,
                                                  "Warning",
                                                  JOptionPane.WARNING_MESSAGE);
                        ScishareLog.info(this, "couldn't create: ", dirName, null);
                        return;
                    }

                    for (int i = 0; i < rows.length; i++) {
                        download(dir.getAbsolutePath(),treeTable.getRowObject(rows[i]));
                    }

                    PreferencesUtilities.setStringPreferences ("download",
                        "downloadFolder", dir.getAbsolutePath());

                    return;
                }
            }

            // Reaching here with a missing folder means the user declined to create it, so control
            // falls to the folder chooser below.
            if (dirName != null && dir!= null && dir.exists()) {

                for (int i = 0; i < rows.length; i++) {
                    download(dirName,treeTable.getRowObject(rows[i]));
                }

                return;
            }
            else {
                // Reached when no folder name is known or creation was declined; the user may then
                // pick or create a folder.
                int result =
                JOptionPane.showConfirmDialog(this,
                                              "Do you want to create a default folder for downloading?",
                                              "Warning",
                                              JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    JFileChooser jfc = new JFileChooser();
                    jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                    // Any result other than approval, including cancel, ends the command without
                    // downloading.
                    result = jfc.showOpenDialog( new JFrame() );
                    if (result != JFileChooser.APPROVE_OPTION)
                    return;

                    File file = jfc.getSelectedFile();
                    // A chosen folder that does not exist is created as one directory before the
                    // downloads start.
                    if( !file.exists() )
                    file.mkdir();

                    for (int i = 0; i < rows.length; i++) {
                        download(file.getAbsolutePath(),treeTable.getRowObject(rows[i]));
                    }

                    // The chosen folder becomes the preference that later double clicks and
                    // downloads use.
                    PreferencesUtilities.setStringPreferences ("download",
                        "downloadFolder", file.getAbsolutePath());

                    return;
                }

            }
        }
    }

    /**
     * With folderSelected false, only rowNode's description is used; otherwise a copy of the first
     * child's description is the base and every other child's service descriptions are added to
     * it. The first child's own are not added again, and its stored description stays as it is.
     */
    private Item getSelectedItem (SearchResponseNode searchNode,
        SearchResponseRow rowNode, boolean folderSelected) {
        Item item = new Item();

        if (!folderSelected) {
            item.setItemDescription(rowNode.getItemDescription());
            return item;
        }

        Object[] children = searchNode.getChildren();
        for (int i = 0; i < children.length; i++)  {
            ItemDescription itemDesc =((SearchResponseRow)children[i]).getItemDescription();
            if (i == 0) {
                item.setItemDescription (itemDesc);
                // The clone replaces item, so addServiceDescription below acts on the clone's
                // description.
                item = (Item) item.clone();
                continue;
            }

            Iterator itr = itemDesc.serviceDescriptions();

            while (itr.hasNext()) {
                item.getItemDescription().addServiceDescription((ServiceDescription)itr.next());
            }
        }
        return item;
    }

}
