package gov.rallaren.dsd.rsgc.ig.old.node.control;

/**
 * GlobalSendModule is responsible for sending messages
 * on the control layer.
 * 
 */
public class GlobalSendModule extends SendModule {

    /**
     * This default control bandwidth is lower than the SendModule default of 50000.
     */
    private static final double DEF_BW  = 10000.;

    private Info info_;
    private GlobalComm com_;

    /**
     * Creates a new GlobalSendModule.
     */
    GlobalSendModule(Info info) {
        this(info, DEF_BW);
    }

    /**
     * Creates a new GlobalSendModule with the given
     * bandwidth constraint.
     */
    GlobalSendModule(Info info, double bw) {
        super(bw);
        info_ = info;
    }

    /**
     * Set the communication channel for control info.
     */
    void setComm(GlobalComm com) {
        com_ = com;
    }

    protected int getNumMembers() {
        // The count of coordinators plus one is used to size the send interval.
        return info_.getNumCoord()+1;
    }

    /**
     * Sends a message of current information.
     */
    protected void send() {
        GlobalControlMsg msg = new GlobalControlMsg();
        msg.setAck(info_.getGroupAck());
        // Our own entries echo each coordinator's last send and receive times, so peers can
        // estimate round-trip distance.
        msg.setAllTimePairs(info_.getCoordTimePairs());
        int size = com_.send(msg);
        // Only sizes above zero are fed into the average packet size.
        if (size > 0) {
            updateSize(size);
        }
    }

}
