package gov.rallaren.dsd.scishare.gui.util;

import gov.rallaren.dsd.scishare.gui.search.SearchResponseNode;
import gov.rallaren.dsd.scishare.gui.search.TreeTableSearchResponseModel;
import gov.rallaren.dsd.scishare.gui.search.TreeTableSearchResponseView;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Provides <code>MouseListener</code> for a given <code>JTable</code>.
 */
public class MouseMovementListener {

    /**
     * Constructor for the <code>MouseMovementListener</code> object.
     */
    public MouseMovementListener() {
    }

    /**
     * Add tool tips to the given table.
     * @param table the table to add the tool tips
     */
    public void addToolTips(final JTable table) {
	// The tooltip is rebuilt on every mouse move: one "column: value" HTML line per column of the
	// hovered row.
	table.addMouseMotionListener(new MouseMotionAdapter() {

		public void mouseMoved(MouseEvent e) {
		    
		    Point point = e.getPoint();
		    int indexRow = table.rowAtPoint(point);
		    int indexColumn = table.columnAtPoint(point);
		    
		    StringBuffer rowDescription = new StringBuffer(); // Description for tool tip
		    int numColumn = table.getColumnCount();
		    rowDescription.append("<html>");
		    for (int i = 0; i < numColumn; i++) {
			rowDescription.append(table.getColumnName(i));
			rowDescription.append(": ");
			Object obj = table.getValueAt(indexRow, i);
			if (obj != null) {
			    rowDescription.append(obj.toString());
			}
			else rowDescription.append(" ");
			if (i < (numColumn - 1)) { //  Add a new line for each part of the description except the last
			    rowDescription.append("<br>");
			}
		    }
		    if (table instanceof TreeTableSearchResponseView) {
			Object rowObject = ((TreeTableSearchResponseView)table).getRowObject(indexRow);
			if (rowObject instanceof SearchResponseNode) {
			    SearchResponseNode node = (SearchResponseNode)rowObject;
			    int numChildren = node.getChildren().length;
			    // The file count is added only when the node has more than one child.
			    if (numChildren > 1) {
				rowDescription.append("<br>");
				rowDescription.append("Number of files: "+numChildren);
			    }
			}
		    }
		    rowDescription.append("</html>");
		    // Column 0 of a tree table is drawn by the tree's renderer, so the tooltip goes on
		    // that component. Other cells use the table's renderer for that cell.
		    if (table instanceof TreeTableSearchResponseView && indexColumn == 0) {
			JTree tree = ((TreeTableSearchResponseView)table).getTree();
			TreeCellRenderer treeRenderer = tree.getCellRenderer();
			JComponent component = (JComponent)treeRenderer.getTreeCellRendererComponent(tree,
												     rowDescription.toString(),
												     true,
												     false,
												     false,
												     indexRow,
												     true);
			component.setToolTipText(rowDescription.toString());
		    } 
		    else {
			TableCellRenderer tableRenderer = table.getCellRenderer(indexRow, indexColumn);
			JComponent component = (JComponent)tableRenderer.getTableCellRendererComponent(table,
												       rowDescription.toString(),
												       true,
												       true, 
												       indexRow,
												       indexColumn);
			component.setToolTipText(rowDescription.toString());
		    }
		}
	    });
    }

    /**
     * Add a table header mouse listener for the given tree table.
     * @param panel the panel in which the table resides
     * @param treeTable the tree table for which to add the mouse listener
     * @param header the header of the table
     * @param model the table model of the table
     * @param index the number of trailing columns whose headers are not reset
     */
    public void addTreeTableHeaderMouseListener(JPanel panel,
                                                final TreeTableSearchResponseView treeTable,
						final JTableHeader header,
						final TreeTableSearchResponseModel model,
						final int index) {
        // With reordering off, the view column under the click can be used as the model column
        // index.
        header.setReorderingAllowed(false);

	header.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    // Every click counts, so each click flips the sort direction.
		    if (e.getClickCount() > 0) {
			Point p = e.getPoint();
			boolean order = model.getOrder();
			int column = treeTable.columnAtPoint(p);
			// The direction flips no matter which column is clicked: a newly clicked column sorts
			// opposite to the previous sort. true means ascending.
			if (!order) {
			    order = true;
			    model.setOrder(order);
 			    model.setColumn(column);
			}
			else {
			    order = false;
			    model.setOrder(order);
 			    model.setColumn(column);
			}
			model.sortAllRowsBy(column, order);

			// Restores plain names on all but the last index columns, clearing the old arrow; with
			// 6 columns and index 2, columns 0 to 3 are reset.
			for (int i = 0; i < model.getColumnCount()-index; i++) {
			    String cName =  treeTable.getColumnName(i);
			    treeTable.getColumnModel().getColumn(i).setHeaderValue(cName);
			}
			String colName = treeTable.getColumnName(column);
			if (!order) {
			    // "v" marks descending, "^" ascending.
			    colName += "    v";
			}
			else {
			    colName += "    ^";
			}
			treeTable.getColumnModel().getColumn(column).setHeaderValue(colName);

			// The tree table needs its own change event to refresh its rows and tree.
			treeTable.fireTreeTableDataChanged();
			treeTable.getTableHeader().resizeAndRepaint();
		    }
		}
	    });
    }

    /**
     * Add a header mouse listener for the given table.
     * @param panel the panel in which the table resides
     * @param table the table for which to add the mouse listener
     * @param header the header of the table
     * @param model the table model of the table
     * @param index the number of trailing columns whose headers are not reset
     */
    public void addHeaderMouseListener(JPanel panel,
                                       final JTable table,
				       final JTableHeader header,
				       final SortableTableModel model,
				       final int index) { 
	// With reordering off, the view column under the click can be used as the model column index.
	header.setReorderingAllowed(false);

	header.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    if (e.getClickCount() > 0) {
			Point p = e.getPoint();
			boolean order = model.getOrder();
			int column = table.columnAtPoint(p);
			// The direction flips on every click whichever column is clicked; true means
			// ascending.
			if (!order) {
			    order = true;
			    model.setOrder(order);
 			    model.setColumn(column);
			}
			else {
			    order = false;
			    model.setOrder(order);
 			    model.setColumn(column);
			}
			model.sortAllRowsBy(column, order);

			// Restores plain names on all but the last index columns so only the sorted column
			// carries an arrow.
			for (int i = 0; i < model.getColumnCount()-index; i++) {
			    String cName =  table.getColumnName(i);
			    table.getColumnModel().getColumn(i).setHeaderValue(cName);
			}
			String colName = table.getColumnName(column);
			if (!order) {
			    colName += "    v";
			}
			else {
			    colName += "    ^";
			}
			table.getColumnModel().getColumn(column).setHeaderValue(colName);
			model.fireTableDataChanged();
			table.getTableHeader().resizeAndRepaint();
		    }
		}
	    });
    }
}
