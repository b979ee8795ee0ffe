/*
 * Base for handshake messages, carrying the sender's ProcessId; the id stays null until
 * setSenderId is called, as it does for the messages HSv2Protocol.readOne builds.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.hs;

import gov.rallaren.dsd.rsgc.api.ProcessId;

public abstract class HSMessage {

    private ProcessId senderId;

    public HSMessage() {
    }

    public HSMessage(ProcessId senderId) {
        this.senderId = senderId;
    }

    public void setSenderId(ProcessId senderId) {
        this.senderId = senderId;
    }

    public ProcessId getSenderId() {
        return senderId;
    }

    public String toString() {
        return "senderId = [" + senderId + "]";
    }
}
