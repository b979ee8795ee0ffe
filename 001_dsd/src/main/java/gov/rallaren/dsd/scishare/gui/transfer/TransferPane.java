/*
 * Builds a Swing panel that lists download transfers in a table backed by a TransferHandleObserver
 * model, with buttons and a right-click menu that pause, resume, restart or clear transfers
 * through the Download service. Each model row keeps its TransferHandle in column 8, the status
 * text in column 4, the user identity in column 6 and the trust flag in column 7. Columns 7 and 8
 * are hidden from the view but are still read from the model. A right click stores its row in
 * selectedRow, which the popup actions then read. save writes each non-failed item as XML under an
 * items directory along with the sort settings, and load reads those files back into handles and
 * re-sorts the table.
 */
package gov.rallaren.dsd.scishare.gui.transfer;

import gov.rallaren.dsd.rdmf.elements.Attribute;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.api.TransferHandle;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.MouseMovementListener;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;
import gov.rallaren.dsd.util.PreferencesUtilities;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class TransferPane extends JPanel
    implements ScishareConstants, TableModelListener, ActionListener {

  /**
   * Service that carries out pause, resume, start and stop; the constructor rejects null, so it is
   * set once the pane exists.
   */
  private Download download;
  /**
   * Table model with one row per transfer; this pane listens to it and refreshes the view on each
   * change.
   */
  private TransferHandleObserver transferHandleObserver;
  JTable transferTable;
  /**
   * Row chosen by the last right click, passed straight to the model as a row index by the popup
   * actions.
   */
  int selectedRow = 0;
  /**
   * Node "sort" under the preferences node for PreferencesUtilities' package; save writes the last
   * sort column and order here.
   */
  private Preferences sortPrefs;

  /** Directory housing all persisted items in this pane. */
  private String savedItems = "items";

  /**
   * Both arguments are required: a null argument is logged and rejected with a
   * NullPointerException before any component is built. handleObserver must also be a
   * TransferHandleObserver, or the cast fails.
   */
  public TransferPane(Download download, HandleObserver handleObserver) {

    if (download == null) {
      ScishareLog.error(this, "Download is null!", "", null);
      throw new java.lang.NullPointerException("Download is null");
    }
    this.download = download;

    if (handleObserver == null) {
      ScishareLog.error(this, "HandleObserver is null!", "", null);
      throw new java.lang.NullPointerException("HandleObserver is null");
    }
    transferHandleObserver = (TransferHandleObserver) handleObserver;
    transferHandleObserver.addTableModelListener(this);

    this.sortPrefs =
      Preferences.userNodeForPackage(PreferencesUtilities.class).node("sort");

    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    /* Create the download table and the panel containing buttons below it. */
    transferTable = new JTable(transferHandleObserver);

    /* Install the renderer that colours the user identity column
       according to the trust of the row.
    */
    TableColumn col = transferTable.getColumnModel().getColumn(6);
    // The column model is still in model order at this point, so index 6 is the user identity
    // column.
    col.setCellRenderer(new TransferTableCellRenderer());

    // Column 8 is removed before column 7 so that the first removal does not shift the second
    // index. After both removals the view holds columns 0 to 6, and moving view column 1 to the
    // end gives the order 0,2,3,4,5,6,1, which puts the user identity column at view index 5, the
    // index the renderer checks.
    transferTable.removeColumn(transferTable.getColumnModel().getColumn(8));
    transferTable.removeColumn(transferTable.getColumnModel().getColumn(7));

    /* Reorder columns. */
    transferTable.moveColumn(1, 6);
    transferTable.setShowGrid(false);
    
    /* Add sorting capability */
    JTableHeader header = transferTable.getTableHeader();
    // Supplies click-to-sort on the header, which sorts the model itself, and tooltips for the
    // table cells.
    MouseMovementListener mouseListener = new MouseMovementListener();
    mouseListener.addHeaderMouseListener(this, transferTable, header,
                                         transferHandleObserver, 2);

    /* Add a mouse adapter to the table for mouse events. */
    transferTable.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // Only right clicks act: the clicked row becomes the only selected row, then a popup is
          // shown for it.
          if (((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)) {
            selectedRow = transferTable.rowAtPoint(e.getPoint());
            setSelectedRow(selectedRow, transferTable);

            // A new menu is built on each click, so its enabled items match the transfer's status
            // at that moment.
            JPopupMenu popup = initPopupMenu();
            popup.show(e.getComponent(), e.getX(), e.getY());
          }
        }
      });

    /* Insert ToolTips. */
    mouseListener.addToolTips(transferTable);

    JPanel upperSide = new JPanel();
    upperSide.setLayout(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(transferTable);
    upperSide.add(scrollPane);

    JPanel lowerSide = new JPanel();
    JLabel empty = new JLabel("        ");
    lowerSide.setLayout(new BoxLayout(lowerSide, BoxLayout.X_AXIS));

    // Each button's label is also its action command, which actionPerformed compares against.
    JButton clearAllCompl = new JButton("Clear All Completed");
    clearAllCompl.addActionListener(this);
    lowerSide.add(clearAllCompl);
    lowerSide.add(empty);
    JButton clearAllFail = new JButton("Clear All Failed");
    clearAllFail.addActionListener(this);
    lowerSide.add(clearAllFail);
    lowerSide.add(empty);
    JButton clearAll = new JButton("Clear All");
    clearAll.addActionListener(this);
    lowerSide.add(clearAll);

    JPanel downloadPanel = new JPanel();

    Border etchBorder = BorderFactory.createEtchedBorder();
    // Leaves 10 pixels of empty space below the etched, titled border.
    Border spaceBorder = BorderFactory.createEmptyBorder(0,0,10,0);
    Border titleBorder =
      BorderFactory.createTitledBorder(etchBorder, " Download ",
                                       TitledBorder.CENTER,
                                       TitledBorder.DEFAULT_POSITION);
    downloadPanel.setBorder(
                            BorderFactory.createCompoundBorder(spaceBorder, titleBorder));

    downloadPanel.setLayout(new BoxLayout(downloadPanel, BoxLayout.Y_AXIS));
    downloadPanel.add(upperSide);
    downloadPanel.add(lowerSide);

    this.add(downloadPanel);
  }

  /**
   * The refresh is posted to the Swing event thread, so it runs there whichever thread changed the
   * model; each change redraws the table and scrolls to its last row.
   */
  public void tableChanged(final TableModelEvent event) {

    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          transferTable.updateUI();
          Rectangle cell =
            transferTable.getCellRect(transferTable.getRowCount()-1,0,false);
          transferTable.scrollRectToVisible(cell);
        }
      });
  }

  /** Handle button presses and popup menu actions. */
  public void actionPerformed(ActionEvent ev) {

    // Commands come from the three buttons and the popup items; each block below matches one
    // label, and the popup actions work on selectedRow.
    String acName = ev.getActionCommand();

    if (acName.equals("Clear All Completed")) {
      try {
        // Removes rows whose status text starts with "completed"; the rows are only dropped from
        // the table, no transfer is stopped.
        clear("completed",true);
        ScishareLog.debug(this,
                          "Clear all completed downloads!", "", null);
      } catch (InvalidHandleException ihe) {
        ScishareLog.warn(this,
                         "couldn't clear completed downloads: ", "", ihe);
      }
    }

    if (acName.equals("Clear All Failed")) {
      try {
        // Removes rows whose status text starts with "Failed", compared case-sensitively.
        clear("Failed",true);
        ScishareLog.debug(this,
                          "Clear all failed downloads!", "", null);
      } catch (InvalidHandleException ihe) {
        ScishareLog.warn(this,
                         "couldn't clear failed downloads: ", "", ihe);
      }
    }

    if (acName.equals("Clear All")) {
      try {
        // With the flag false, every transfer is stopped and every row removed, and the string is
        // not consulted.
        clear("All",false);
        ScishareLog.debug(this,
                          "Clear all downloads!", "", null);
      } catch (InvalidHandleException ihe) {
        ScishareLog.warn(this,
                         "couldn't clear all downloads! ", "", ihe);
      }
    }

    if (acName.equals("Pause")) {

      try {
        // The handle sits in hidden model column 8.
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);

        // A completed transfer is left as is; any other is handed to the download service to
        // pause.
        if (handle.getTransferStatus() == TransferStatus.COMPLETE) {
          return;
        } else {
          download.pause(handle);
          ScishareLog.debug(this,
                            "Paused ", handle.getItem().getResourceName(), null);
        }

      } catch (InvalidHandleException ihe) {
        // The handle is fetched again only to name its resource in the warning.
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);
        ScishareLog.warn(this,
                         "couldn't pause downloading for ",
                         handle.getItem().getResourceName(), ihe);
      }
    }

    if (acName.equals("Resume")) {

      try {
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);
        Item item = handle.getItem();

        // An item restored by load carries the "saved" attribute. Such a transfer is started
        // afresh rather than resumed, and the marker is removed first so a later Resume goes
        // through resume.
        if (item.getAttribute("saved") != null) {
          item.removeAttribute(item.getAttribute("saved"));
          download.start(handle);
        } else {
          download.resume(handle);
        }

        ScishareLog.debug(this,
                          "Resuming downloading for ",
                          handle.getItem().getResourceName(), null);
      } catch (InvalidHandleException ihe) {
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);
        ScishareLog.warn(this,
                         "couldn't resume downloading for ",
                         handle.getItem().getResourceName(), ihe);
      }
    }

    if (acName.equals("Restart")) {

      try {
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);
        // The resource name is used as the local file path; deleting it lets the transfer begin
        // again from nothing, and a failed delete is only logged.
        boolean result =
          new File(handle.getItem().getResourceName()).delete();
        if (!result) {
          ScishareLog.warn(this,
                           "couldn't delete temporary file: ",
                           handle.getItem().getResourceName(), null);
        }

        Item item = handle.getItem();
        // For a restored item the marker is dropped, and the handle is started and paused once
        // before the final start below.
        if (item.getAttribute("saved") != null) {
          item.removeAttribute(item.getAttribute("saved"));
          download.start(handle);
          download.pause(handle);
        }

        download.start(handle);
        ScishareLog.debug(this,
                          "Restarting downloading for ",
                          item.getResourceName(), null);
      } catch (InvalidHandleException ihe) {
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);
        ScishareLog.warn(this,
                         "couldn't restart downloading for ",
                         handle.getItem().getResourceName(), ihe);
      }

    }

    if (acName.equals("Clear")) {

      try {
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);

        // Only a running transfer is stopped before its row is removed; any other is simply
        // removed.
        if (handle.getTransferStatus() == TransferStatus.RUNNING) {
          download.stop(handle);
        }
        transferHandleObserver.removeRow(selectedRow);
        ScishareLog.debug(this,
                          "Removed ", handle.getItem().getResourceName(), null);

      } catch (InvalidHandleException ihe) {
        TransferHandle handle = (TransferHandle) transferHandleObserver.
          getValueAt(selectedRow, 8);
        ScishareLog.warn(this,
                         "couldn't remove ",
                         handle.getItem().getResourceName(), ihe);
      }
    }
  }

  /**
   * Save the state of the viewer.
   *
   * @param stableStorageRoot location of the viewers use of stable storage.
   */
  public void save(String stableStorageRoot) throws IOException {

    /* Create the directory for individual items. */
    File dir = new File(stableStorageRoot, savedItems);

    // mkdirs also creates missing parent directories; if it fails, the save stops with an
    // IOException before any item is written.
    if (!dir.exists()) {
      boolean result = dir.mkdirs();
      if (!result) {
        ScishareLog.debug(this, "couldn't create directory for items ", "", null);
        throw new IOException( "couldn't create directory for items" );
      }
    }

    /* Persist every item that is not in the failed state. */
    for (int i = 0; i < transferHandleObserver.getRowCount(); i++) {
      TransferHandle th = (TransferHandle)
        transferHandleObserver.getValueAt(i, 8);
      Item item = th.getItem();

      StringBuffer status =
        (StringBuffer)transferHandleObserver.getValueAt(i, 4);

      // A row is skipped when the handle reports FAILED or the status column reads "failed", so a
      // failure shown only in the table is not saved either.
      if ( (th.getTransferStatus() != TransferStatus.FAILED) &&
           (!status.toString().equals("failed")) ) {

        /* Change (if necessary) the user identity of the item. */
        StringBuffer uid = (StringBuffer)transferHandleObserver.getValueAt(i, 6);

        // When the table shows several sources, the item's own identity and trust attributes are
        // replaced with the table's values, so the saved file matches what the table showed.
        if (uid.toString().equals("MULTIPLE SOURCES")) {
          Iterator itr = item.attributes();
          while (itr.hasNext()) {
            Attribute attr = (Attribute)itr.next();

            if (attr.getName().equals("USER IDENTITY") ||
                attr.getName().equals("TRUSTED")) {
              item.removeAttribute(attr);
            }
          }
          item.addAttribute(new Attribute("USER IDENTITY", "MULTIPLE SOURCES"));
          StringBuffer trusted =
            (StringBuffer)transferHandleObserver.getValueAt(i, 7);
          item.addAttribute(new Attribute("TRUSTED", trusted.toString()));
        }

        // This marker tells Resume and Restart that the handle must be started rather than
        // resumed; it is added to the live item too.
        item.addAttribute(new Attribute("saved", "Saved"));
        // One file per item, named after the item description's name plus ".xml"; two items with
        // the same name write the same file, and the later row's item is what remains.
        item.toStream(new FileOutputStream(
                                           new File(dir, item.getItemDescription().getName() + ".xml")));
      }
    }

    /* Write out the user's most recent column sort preferences. */
    sortPrefs.putInt("transferColumn", transferHandleObserver.getColumn());
    // The model's current sort column and direction are stored so that load can apply them again.
    sortPrefs.putBoolean("transferOrder", transferHandleObserver.getOrder());
  }

  /**
   * Load the state of the viewer.
   *
   * @param stableStorageRoot location of the viewers use of stable storage.
   */
  public void load(String stableStorageRoot) throws IOException {

    File dir = new File(stableStorageRoot, savedItems);

    // Nothing has been saved yet, so no items are loaded and the sort settings are left untouched.
    if (!dir.exists()) {
      return;
    }

    /* Convert each file in the saved items directory to an
       Item and then wrap in a TransferHandle. */
    File [] items = dir.listFiles();
    TransferHandle th = null;

    for (int i = 0; i < items.length; i++) {
      File itemFile = items[i];

      // Only regular files ending in ".xml" are read; anything else in the directory is ignored
      // and kept.
      if (itemFile.isFile() &&
          itemFile.getAbsolutePath().endsWith(".xml")) {

        Item item = new Item();
        item.fromStream(new FileInputStream(itemFile));

        // Each item gets a new handle tied to this model, and update adds it to the table.
        th = download.createHandle(item, transferHandleObserver);
        transferHandleObserver.update(th);

        /* Once it's been read in, delete the resource file. */
        itemFile.delete();
      }
    }

    /* Read in the user's column sort preferences, and then set the sort
     * column and order of the table's model.
     */
    final int column =
        PreferencesUtilities.getIntPreferences("sort", "transferColumn", -1);
    // A column of -1, the default when none was stored, means no sort is run; the column and order
    // are still passed to the model.
    final boolean order =
        PreferencesUtilities.getBooleanPreferences("sort", "transferOrder", false);
    transferHandleObserver.setColumn(column);
    transferHandleObserver.setOrder(order);

    /* Sort the rows according to the user's preferences. */
    if (column > -1) {
      // After the rows are reordered, a full data-change event makes the table redraw them.
      transferHandleObserver.sortAllRowsBy(column, order);
      transferHandleObserver.fireTableDataChanged();
    }
  }

  /**
   * Builds the right-click menu for selectedRow and disables the actions that the transfer's state
   * rules out; this method never disables Clear.
   */
  final JPopupMenu initPopupMenu() {

    JPopupMenu popupMenu;
    popupMenu = new JPopupMenu();

    /* Construct our array of items for the popup. */
    String[] actionNames = {"Pause", "Resume", "Restart", "Clear"};
    // Components 0 to 3 are taken below to be Pause, Resume, Restart and Clear, in the order of
    // actionNames.
    GuiUtil.createPopupMenu(popupMenu, actionNames, this);

    // With no row selected (-1), all items stay enabled.
    if (selectedRow >= 0) {

      TransferHandle handle =
        (TransferHandle) transferHandleObserver.getValueAt(selectedRow, 8);
      StringBuffer status =
        (StringBuffer)transferHandleObserver.getValueAt(selectedRow, 4);

      // READY and PAUSED disable Pause; RUNNING disables Resume and Restart; COMPLETE, a
      // "completed" status, or FAILED disables Pause, Resume and Restart.
      if (handle.getTransferStatus() == TransferStatus.READY) {
        popupMenu.getComponent(0).setEnabled(false);
      }

      if (handle.getTransferStatus() == TransferStatus.RUNNING) {
        popupMenu.getComponent(1).setEnabled(false);
        popupMenu.getComponent(2).setEnabled(false);
      } else if ( (handle.getTransferStatus() == TransferStatus.RUNNING) &&
                  status.equals("failed")) {
        disablePopupMenuItems(popupMenu, new int[3]);
      }

      if (handle.getTransferStatus() == TransferStatus.PAUSED) {
        popupMenu.getComponent(0).setEnabled(false);
      }

      if (handle.getTransferStatus() == TransferStatus.COMPLETE ||
          status.toString().equals("completed")) {
        // Only the array's length is used: with length 3, items 0 to 2, that is Pause, Resume and
        // Restart, are disabled.
        disablePopupMenuItems(popupMenu, new int[3]);
      }

      if (handle.getTransferStatus() == TransferStatus.FAILED) {
        disablePopupMenuItems(popupMenu, new int[3]);
      }
    }

    return (popupMenu);
  }

  /* Disable the first items of the menu, one for each entry in the array. */
  private void disablePopupMenuItems(JPopupMenu popupMenu, int[] items) {

    for (int i = 0; i < items.length; i++) {
      popupMenu.getComponent(i).setEnabled(false);
    }
  }

  /**
   * Walks rows from last to first so that removing row i does not shift the rows still to be
   * visited. With flag true, a row is removed when its status text starts with st; with flag
   * false, each transfer is stopped and its row removed. An InvalidHandleException from stop ends
   * the loop and leaves the unvisited lower rows in place.
   */
  private void clear(String st, boolean flag)
    throws InvalidHandleException {

    for (int i = transferHandleObserver.getRowCount()-1; i>=0; i--) {

      /** When the flag is false, we are dealing with 'clear all'.
          In this case we have to stop the download and remove the row.
          When the flag is 'true' we are dealing with the other
          cases, such as 'clear all completed' or 'clear all failed'.
          Here it is only necessary to remove the row from the table.
      */
      if (flag == false) {
        TransferHandle handle = (TransferHandle)
          transferHandleObserver.getValueAt(i, 8);
        download.stop(handle);
        transferHandleObserver.removeRow(i);

      } else {
        StringBuffer status =
          (StringBuffer)transferHandleObserver.getValueAt(i, 4);

        if (status.toString().startsWith(st)) {
          transferHandleObserver.removeRow(i);
        }
      }
    }
  }


  /**
   * Clears the selection across all rows, then selects newRow alone.
   */
  final void setSelectedRow(int newRow, JTable table) {

    /* Clear the previous selected row and set the new selected row. */
    table.removeRowSelectionInterval(0, table.getRowCount()-1);
    table.addRowSelectionInterval(newRow, newRow);
  }
}
