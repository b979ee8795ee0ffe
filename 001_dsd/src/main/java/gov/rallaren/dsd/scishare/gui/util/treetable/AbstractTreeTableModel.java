/*
 * Gives tree table models the shared parts of the tree model contract: the root is held as given,
 * a node is a leaf when its child count is zero, a child's index is found by searching the
 * children, and listeners kept in an EventListenerList get the change events. Subclasses supply
 * the children and the column data; the tree column is the one whose class is
 * TreeTableModel.class.
 */
package gov.rallaren.dsd.scishare.gui.util.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models: keeps the root and the tree model listeners and fires their
 * events. Subclasses give the children and the column values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {
    protected Object root;
    protected EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Calls getChild for each position in turn, so a child equal to an earlier sibling gets the
     * earlier index; -1 when no child is equal.
     */
    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child))
                return i;
        }
        return -1;
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores type and listener in pairs, so stepping back by two from the
        // last pair reaches each listener at the odd index, the latest added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            ((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
    }

    public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
    }

    /**
     * With this default no column is TreeTableModel.class, so isCellEditable is false everywhere
     * until a subclass overrides it.
     */
    public Class getColumnClass(int column) {
        return Object.class;
    }

    /**
     * Only the tree column is editable: its editor passes the clicks on to the tree.
     */
    public boolean isCellEditable(Object node, int column) {
        return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object aValue, Object node, int column) {
    }
}
