package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.scishare.api.SearchResponseObserver;
import gov.rallaren.dsd.scishare.gui.util.treetable.TreeTableModel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The results of one search as a tree table: column 0 is a tree of the files found (a folder per
 * file seen from several sources), the other columns show the model's values for each tree row.
 * It receives the search's responses and adds each as a row.
 */
public class TreeTableSearchResponseView extends JTable implements SearchResponseObserver {
    private TreeTableSearchResponseModel model;
    private TreeTableCellRenderer tree;
    private TreeTableModelAdapter adapter;
    /**
     * Untrusted rows are shown until setUntrustedUsers or showUntrustedUsers says otherwise.
     */
    private boolean showUntrusted = true;

    public TreeTableSearchResponseView(TreeTableSearchResponseModel model) {
        this.model = model;
        tree = new TreeTableCellRenderer(model);
        adapter = new TreeTableModelAdapter();
        setModel(adapter);
        // Each table row draws one tree row, so both rows must be the same height.
        tree.setRowHeight(getRowHeight());
        // The column whose class is TreeTableModel is drawn by the tree; every other column uses
        // MyTreeTableCellRenderer.
        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setDefaultRenderer(Object.class, new MyTreeTableCellRenderer());
    }

    public TreeTableSearchResponseModel getTreeTableModel() {
        return model;
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * The node shown in a row (a folder or a row of the model), or null outside the rows.
     */
    public Object getRowObject(int row) {
        // Rows count the tree's visible rows, so rows inside a closed folder have none.
        TreePath path = tree.getPathForRow(row);
        return (path == null) ? null : path.getLastPathComponent();
    }

    /**
     * Adds a row; while untrusted users are hidden, a row whose trust flag is "false" is kept
     * aside for when they are shown again.
     */
    public void addRow(Object[] row) {
        // Index 6 is the trust flag; only "false", in any case, counts as untrusted, and null
        // counts as trusted.
        if (!showUntrusted && "false".equalsIgnoreCase((String) row[6]))
            model.addUntrustedUser(row);
        else
            model.addRow(row);
        fireTreeTableDataChanged();
    }

    /**
     * Only rows added later are affected; rows already shown or kept aside stay where they are.
     */
    public void setUntrustedUsers(boolean flag) {
        showUntrusted = flag;
    }

    public void showUntrustedUsers(boolean flag) {
        showUntrusted = flag;
        if (flag)
            model.addUntrustedUsers();
        else
            model.removeUntrustedUsers();
        fireTreeTableDataChanged();
    }

    /**
     * Tells the tree and the table that the rows changed; on the event thread.
     */
    public void fireTreeTableDataChanged() {
        // Safe to call from any thread; off the event thread it posts itself there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTreeTableDataChanged();
                }
            });
            return;
        }
        // The tree is rebuilt first so that its row count is current when the table asks for rows.
        tree.structureChanged();
        adapter.fireTableDataChanged();
    }

    /**
     * One response: name, description, size, date, the source's address, the user identity (as
     * loadState shows it), the trust flag and the description itself.
     */
    public void handleResponse(SearchHandle handle, ItemDescription id) {
        String source = null;
        Iterator itr = id.serviceDescriptions();
        // Only the first service description's address is kept; with none, the source is null.
        if (itr.hasNext())
            source = ((ServiceDescription) itr.next()).getAddress();

        String userIdentity = id.getAttribute("USER IDENTITY").getValue();
        // Keeps the first comma part minus its first three characters: "CN=host1,O=SciShare
        // Software" gives "host1".
        if (userIdentity.indexOf("O=SciShare Software") != -1) {
            StringTokenizer st = new StringTokenizer(userIdentity, ",");
            if (st.hasMoreTokens())
                userIdentity = st.nextToken().substring(3);
        }
        // Checked after the cut above, so a pseudo user of that organization also becomes "PSEUDO
        // USER".
        if (userIdentity.indexOf("CN=Pseudo User") != -1)
            userIdentity = "PSEUDO USER";

        // The order must match the model's columns, and addRow reads the trust flag at index 6.
        final Object[] row = {id.getName(),
                        id.getDescription(),
                        new Long(id.getValue("length")),
                        new Date(new Long(id.getValue("lastModified")).longValue()),
                        source,
                        userIdentity,
                        id.getAttribute("TRUSTED").getValue(),
                        id};
        // Responses arrive on the network's threads; the rows change on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addRow(row);
            }
        });
    }

    public void updateUI() {
        super.updateUI();
        // JTable's constructor calls updateUI before tree is set, hence the null check.
        if (tree != null) tree.updateUI();
    }

    /**
     * The tree, drawn one row at a time as the renderer of column 0.
     */
    class TreeTableCellRenderer extends JTree implements TableCellRenderer {
        private int visibleRow;

        TreeTableCellRenderer(TreeTableModel model) {
            super(model);
            setRootVisible(false);
            setShowsRootHandles(true);
            addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent e) {
                    // The table's row count follows the tree's visible rows, so opening or closing
                    // a folder changes the table.
                    adapter.fireTableDataChanged();
                }

                public void treeCollapsed(TreeExpansionEvent e) {
                    adapter.fireTableDataChanged();
                }
            });
        }

        /**
         * Rebuilds the rows from the model and opens again the folders that were open.
         */
        void structureChanged() {
            TreePath rootPath = new TreePath(model.getRoot());
            // Taken before the event, because the event closes every folder.
            java.util.Enumeration open = getExpandedDescendants(rootPath);
            model.fireTreeStructureChanged(this, new Object[] {model.getRoot()}, null, null);
            // The root is opened first so that its children's paths can be opened.
            expandPath(rootPath);
            while (open != null && open.hasMoreElements())
                expandPath((TreePath) open.nextElement());
        }

        public void setBounds(int x, int y, int w, int h) {
            // The tree is always as tall as the whole table, at y 0; paint shifts it to the row
            // being drawn.
            super.setBounds(x, 0, w, TreeTableSearchResponseView.this.getHeight());
        }

        public void paint(Graphics g) {
            // For example, row 3 with a row height of 16 is shifted up 48, so the fourth tree row
            // lands in the cell.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            visibleRow = row;
            return this;
        }
    }

    /**
     * Passes a click on the tree column to the tree, so folders open and close; never edits.
     */
    class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                     int row, int column) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) e;
                int column = columnAtPoint(me.getPoint());
                int row = rowAtPoint(me.getPoint());
                if (column >= 0 && row >= 0) {
                    // x is measured from the cell's left edge, the tree's own x.
                    int x = me.getX() - getCellRect(row, column, true).x;
                    // y is the middle of the clicked row in the tree's coordinates.
                    int y = row * tree.getRowHeight() + tree.getRowHeight() / 2;
                    TreePath path = tree.getClosestPathForLocation(x, y);
                    if (path != null && !model.isLeaf(path.getLastPathComponent())
                        && x < tree.getRowBounds(row).x) {
                        if (tree.isExpanded(path)) tree.collapsePath(path);
                        else tree.expandPath(path);
                    }
                }
            }
            // Never editing leaves the click to toggle the folder and the table to select the row.
            return false;
        }
    }

    /**
     * The table's view of the tree: a row per visible tree row.
     */
    class TreeTableModelAdapter extends AbstractTableModel {
        public int getColumnCount() {
            return model.getColumnCount();
        }

        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        public Class getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        public int getRowCount() {
            return tree.getRowCount();
        }

        public Object getValueAt(int row, int column) {
            Object node = getRowObject(row);
            return (node == null) ? null : model.getValueAt(node, column);
        }

        public boolean isCellEditable(int row, int column) {
            Object node = getRowObject(row);
            return node != null && model.isCellEditable(node, column);
        }

        public void setValueAt(Object value, int row, int column) {
            model.setValueAt(value, getRowObject(row), column);
        }
    }
}
