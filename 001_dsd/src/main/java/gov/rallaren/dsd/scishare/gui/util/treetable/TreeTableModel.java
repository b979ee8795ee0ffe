package gov.rallaren.dsd.scishare.gui.util.treetable;

import javax.swing.tree.TreeModel;

/**
 * This is the Tree Table model interface.
 * Implements the basic TreeModel system functionality for the tree
 * portion of the TreeTable, and the event notification upon user change
 * to the TreeTable.
 */
public interface
        TreeTableModel extends TreeModel {

    /**
     * Returns the number of available columns.
     */
    int getColumnCount();

    /**
     * Returns the name for a particular column.
     */
    String getColumnName(int column);

    /**
     * Returns the type for a particular column.
     */
    Class getColumnClass(int column);

    /**
     * Returns the value for the node at columnIndex.
     */
    Object getValueAt(Object node, int column);

    /**
     * Indicates whether the the value for node in column column is editable.
     */
    boolean isCellEditable(Object node, int column);

    /**
     * Sets the value for node in column column.
     */
    void setValueAt(Object aValue, Object node, int column);
}
