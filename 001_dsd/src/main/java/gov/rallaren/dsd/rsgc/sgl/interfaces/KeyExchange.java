/*
 * Key-exchange step that is started for an SGLv2Session and then fed messages together with their
 * sender.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2Session;

public interface KeyExchange 
{
	public void startKeyExchange(SGLv2Session session);	
	public void receiveKeyExchangeMessage(ProcessId from, byte[] data);
}
