/*
 * Wraps a tree entry that is either a repository Item or a bare path string. It supplies row data
 * for display, the path split into parts, a removed flag, and a label taken from the item name or
 * else the path.
 */
package gov.rallaren.dsd.scishare.gui.local;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.scishare.impl.ScishareResourceMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

class NodeItem
{
    private Item item = null;
    private String path = null;
    private boolean isRemoved = false;
    
    public NodeItem (Item item) {
	this.item = item;
    }
    
    public NodeItem (String path) {
	this.path = path;
    }

    /**
     * Returns null for a path-only node. A FILE item gives six slots: name, description, length as
     * a Long, modification time as a Date, then policy meta and policy data looked up by resource
     * name. Any other type gives just the name.
     */
    public Object[] getItemInfo() throws AuthorizationException {
	if (item == null)
	    return null;

	ItemDescription itemDesc = item.getItemDescription();

	Object[] data = null;
	if (itemDesc.getType().toString().equals("FILE") ) {
	    data = new Object [6];

	    data[0] = itemDesc.getName();
	    data[1] = itemDesc.getDescription();
	    // length and lastModified arrive as strings, so a non-numeric value makes the Long
	    // constructor throw NumberFormatException.
	    data[2] = new Long(itemDesc.getValue("length"));
	    data[3] = new Date(new Long(itemDesc.getValue("lastModified")).longValue());
	    data[4] =
		ScishareResourceMap.getInstance()
		.getPolicyMeta(item.getResourceName());
	    data[5] =
		ScishareResourceMap.getInstance()
		.getPolicyData(item.getResourceName());
	}
	else {
	    data = new Object [1];
	    data[0] = itemDesc.getName();
	}

	return data;
    }

    public void setItem (Item item) {
	this.item = item;
    }

    public String getPath() {
	// Reads from the item, so this needs an item to be set.
	return item.getResourceName();
    }

    public String[] getTokens() {
	// A path-only node splits its own path; otherwise the resource name is fetched once and kept
	// in path for later calls. StringTokenizer drops empty parts, so "/data/run1/a.txt" split on
	// "/" gives data, run1, a.txt.
	if (path == null)
	    path = getPath();

	ArrayList list = new ArrayList();
	StringTokenizer token = new StringTokenizer(path, File.separator);
	while (token.hasMoreTokens())
	    list.add(token.nextToken());

	return (String[])list.toArray(new String [list.size()]);
    }
    
    public Item getItem() {
	return item;
    }

    public void setRemoved(boolean removed) {
	this.isRemoved = removed;
    }

    public boolean isRemoved() {
	return isRemoved;
    }

    public String toString() {
	if (item != null)
	    return item.getItemDescription().getName();
	else
	    return path;
    }

} // end of class
