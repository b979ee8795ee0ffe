package gov.rallaren.dsd.util;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * It is a container class that collect all the parameters of a request
 * passed to a Handler.
 *
 */

public class Request {

    /**
     * A raw HashMap, so values of any type may be stored and null values are accepted.
     */
    private Map request = new HashMap();

    /**
     *
     * It reads from the request collection object value.
     *
     * @param requestName key used to get the value from the collection.
     * @return the request value for the request name.
     */
    public Object getRequest(String requestName) {
    	// Null names are rejected. An unknown name returns null, which cannot be told apart from a
    	// stored null value.
    	if (requestName != null) {
    		return request.get(requestName); 
		} else {
			throw new IllegalArgumentException("Request name is null");
		}
    }

    /**
     *
     * It puts the request name with the associated value into the collection 
     * object.
     *
     * @param requestName key of collection object.
     * @param requestValue the value object.
     */
    public void putRequest(String requestName, Object requestValue) {
    	// Putting an existing name replaces its previous value.
    	if (requestName != null) {
    		request.put(requestName, requestValue); 
		} else {
			throw new IllegalArgumentException("Request name is null");
		}
    }

}
