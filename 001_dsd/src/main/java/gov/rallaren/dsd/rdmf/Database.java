package gov.rallaren.dsd.rdmf;

import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.util.StableStorage;

/**
 * Also a StableStorage, so whatever implements it must meet that contract as well.
 */
public interface Database extends StableStorage{
	
	/**
	 * It executes the query sent as a parameter.
	 * 
	 * @param query
	 * @return an array of Items that match the query.
	 */
	public Item[] executeQuery(Query query) throws DatabaseException;

	/**
	 * Adds a new item to the database.
	 * 
	 * @param item that will be added
	 * @return true if the item was added correctly
	 */
	public boolean addItem(Item item);

	/**
	 * Removes an specific item from the database.
	 * 
	 * @param item that will be removed
	 * @return true if the item was removed correctly
	 */
	public boolean removeItem(Item item);

}
