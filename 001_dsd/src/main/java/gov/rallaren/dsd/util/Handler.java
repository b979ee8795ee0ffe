package gov.rallaren.dsd.util;

/**
 * This is the base interface for handling a Request/Response pair.
 * The parameters are read from the request object and the result
 * is put in the response object.
*/
public interface Handler {

	/**
	 * The implementation has to read from request object and should execute
	 * a sort of task. After that, it has to put the result in the response
	 * object.
	 *
	 * @param request request object
	 * @param response response object
	 */
	public void handleRequest(Request request, Response response);
}
