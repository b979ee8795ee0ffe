/*
 * Presents search results as a three-level tree: a SearchResponseCollector root,
 * SearchResponseNode folders and SearchResponseRow leaves, with getChildren choosing the child
 * array by node type. getValueAt returns a row's own columns, or for a folder of several rows
 * builds a summary row and stores it on the node; the inner sorter compares those stored rows when
 * sortAllRowsBy reorders the collector's list. Untrusted rows can be moved into untrustedUsers and
 * later put back through addRow.
 */
package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.scishare.gui.util.treetable.AbstractTreeTableModel;
import gov.rallaren.dsd.scishare.gui.util.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.swing.SwingUtilities;

public class TreeTableSearchResponseModel extends AbstractTreeTableModel
    implements TreeTableModel {

    /**
     * Static, so each new model replaces the column names and types seen by every instance.
     */
    protected static String[]     cNames = null;
    protected static Class[]      cTypes = null;
    private SearchResponseCollector         allNodes = null;

    /**
     * Sort direction and column kept for callers; sortAllRowsBy takes its own arguments and reads
     * neither.
     */
    private boolean               order  = false;
    private int                   column = -1;
    /**
     * Holds raw row arrays taken out of the tree, ready for addRow.
     */
    private List untrustedUsers = new ArrayList();

    public TreeTableSearchResponseModel(String[] colNames, Class[] types, SearchResponseCollector allNodes) {
    super(allNodes);
    this.allNodes = allNodes;
        cNames        = colNames;
        cTypes        = types;
    }

    protected Object[] getChildren(Object node) {
        if (node instanceof SearchResponseCollector) {
            SearchResponseCollector allNodes = (SearchResponseCollector)node;
            return(allNodes.getChildren());
        }
        else if (node instanceof SearchResponseNode) {
            SearchResponseNode searchNode = (SearchResponseNode)node;
            return(searchNode.getChildren());
        }

        // Rows and other objects give null, which getChildCount and getChild treat as no children.
        return (null);
    }

    public void sortAllRowsBy(final int colIndex, final boolean ascending) {
        ArrayList list = allNodes.getList();
    Collections.sort(list,
                     new TreeTableSearchResponseSorter(colIndex, ascending));

        final Object[] path = {allNodes};
        // The change is reported later on the event thread, against the root path with no child
        // indices.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTreeNodesChanged(this, path, null, null);
            }
        });
    }

    public void addRow(Object node[]) {
        allNodes.addRow(node);
    }

    /**
     * Clears earlier stashed rows, then moves each row whose column 6 reads "false" (any case)
     * into untrustedUsers and drops folders left empty.
     */
    public void removeUntrustedUsers() {
        List list = allNodes.getList();
        untrustedUsers.clear();
        for (int i = 0; i < list.size(); i++) {
            SearchResponseNode srn= (SearchResponseNode)list.get(i);
            List children = srn.getList();
            for (int y = 0; y < children.size(); y++) {
                SearchResponseRow row = (SearchResponseRow)children.get(y);
                Object[] rowInfo = row.getRow();
                // Column 6 must be a non-null String in every row, or this throws.
                String trusted = (String)rowInfo[6];
                if (trusted.equalsIgnoreCase("false")) {
                    children.remove(y);
                    // Stepping back keeps the index on the element that shifted into place: for
                    // flags true,false,false the second "false" is checked at the same index after
                    // the first is removed.
                    y--;
                    untrustedUsers.add(rowInfo);
                }
            }
            if (children.size() == 0) {
                list.remove(i);
                // Same step back for the folder list once an empty folder is removed.
                i--;
            }
        }
    }

    public void addUntrustedUser(Object[] row) {
        untrustedUsers.add(row);
    }

    /**
     * Each stashed row goes through addRow, so the collector regroups it; the stash is then
     * emptied.
     */
    public void addUntrustedUsers() {
        for (int i  = 0; i < untrustedUsers.size(); i++) {
            Object[] row = (Object[])untrustedUsers.get(i);
            addRow(row);
        }
        untrustedUsers.clear();
    }

    public int getChildCount(Object node) {
        Object[] children = getChildren(node);
        return (children == null) ? 0 : children.length;
    }

    public Object getChild(Object node, int i) {
        Object[] children = getChildren(node);
        return (children == null) ? null : children[i];
    }

    /**
     * Folder nodes with at most one result show as leaves, so a single result appears as one row
     * without expanding.
     */
    public boolean isLeaf(Object node) {
        if (node instanceof SearchResponseNode) {
            SearchResponseNode searchNode = (SearchResponseNode) node;
            if (searchNode.getSize() > 1)
                return(false);

            return(true);
        }
        return super.isLeaf(node);
    }

    public int getColumnCount() {
        return(cNames.length);
    }

    public String getColumnName(int column) {
        return (cNames[column]);
    }

    public Class getColumnClass(int column) {
        return(cTypes[column]);
    }

    /**
     * Indexes only the collector's top-level list and gives null past its end.
     */
    public Object getNodeAt(int row) {
        ArrayList list = allNodes.getList();
        if (list.size() > row)
            return(list.get(row));
        return(null);
    }

    /**
     * For a folder node, scans all rows: e.g. rows (false, PSEUDO USER) twice give "pseudo",
     * (false, some user) with (true, some user) gives "mixed", all trusted gives "true", and all
     * untrusted non-pseudo rows give "false".
     */
    public Object getValueAt(Object node, int column) {
    	if(node instanceof SearchResponseNode){
            String flag = "true";
    	    SearchResponseNode searchNode = (SearchResponseNode) node;
            Object[] children = searchNode.getChildren();
            boolean isTrusted = true;
            int counterPseudo = 0;
            int counterNotTrusted = 0;
            boolean isPseudo = false;
            for (int i = 0; i < children.length; i++) {
                SearchResponseRow srr = (SearchResponseRow)children[i];
                Object[] row = srr.getRow();
                String trusted = (String)row[6];
                String ui = (String)row[5];
                if (trusted.equalsIgnoreCase("false")) {
                    isTrusted = false;
                    if (!ui.equalsIgnoreCase("PSEUDO USER"))
                        counterNotTrusted++;
                }
                if (ui.equalsIgnoreCase("PSEUDO USER")) {
                    isPseudo = true;
                    counterPseudo++;
                }
            }
            if (isTrusted) {
                flag = "true";
            }
            else if (isPseudo && counterPseudo == children.length) {
                flag = "pseudo";
            }
            else if (!isTrusted && counterNotTrusted == children.length) {
                flag = "false";
            } else {
                flag = "mixed";
            }
        SearchResponseRow rowNode = searchNode.getFirstRow();
    	if (rowNode == null) return(null);
        Object[] ob = rowNode.getRow();
	// A folder of several rows shows its first row's name and column 2, the majority description
	// and the trust flag; the summary is stored on the node because the sorter reads it.
	if (searchNode.getSize() > 1) {
	    String desc = getMajorityDescription(searchNode);
	    Object[] newOb =
	    {ob[0], desc, ob[2], " ", " ", " ", flag, null};
	    searchNode.setFolderObject(newOb);
	    return(newOb[column]);
	}
	else {
	    return(ob[column]);
	}

	}
	//return a string if node is root(allNodes)
    else if (node instanceof SearchResponseCollector) {
        SearchResponseCollector allNodes = (SearchResponseCollector)node;
        return(allNodes.toString());
    }
	else if (node instanceof SearchResponseRow) {
	    SearchResponseRow rowNode = (SearchResponseRow)node;
	    Object[] row = rowNode.getRow();
	    return(row[column]);
	}
 	return(null);
    }

    public SearchResponseCollector getAllNodes() {
        return(allNodes);
    }

    public TreeTableSearchResponseModel clearSearchModel() {
    allNodes.removeChildren();
    return(this);
    }

    //get the majority of the difference description in the same folder
    private synchronized String getMajorityDescription(SearchResponseNode node)  {
    Object[] children = node.getChildren();
    Hashtable table = new Hashtable();
    String description = null;
    int maxCount = 0;
    description = ((SearchResponseRow)children[0]).getDescription();
    for (int i = 0; i < children.length; i++) {
        SearchResponseRow rowNode = (SearchResponseRow)children[i];
        String desc = rowNode.getDescription();
        if (desc != null) {
        Integer value = (Integer)table.get(desc);
        int count = 0;
        if (value != null) {
            if (maxCount < value.intValue()+1) {
            count = value.intValue()+1;
            maxCount = count;
            table.put(desc,new Integer(count));
            description = desc;
            } else {
            count = value.intValue()+1;
            table.put(desc,new Integer(count));
            }
        } else {
            table.put(desc,new Integer(1));
        }
        }
    }
    return(description);
    }

    public boolean getOrder() {
    return(order);
    }

    public void setOrder(boolean flag) {
    order = flag;
    }

    public void setColumn(int column) {
    this.column = column;
    }

    public int getColumn() {
    return(this.column);
    }

    /**
     * Orders top-level folder nodes by the stored summary rows from getValueAt, at the given
     * column.
     */
    class TreeTableSearchResponseSorter implements Comparator {
    private int colIndex;
    private boolean ascending;

    public TreeTableSearchResponseSorter(int index, boolean flag) {
        colIndex  = index;
        ascending = flag;
    }

    public int compare(Object a, Object b) {
    SearchResponseNode node1 = (SearchResponseNode)a;
    SearchResponseNode node2 = (SearchResponseNode)b;
    Object[] obj1 = node1.getFolderObject();
    Object o1 = obj1[colIndex];
    Object[] obj2 = node2.getFolderObject();
    Object o2 = obj2[colIndex];

    // When exactly one value is a Date, both are compared as strings.
    if(o1 instanceof Date && !(o2 instanceof Date) ||
       !(o1 instanceof Date) && o2 instanceof Date ) {
    o1 = o1.toString();
    o2 = o2.toString();
    }

    if(o1 instanceof Comparable) {
        if (ascending) {
            return(((Comparable)o1).compareTo(o2));
        }
        else {
            // Descending order swaps the operands instead of negating the result.
            return(((Comparable)o2).compareTo(o1));
        }
    }
    else {
        // Values that are not Comparable are compared by their string forms.
        if (ascending) {
            return(o1.toString().compareTo(o2.toString()));
        }
        else {
            return(o2.toString().compareTo(o1.toString()));
        }
    }
    }
    }

}
