package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.util.Handle;

/**
 * Handle for one running search, giving its query, result observer and status.
 */
public interface SearchHandle extends Handle {
	
	/**
	 * This method delivers the class which delivers the search responses and is bound to
	 * this handle.
	 */
	
	public SearchResponseObserver getSearchResponseObserver();
	
	/**
	 * This method returns the user query which is bound to this handle.
	 */
	public UserQueryMsg getQuery();
	
	/**
	 * This method returns the search status associated with this handle.
	 */

	public SearchStatus getSearchStatus();
}
