/*
 * Application-data record receiver that is wired to a wrapper and a record layer.
 */
package gov.rallaren.dsd.rsgc.sgl.interfaces;

public interface Application extends RecordReceiver
{
    void setWrapper(SGLEngineWrapper wrapper);
    void setRecordLayer(RecordLayer recordLayer);
    void send(byte[] data);
}
