/*
 * Shows the shared local items as a tree built from the ScishareLocalManager's item list, beside a
 * table of the selected folder's children. Each button action, each periodic sync and the
 * constructor end in reload, which rebuilds the tree, keeps the selection by its path string and
 * refreshes the table through showSelected. Adding and editing collect a description and two
 * policies through ItemForm, store the item through the manager, then map the policies in the
 * ScishareResourceMap singleton. A preferences change reaches update, which restarts the
 * background timer that syncs the manager and then reloads on the Swing thread.
 */
package gov.rallaren.dsd.scishare.gui.local;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.scishare.api.LocalItem;
import gov.rallaren.dsd.scishare.api.SubscriptionType;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.TreeUtil;
import gov.rallaren.dsd.scishare.impl.ScishareLocalManager;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The local catalogue: a tree of the shared files and folders under "LOCAL" and a table of the
 * selected folder's items with their policies. Add, Remove, Edit and Sync work on the database
 * through a ScishareLocalManager, as LocalApp does; the database is synchronized with the disk
 * every timeout ("sharing/timeoutValue") when one is set.
 */
public class LocalPane extends JPanel implements Observer, ActionListener {
    /**
     * The column order matters: showSelected copies each node's getItemInfo array into these
     * positions, and the header listener maps columns 0, 2 and 3 to sort keys.
     */
    private static final String[] COLUMNS =
        {"Name", "Description", "Size", "Last Modified", "Metadata Policy", "Data Policy"};

    private ScishareLocalManager slm;
    private TreeModelSortableNode root = new TreeModelSortableNode("LOCAL");
    private DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private JTree tree = new JTree(treeModel);
    /**
     * Every cell is read-only; the table only mirrors the tree.
     */
    private DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private JTable table = new JTable(tableModel);
    /**
     * Replaced only inside the synchronized activateSync, and null while no periodic sync runs.
     */
    private Timer syncTimer = null;
    /**
     * Passed to TreeUtil.getPathToRoot wherever a node is turned into a path string.
     */
    private boolean isWinOS = File.separatorChar == '\\';

    public LocalPane(RealDatabase realDB) {
        slm = new ScishareLocalManager(realDB);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                showSelected();
            }
        });
        // a click on the Name, Size or Last Modified header sorts the shown folder by it
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = table.columnAtPoint(e.getPoint());
                // columnAtPoint returns a view column index, so the mapping follows the displayed
                // order. Description, the two policy columns and a click outside any column (-1)
                // do nothing.
                String type = (column == 0) ? "name" : (column == 2) ? "size" : (column == 3) ? "date" : null;
                if (type == null) return;
                // Sorting reorders the nodes in place; the next reload rebuilds them in the
                // manager's order, which drops this ordering.
                getFolder().sort(type);
                // Tells the tree that the folder's children changed, so they are redrawn in the
                // new order; the table is then refilled from them.
                treeModel.nodeStructureChanged(getFolder());
                showSelected();
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          new JScrollPane(tree), new JScrollPane(table));
        split.setDividerLocation(250);

        JPanel buttons = new JPanel();
        String[] names = {"Add", "Remove", "Edit", "Sync"};
        for (int i = 0; i < names.length; i++) {
            JButton button = new JButton(names[i]);
            button.addActionListener(this);
            buttons.add(button);
        }

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        // Fills the tree before the pane is first shown.
        reload();
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // AuthorizationException comes from setting up the policy lists or from mapping the
        // policies. It is shown to the user, and reload still runs so the tree reflects whatever
        // was already stored.
        try {
            if (command.equals("Add")) add();
            else if (command.equals("Remove")) remove();
            else if (command.equals("Edit")) edit();
            else if (command.equals("Sync")) slm.sync();
        } catch (AuthorizationException ae) {
            ScishareLog.warn(this, "couldn't set the policies: ", ae);
            JOptionPane.showMessageDialog(this, "Couldn't set the policies: " + ae.getMessage(),
                                          "Warning", JOptionPane.WARNING_MESSAGE);
        }
        // Runs after cancelled dialogs and caught failures too, so the view is refreshed after
        // each click.
        reload();
    }

    /**
     * Adds the chosen files and folders, a folder with its files (and its subfolders when "Include
     * subfolders" is ticked), with the description and policies asked for.
     */
    private void add() throws AuthorizationException {
        MultiFileChooser chooser = new MultiFileChooser();
        chooser.createAddDialog();
        // Nothing happens unless the chooser was confirmed.
        if (!chooser.isAction()) return;
        chooser.setCurrentDir(chooser.getCurrentDirectory().getAbsolutePath());

        File[] files = chooser.getSelectedFiles();
        // No description or policies are passed in, so the form starts empty with both policies
        // PRIVATE; the subfolder box starts from the chooser's choice.
        ItemForm form = new ItemForm(null, null, null, chooser.isRecursive());
        // Cancelling the form after choosing files adds nothing.
        if (!form.show("Add " + files.length + " item(s)")) return;

        // Items are added one at a time. If mapping a policy throws, the earlier files stay added
        // with their policies, the current file is already added, and the rest are skipped.
        for (int i = 0; i < files.length; i++) {
            LocalItem localItem = ScishareUtil.createLocalItem(files[i].getAbsolutePath(), form.getDescription(),
                form.isRecursive() ? SubscriptionType.RECURSIVE : SubscriptionType.CHILDREN);
            slm.add(localItem);
            // Policies are keyed by the resource name that createLocalItem assigned to the item.
            mapPolicies(localItem.getResourceName(), form);
        }
    }

    private void remove() {
        TreePath[] paths = tree.getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
            // The root is only a label and has no path to remove; the rest of the selection is
            // still processed.
            if (node == root) continue;
            slm.remove(TreeUtil.getPathToRoot(node, isWinOS));
        }
    }

    /**
     * Sets the description and the policies of the selected item (a folder's items too, and its
     * subfolders' when "Include subfolders" is ticked).
     */
    private void edit() throws AuthorizationException {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // There is nothing to edit without a selection or with the root selected.
        if (node == null || node == root) return;
        String name = TreeUtil.getPathToRoot(node, isWinOS);
        ScishareResourceMap resMap = ScishareResourceMap.getInstance();
        String description = null;
        // Only nodes that stand for a stored item hold a NodeItem; intermediate folders created by
        // reload hold just their name, so their form starts with an empty description.
        if (node.getUserObject() instanceof NodeItem)
            description = ((NodeItem) node.getUserObject()).getItem().getItemDescription().getDescription();
        // A policy not yet mapped for this name comes back null and the form shows PRIVATE; the
        // subfolder box always starts unticked here.
        ItemForm form = new ItemForm(description, resMap.getPolicyMeta(name), resMap.getPolicyData(name), false);
        if (!form.show("Edit " + name)) return;

        LocalItem li = new LocalItem();
        li.setResourceName(name);
        ItemDescription itemDesc = new ItemDescription();
        itemDesc.setDescription(form.getDescription());
        li.setItemDescription(itemDesc);
        // The kind is read from the disk at edit time. Ticking the box gives RECURSIVE, an
        // existing directory gives CHILDREN, and anything else, a missing path included, gives
        // ITEM.
        File file = new File(name);
        SubscriptionType subType = form.isRecursive() ? SubscriptionType.RECURSIVE
            : (file.isDirectory() ? SubscriptionType.CHILDREN : SubscriptionType.ITEM);
        slm.update(li, subType);
        mapPolicies(name, form);
    }

    /**
     * The metadata policy is mapped first; if that throws, the data policy is left unchanged.
     */
    private void mapPolicies(String name, ItemForm form) throws AuthorizationException {
        ScishareResourceMap.getInstance().mapPolicyMeta(name, form.getPolicyMeta());
        ScishareResourceMap.getInstance().mapPolicyData(name, form.getPolicyData());
    }

    /**
     * Synchronizes the database with the disk every <code>millis</code> milliseconds; 0 stops it.
     */
    public synchronized void activateSync(int millis) {
        // The old timer is cancelled before a new one is made, so at most one schedule stays
        // active; synchronized keeps two concurrent calls from both creating timers.
        if (syncTimer != null) syncTimer.cancel();
        syncTimer = null;
        // A value of zero or less stops syncing.
        if (millis <= 0) return;
        // A daemon timer, so it does not keep the JVM alive on its own.
        syncTimer = new Timer(true);
        syncTimer.schedule(new TimerTask() {
            public void run() {
                // sync runs on the timer thread; only the tree rebuild is posted to the Swing
                // event thread, where Swing components are updated.
                slm.sync();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        reload();
                    }
                });
            }
        }, millis, millis);
    }

    public void saveState(String stableStorageRoot) throws IOException {
        slm.saveState(stableStorageRoot);
    }

    /**
     * A new timeout from the preferences (in seconds) restarts the synchronization.
     */
    public void update(Observable obs, Object obj) {
        if (!(obj instanceof PrefsHandler)) return;
        // The timeout is in seconds: "30" gives 30000 ms, "0" stops syncing, and a missing value
        // leaves the timer as it is. A non-numeric value throws NumberFormatException. A value
        // above 2147483 overflows the int product; for example, 3000000 gives -1294967296, which
        // also stops syncing.
        String timeout = (String) ((PrefsHandler) obj).getPrefsValue("timeoutValue");
        if (timeout != null)
            activateSync(Integer.parseInt(timeout) * 1000);
    }

    /**
     * Rebuilds the tree from the database, every path open, the selection kept.
     */
    private void reload() {
        // The selection is remembered as a path string, because the old nodes are discarded below.
        String selected = null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node != null) selected = TreeUtil.getPathToRoot(node, isWinOS);

        root.removeAllChildren();
        LocalItem[] items = slm.getAllItems();
        for (int i = 0; i < items.length; i++) {
            NodeItem nodeItem = new NodeItem(items[i]);
            String[] tokens = nodeItem.getTokens();
            DefaultMutableTreeNode parent = root;
            for (int t = 0; t < tokens.length; t++) {
                DefaultMutableTreeNode child = null;
                // Scans every child and keeps the last one whose label equals the token; with no
                // match a new folder node is made, so paths that share a prefix end up in one
                // branch.
                for (Enumeration e = parent.children(); e.hasMoreElements();) {
                    DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                    if (n.toString().equals(tokens[t])) child = n;
                }
                if (child == null) {
                    child = new TreeModelSortableNode(tokens[t]);
                    parent.add(child);
                }
                // Only the node for an item's last token carries the NodeItem. If the same path is
                // listed twice, the later item replaces the earlier one. A folder first created as
                // an intermediate node gets its NodeItem when its own item is reached.
                if (t == tokens.length - 1) child.setUserObject(nodeItem);
                parent = child;
            }
        }
        treeModel.reload();
        // getRowCount grows as rows expand, so the loop also reaches and opens nested folders,
        // leaving the whole tree open.
        for (int row = 0; row < tree.getRowCount(); row++)
            tree.expandRow(row);
        if (selected != null) {
            // The remembered path is looked up in the new tree; if the item is gone, no selection
            // is restored.
            DefaultMutableTreeNode found = TreeUtil.findNodeByName(tree, selected);
            if (found != null) tree.setSelectionPath(new TreePath(found.getPath()));
        }
        showSelected();
    }

    /**
     * The selected folder, or the selected item's folder, or the root.
     */
    private TreeModelSortableNode getFolder() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) return root;
        // A selected leaf is shown through its parent. An empty folder is also a leaf, so
        // selecting it lists its parent's items. The root with no children has no parent and is
        // returned itself.
        if (node.isLeaf() && node.getParent() != null) node = (DefaultMutableTreeNode) node.getParent();
        // The cast holds because every node this pane creates is a TreeModelSortableNode.
        return (TreeModelSortableNode) node;
    }

    private void showSelected() {
        tableModel.setRowCount(0);
        TreeModelSortableNode folder = getFolder();
        for (Enumeration e = folder.children(); e.hasMoreElements();) {
            TreeModelSortableNode child = (TreeModelSortableNode) e.nextElement();
            Object[] info = child.getItemInfo();
            // Children with no info are left out of the table.
            if (info == null) continue;
            Object[] row = new Object[COLUMNS.length];
            // Copies at most six values; a shorter array leaves the remaining cells empty.
            System.arraycopy(info, 0, row, 0, Math.min(info.length, row.length));
            // A node whose info holds a single value gets the fixed directory text in its
            // Description cell.
            if (info.length == 1) row[1] = "This node is a directory";
            tableModel.addRow(row);
        }
    }

    /**
     * The description, the two policies and "Include subfolders", asked for in one dialog.
     */
    class ItemForm {
        private JTextField description = new JTextField(30);
        private JComboBox policyMeta = new JComboBox();
        private JComboBox policyData = new JComboBox();
        private JCheckBox recursive = new JCheckBox("Include subfolders");

        ItemForm(String desc, String meta, String data, boolean recur) throws AuthorizationException {
            // null leaves the field empty.
            description.setText(desc);
            GuiUtil.initPolicies(policyMeta);
            GuiUtil.initPolicies(policyData);
            policyMeta.setSelectedItem(meta == null ? "PRIVATE" : meta);
            policyData.setSelectedItem(data == null ? "PRIVATE" : data);
            recursive.setSelected(recur);
        }

        boolean show(String title) {
            // Seven components fill a 4 by 2 grid, leaving the last cell empty.
            JPanel panel = new JPanel(new GridLayout(4, 2));
            panel.add(new JLabel("Description"));
            panel.add(description);
            panel.add(new JLabel("Metadata Policy"));
            panel.add(policyMeta);
            panel.add(new JLabel("Data Policy"));
            panel.add(policyData);
            panel.add(recursive);
            // True only for OK; Cancel and closing the dialog both return false.
            return JOptionPane.showConfirmDialog(LocalPane.this, panel, title, JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
        }

        String getDescription() {
            // An empty field is returned as null.
            return description.getText().length() == 0 ? null : description.getText();
        }

        String getPolicyMeta() {
            return (String) policyMeta.getSelectedItem();
        }

        String getPolicyData() {
            return (String) policyData.getSelectedItem();
        }

        boolean isRecursive() {
            return recursive.isSelected();
        }
    }
}
