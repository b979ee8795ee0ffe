/*
 * Starts searches. Each handle binds a user query to the observer that receives its results,
 * optionally with a HandleObserver, and the active handles can be listed.
 */
package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.ResumableActions;

public interface Search extends ResumableActions {
  
	public SearchHandle createHandle( UserQueryMsg userQuery, SearchResponseObserver searchObserver );
  
	public SearchHandle createHandle( UserQueryMsg userQuery, SearchResponseObserver searchObserver, HandleObserver handleObserver );
	
	public SearchHandle [] getCurrentSearchHandles();
}
