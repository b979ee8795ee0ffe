package gov.rallaren.dsd.util;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * It is a container class that collect all the parameters of a Response
 * retuned from a Handler.
 *
 */

public class Response {

    /**
     * A raw HashMap, so values of any type may be stored and null values are accepted.
     */
    private Map response = new HashMap();
    
    /**
     *
     * It reads from the response collection object value.
     *
     * @param responseName key used to get the value from the collection.
     * @return the response value for the request name.
     */
    public Object getResponse(String responseName) {
    	// Null names are rejected. An unknown name returns null, the same as a stored null value.
    	if (responseName != null) {
    		return response.get(responseName); 
		} else {
			throw new IllegalArgumentException("Response name is null");
		}
    }

    /**
     *
     * It puts the response name with the associated value into the collection 
     * object.
     *
     * @param responseName key of collection object.
     * @param responseValue the value object.
     */
    public void putResponse(String responseName, Object responseValue) {
    	// Putting an existing name overwrites its previous value.
    	if (responseName != null) {
    		response.put(responseName, responseValue); 
		} else {
			throw new IllegalArgumentException("Response name is null");
		}
    }

}
