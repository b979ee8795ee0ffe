package gov.rallaren.dsd.rdmf;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.Query;

/**
 * This interface is used to define a handler that is invoked when new query results are available.
 */
public interface QRHandler {
	
	/**
	 * Invoked to receive a query result
	 *
	 * @param q the Query
	 * @param r the ItemDescription
	 */
	public void handleQueryResponse(Query q, ItemDescription r);

}
