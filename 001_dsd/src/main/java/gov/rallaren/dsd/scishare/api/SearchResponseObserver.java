/*
 * Receives search result descriptions together with the handle that produced them.
 */
package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;

public interface SearchResponseObserver {
	public void handleResponse( SearchHandle handle, ItemDescription itemDescription );
}
