package gov.rallaren.dsd.rsgc.sgl.interfaces;

/**
 * Interface of the alert layer.
 */
public interface Alert extends RecordReceiver
{
    /**
     * Alert records reach this layer through onRecord from the record layer.
     */
    void setRecordLayer(RecordLayer recordLayer);	
}
