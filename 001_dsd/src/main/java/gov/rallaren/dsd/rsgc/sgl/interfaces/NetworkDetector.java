/*
 * Record receiver that takes join, leave and view calls and is linked to a handshake.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.api.View;

public interface NetworkDetector extends RecordReceiver
{
	void setRecordLayer(RecordLayer recordLayer);
	void setHandshake(Handshake handshake);

	void join();
	void leave();
	void onView(View view);
}
