package gov.rallaren.dsd.scishare.gui.local;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node whose children can be sorted by name, size or date, each key flipping direction on
 * every call.
 */
class TreeModelSortableNode extends DefaultMutableTreeNode {
    private boolean sortByName = true;
    private boolean sortBySize = true;
    private boolean sortByDate = true;

    public TreeModelSortableNode(Object root) {
	super(root);
    }

    public void sort(String type) {
	if (children == null)
	    return;	

	if (type.equals("name")) {
	    Collections.sort(children, new TreeSortable(sortByName,type));
	    // The next sort on the same key runs the other way; the first call is ascending.
	    sortByName = !sortByName;	    
	}
	else if (type.equals("size")) {
	    Collections.sort(children, new TreeSortable(sortBySize,type));
	    sortBySize = !sortBySize;
	}
	else if (type.equals("date")) {
	    Collections.sort(children, new TreeSortable(sortByDate,type));
	    sortByDate = !sortByDate;
	}	    
    }

    /**
     * Directory nodes return four slots with no size or date so sorting still finds index 2 and 3;
     * an item whose info fails yields null.
     */
    public Object[] getItemInfo() {
	if (getUserObject() instanceof NodeItem) {
	    NodeItem item = (NodeItem)getUserObject();
	    Object [] obj = null;
	    try {
		obj = item.getItemInfo();
	    }
	    catch (AuthorizationException ae) {
		ScishareLog.info(this, "failed to initialize ResourceMap", "", ae);  
	    }
	    return obj;
	}
	else {
	    Object[] itemInfo = new Object [4];

	    itemInfo[0] = this.toString();
	    itemInfo[1] = "This node is a directory";
	    itemInfo[2] = null;
	    itemInfo[3] = null;
	    return itemInfo;
	}
    }

    class TreeSortable implements Comparator {
	private String type;
	private boolean ascending;

	public TreeSortable(boolean flag, String type) {
	    ascending = flag;
	    this.type = type;
	}
	
	public int compare(Object a, Object b ) {
	    TreeModelSortableNode node1 = (TreeModelSortableNode) a;
	    TreeModelSortableNode node2 = (TreeModelSortableNode) b;

	    Object [] item1Info = node1.getItemInfo();
	    Object [] item2Info = node2.getItemInfo();
	    // A node without item info (no item, or one whose info failed) sorts as having no value.
	    if (item1Info == null) item1Info = new Object [1];
	    if (item2Info == null) item2Info = new Object [1];

	    Object o1 = null;
	    Object o2 = null;
	    
	    if (type.equals("name")) {
		o1 = item1Info[0];
		o2 = item2Info[0];
	    }
	    else if (type.equals("size")) {
		// Reads size from slot 2 and date from slot 3, but NodeItem puts size in 2 and date in 3
		// only for files; a non-file item has one slot and is treated as having no value.
		o1 = item1Info.length > 2 ? item1Info[2] : null;
		o2 = item2Info.length > 2 ? item2Info[2] : null;
	    }
	    else if (type.equals("date")) {
		o1 = item1Info.length > 3 ? item1Info[3] : null;
		o2 = item2Info.length > 3 ? item2Info[3] : null;
	    }
	    
	    // Nulls go last when ascending, first when descending
	    if (o1 == null) {
		if (ascending) {
		    return 1;
		} else {
		    return -1;
		}
	    }
	    else if (o2 == null) {
		if (ascending) {
		    return -1;
		} else {
		    return 1;
		}
	    }
	    
	    // If both values are comparable, sort them
	    if (o1 instanceof Comparable && o2 instanceof Comparable) {
		if (ascending) {
		    return ((Comparable)o1).compareTo(o2);
		} else {
		    return ((Comparable)o2).compareTo(o1) ;
		}
	    } else {
		// If not, sort on their String values
		if (ascending) {
		    return o1.toString().compareToIgnoreCase(o2.toString());
		} else {
		    return o2.toString().compareToIgnoreCase(o1.toString());
		}
	    }
	}
    } // end of class
} // end of class
