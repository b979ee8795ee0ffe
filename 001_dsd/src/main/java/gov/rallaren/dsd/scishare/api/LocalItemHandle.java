package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.util.Handle;

/**
 * Handle for one add, remove, update or query request on a LocalManager, carrying its item and
 * action kind.
 */
public interface LocalItemHandle extends Handle {
	
	/**
	 * Use this method to obtain the LocalItem (description)
	 * that is associated with this handle.
	 * 
	 * @return LocalItem - the representation of the item in flight.
	 */
	public LocalItem getLocalItem();
	
	/**
	 * Use this to determine what kind of interaction you are initiating 
	 * with this LocalManager handle.
	 * 
	 * @return LocalActionType - the type of request that this handle represents
	 */
	public LocalActionType getLocalActionType();
	
	/**
	 * Use this method to determine if this request has been processed.
	 * 
	 * @return boolean - true/false corresponding to the request's status
	 */
	public boolean isCompleted();
}
