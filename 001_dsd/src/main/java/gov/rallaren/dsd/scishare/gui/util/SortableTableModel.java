package gov.rallaren.dsd.scishare.gui.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Class that defines the columns and row values of a <code>JTable</code>.
 * Also provides methods for setting and getting table data, and row and column
 * indices.
 */

public class SortableTableModel extends DefaultTableModel {

    /**
     * -1 means no row is selected.
     */
    private int selectedRow = -1;
    /**
     * false means descending. The header listeners flip this before each sort, so the first click
     * sorts ascending.
     */
    private boolean order = false;
    private int column = -1;
 
    /**
     * Constructor for the <code>SortableTableModel</code> object.
     */
    public SortableTableModel() {
    }
 
    /**
     * Constructor for the <code>SortableTableModel</code> object;
     * create a new column for every header name.
     * @param colNames <code>String[]</code> - array of column headers.
     */
    public SortableTableModel(String[] colNames) {

        // Columns are added in array order, so header positions match the array indices.
        for (int i = 0; i < colNames.length; i++) {
            addColumn(colNames[i]);
        }
    }
 
    /**
     * sort all rows of the model.
     * @param colIndex <code>int</code> - the column to be sorted
     * @param ascending <code>boolean</code> - true, sort ascending; false, sort descending	
     */
    public void sortAllRowsBy(int colIndex, boolean ascending) {

        Vector data = getDataVector();
        // Sorts the row vectors in place. The sort is stable, so rows with equal keys keep their
        // relative order.
        Collections.sort(data, new TableSorter(colIndex, ascending));
        fireTableDataChanged();
    }
 
    /**
     * Class that compares two objects of the same column.
     */

    class TableSorter implements Comparator {
        private int colIndex;
        private boolean ascending;
 
        /**
         * Constructor for the <code>TableSorter</code> object.
         */
        public TableSorter(int index, boolean flag) {
            colIndex = index;
            ascending = flag;
        }
 
        /**
         * Compare two values; if one is larger than the other, then
         * return <code>int</code> accordingly.
         * @param one the first value.
         * @param two the second value.
         */
        public int compare(Object one, Object two) {
            Vector row1 = (Vector) one;
            Vector row2 = (Vector) two;
            Object value1 = row1.get(colIndex);
            Object value2 = row2.get(colIndex);
	    // Nulls become empty strings, so they sort first when ascending among string values.
	    if (value1 == null) value1 = "";
	    if (value2 == null) value2 = "";
            // When exactly one side is a Date or a String, both are compared as text, so a Date or
            // number is never compared with a String.
            if ((value1 instanceof Date) && !(value2 instanceof Date) || !(value1 instanceof Date) && (value2 instanceof Date)
                    || (value1 instanceof String) != (value2 instanceof String)) {
                value1 = value1.toString();
                value2 = value2.toString();
            }
            if (value1 instanceof Comparable) {
                if (ascending) {
                    // Descending swaps the operands instead of negating the result.
                    return ((Comparable) value1).compareTo(value2);
                } 
		else {
                    return ((Comparable) value2).compareTo(value1);
                }
            } 
	    else {
                if (ascending) {
                    // Values that are not Comparable are ordered by their toString text.
                    return value1.toString().compareTo(value2.toString());
                } 
		else {
                    return value2.toString().compareTo(value1.toString());
                }
            }
        }
    }
    
   /**
     * Get the selected row.
     * @return <code>int</code> - the selected row.
     */
    public int getSelectedRow() {    
	return selectedRow;
    }
    
    /**
     * Set the row as selected by the user.
     * @param selectedRow <code>int</code> - the selected row
     */
    public void setSelectedRow(int selectedRow) {    
	this.selectedRow = selectedRow;
    }
    
    /**
     * Determine if a particular cell is editable; no cell is.
     * @param row <code>int</code> - the row location.
     * @param column <code>int</code> - the column location.
     * @return <code>boolean</code> - always false.
     */
    public boolean isCellEditable(int row, int column) {    
	// No cell is editable, whatever the row or column.
	return false;    
    }

   /**
     * Get order in which to sort file.
     * @return <code>boolean</code> - true, in ascending order; false, in descending order.
     */
    public boolean getOrder() {
	return order;
    }
    
    /**
     * Set order in which to sort file.
     * @param order <code>boolean</code> - true, in ascending order; false, in descending order.
     */
    public void setOrder(boolean order) {
	this.order = order;
    }
    /**
     * Set column for which the rows are sorted.
     * @param column <code>int</code> - the sorted column.
     */
    public void setColumn(int column) {
	this.column = column;
    }
    
    /**
     * Get column number of sorted column.
     * @return <code>int</code> - column number of sorted column.
     */
    public int getColumn() {
	return column;
    }
    
    /**
     * Synchronized on the model, so adds and removes from different threads do not interleave.
     */
    public synchronized void addRow(Object[] row) {
	super.addRow(row);
    }

    public synchronized void removeRow(int index) {
	// An index at or past the row count is ignored.
	if (index < this.getRowCount()) {
	    super.removeRow(index);
	}
    }
    
}
