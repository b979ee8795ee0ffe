package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

/**
 * A handle that binds a request to its response.
 *
 */
public interface RequestHandle extends Handle {
	/**
	 * Request bound to this handle; may be null if it was constructed with null.
	 */
	public Request getRequest();
	public Response getResponse();
}
