package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.Record;

/**
 * Interface of the Record Layer.
 * The record layer fragments and reassembles the records, and
 * integrates the HMAC/MAC protection.
 */
public interface RecordLayer
{
    /**
     * Incoming records are dispatched to the receiver registered under the matching content type
     * key.
     */
    public void addRecordReceiver(Object key, RecordReceiver recordReceiver);
	public void setWrapper(SGLEngineWrapper wrapper);
    public void sendRecord(Record record);
    /**
     * Entry point for bytes received from the group, tagged with the sender.
     */
    public void onData(ProcessId sId, byte[] ciphertext);

}
