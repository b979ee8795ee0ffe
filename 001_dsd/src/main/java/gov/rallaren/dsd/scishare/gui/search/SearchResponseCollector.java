package gov.rallaren.dsd.scishare.gui.search;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Groups result rows into one node per file hash; a file seen from several users lands in one
 * node.
 */
class SearchResponseCollector {
	private ArrayList list = null; 
	private Object lock = new Object();
	
	public SearchResponseCollector() {
		list = new ArrayList();
	}
	
	/**
	 * Returns the existing row when a node with the same hash already has a row with equal column
	 * 4, so duplicates are never added twice.
	 */
	public SearchResponseRow addRow(Object[] row) {
		SearchResponseNode searchNode = null;
		String fileName = (String)row[0];
		synchronized(lock){
		for (int i = 0; i < list.size(); i++) {
		
			searchNode = (SearchResponseNode) list.get(i);
			SearchResponseRow firstRowNode = searchNode.getFirstRow();
			//since some nodes may be removed for cleaning
			//it is possible for a search node to have no children
			//but be in the list
			if(firstRowNode != null){
				ItemDescription item = firstRowNode.getItemDescription();
				BigInteger hash = new BigInteger(item.getAttribute(
						"hash").getValue());
				// Column 7 must hold an ItemDescription whose "hash" is a decimal number, or
				// BigInteger throws.
				ItemDescription newItem = (ItemDescription)row[7];
				BigInteger newHash = new BigInteger(newItem.getAttribute(
							"hash").getValue());
			
				if (hash.compareTo(newHash) == 0) {
					//make sure to not add duplicate users
					Object[] rows = searchNode.getChildren();
					for (int y = 0; y < rows.length; y++) {
						//could have folder
						if(rows[y] instanceof SearchResponseRow){
							SearchResponseRow searchResponseRow = (SearchResponseRow) rows[y];
							Object[] searchRow = searchResponseRow.getRow();
							if (searchRow[4].equals(row[4])) {
								//found duplicate return or user is already manager for file
								return searchResponseRow;
							}
						}						
					}
					//not a duplicate add to the existing search node as a row
					synchronized(lock){
						return searchNode.addRow(row);
					}					
				}
			}
		}
		SearchResponseRow rowNode;
		//this is a unique data item, so make a new node
		synchronized(lock){
			searchNode = new SearchResponseNode(fileName, this);
			rowNode = searchNode.addRow(row);
			list.add(searchNode);
		}		
		return rowNode;
		}
	}
	
	public Object[] getChildren() {
		synchronized(lock){
			return list.toArray();
		}		
	}
	
	public String toString() {
		return " ";
	}
	public ArrayList getList() {
		return list;
	}
	
	/**
	 * Walks backwards so removing by index never skips an entry; this is not done under the lock.
	 */
	public void removeChildren(){
	    for(int i = list.size()-1; i >= 0; i--){
			SearchResponseNode searchNode = (SearchResponseNode)list.get(i);
		
			//search node
			searchNode.removeChildren();
			list.remove(i);
	    }
	}
}
