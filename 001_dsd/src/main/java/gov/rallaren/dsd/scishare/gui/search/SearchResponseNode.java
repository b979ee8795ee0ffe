/*
 * Groups the search result rows that share one file under a single named node owned by a
 * SearchResponseCollector, and gives the tree table its children, its display name and one row
 * that stands for the whole group.
 */
package gov.rallaren.dsd.scishare.gui.search;

import java.util.ArrayList;

/**
 * SearchResponseNode.java<br>
 * GUI Component class to hold the results of a search
 * 
 * 
 */
public class SearchResponseNode {

    /**
     * Holds SearchResponseRow objects in the order they arrive; getFirstRow and removeFirstRow
     * both work on index 0.
     */
    private ArrayList list = new ArrayList();

    private String fileName;
    
    private boolean isRemoved = false;
    
    private SearchResponseCollector parent;
    
    private Object[] folderObj;

	public SearchResponseNode(String fileName, SearchResponseCollector node) {
		this.fileName = fileName;
		this.parent = node;
	}

	public Object[] getChildren() {
		return list.toArray();
	}
	
	public SearchResponseCollector getParent(){
		return parent;
	}

	public SearchResponseRow addRow(Object[] row) {		
		SearchResponseRow rowNode = new SearchResponseRow(row, this);
		list.add(rowNode);
		return rowNode;
	}
	
	public SearchResponseRow getFirstRow(){
	    if(list.isEmpty())
	        return null;
	    
		SearchResponseRow rowNode = (SearchResponseRow)list.get(0);
		return rowNode;
	}
	
	/**
	 * Removes the head row at most once over the node's life; later calls do nothing. On an empty
	 * list ArrayList.remove(0) throws IndexOutOfBoundsException.
	 */
	public void removeFirstRow(){
		if(isRemoved == false){
            list.remove(0);
            isRemoved = true;
		}		
	}
	
	public int getSize(){
		return list.size();
	}
	
	public void removeChildren(){
	    list.clear();
	}

    public String toString(){
        return fileName;
    }
    
	public ArrayList getList() {
		return list;
	}
	
	public void setFolderObject(Object[] obj){
		folderObj = obj;
	}
	
	/**
	 * With no folder object set, falls back to the first row's data, which needs at least one row.
	 */
	public Object[] getFolderObject(){
		if(folderObj == null)
			return getFirstRow().getRow();
		return folderObj;
	}
}
