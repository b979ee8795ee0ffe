/*
 * Callbacks the engine's layers use to report block, unblock, views, received data and exceptions,
 * and to send bytes outward.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.SGLView;

public interface SGLEngineWrapper
{
	public void onBlock();
	public void onUnblock();
	public void onView(SGLView sglView);
	public void send(byte[] data);
	public void onData(ProcessId sender,byte[] data);
	public void onException(Exception ex);
}
