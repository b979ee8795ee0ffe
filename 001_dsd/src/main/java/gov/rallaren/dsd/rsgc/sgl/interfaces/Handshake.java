package gov.rallaren.dsd.rsgc.sgl.interfaces;

import gov.rallaren.dsd.rsgc.api.View;

/**
 * Interface of the heart of SGL: the Handshake Protocol.
 * The Handshake protocol is responsible for creating/renewing the
 * secure session.
 */
public interface Handshake extends RecordReceiver
{
    void setWrapper(SGLEngineWrapper wrapper);

    void setRecordLayer(RecordLayer recordLayer);

    /**
     * Starts a handshake for the given group view.
     */
    void startHandshake(View view);

    /**
     * block and unBlock are driven by the engine's block and unblock calls.
     */
    void block();

    void unBlock();
   
}
