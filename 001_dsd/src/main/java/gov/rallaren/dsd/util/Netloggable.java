/*
 * Declares a single accessor for a LogMessage describing the implementing object.
 */
package gov.rallaren.dsd.util;

import gov.rallaren.dsd.netlogger.LogMessage;

public interface Netloggable {
	
	public LogMessage getNetloggerMessage();

}
