/*
 * Group operations of an SGL engine: join, leave, views, blocking, sending data and feeding data
 * received from below.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;

public interface SGLEngine
{
	public void join();
	public void leave();
	public void onView(View view);
	public void block();
	public void unblock();
	public void send(byte[] data);
	public void onData(ProcessId sender, byte[] data);
}
