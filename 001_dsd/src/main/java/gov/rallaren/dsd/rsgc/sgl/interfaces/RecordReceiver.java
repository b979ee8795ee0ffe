/*
 * Callback through which a record layer hands a record to a receiver.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.sgl.Record;

public interface RecordReceiver
{
	void onRecord(Record record);
}
