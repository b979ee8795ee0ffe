package gov.rallaren.dsd.rdmf;

import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.util.StableStorage;

/**
 * This interface defines the operation that can be performed on a concrete database instance.
 */
public interface RealDatabase extends StableStorage {

	/**
	 * Executes a query
	 * 
	 * @param exp the query expression
	 * @return an array of Item that is the query result
	 * @throws DatabaseException in case the internal operation fails
	 */
	Item[] executeQuery(Expression exp) throws DatabaseException;

	/**
	 * Adds an item to the database
	 * 
	 * @param item the Item to be added
	 * @return true if the item can be added to the database, false otherwise
	 */
	boolean addItem(Item item);

	/**
	 * Updates an item
	 * 
	 * @param u the item with the udate values
	 * @return true if the item has been updated, false otherwise
	 */
	boolean updateItem(Item u);

	/**
	 * Removes an item with a given name
	 * 
	 * @param name the name of the item to be removed
	 * @return the removed item if any, null otherwise
	 */
	Item removeItem(String name);
}
