/*
 * Moves application data between the record layer and the engine wrapper in both directions.
 * Outgoing bytes are wrapped in an APPLICATION record stamped with this process's id. Incoming
 * records are split into sender id and data for the wrapper. setRecordLayer must be called before
 * send, and setWrapper before onRecord, or the null field throws NullPointerException.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.app;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.Record;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Application;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2ContentType;

public class Appv2
        implements Application {

    private ProcessId pid;
    private SGLEngineWrapper wrapper;
    private RecordLayer rl;

    public Appv2(ProcessId pid) {
        this.pid = pid;
    }

    /**
     * @param wrapper
     * @see gov.rallaren.dsd.rsgc.sgl.interfaces.Application#setWrapper(gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper)
     */
    public void setWrapper(SGLEngineWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * @param rl
     * @see gov.rallaren.dsd.rsgc.sgl.interfaces.Application#setRecordLayer(gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer)
     */
    public void setRecordLayer(RecordLayer rl) {
        this.rl = rl;
    }

    /**
     * @param data
     * @see gov.rallaren.dsd.rsgc.sgl.interfaces.Application#send(byte[])
     */
    public void send(byte[] data) {
        // The sender id is always this instance's pid, fixed once in the constructor.
        this.rl.sendRecord(new Record(SGLv2ContentType.APPLICATION, this.pid, data));
    }

    /**
     * @param record
     * @see gov.rallaren.dsd.rsgc.sgl.interfaces.RecordReceiver#onRecord(gov.rallaren.dsd.rsgc.sgl.Record)
     */
    public void onRecord(Record record) {
        // Only the sender and the data reach the wrapper; the record's content type goes no
        // further than this layer.
        this.wrapper.onData(record.getSenderId(), record.getData());
    }
}
