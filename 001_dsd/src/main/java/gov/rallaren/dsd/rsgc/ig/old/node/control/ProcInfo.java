package gov.rallaren.dsd.rsgc.ig.old.node.control;

/**
 * <p>Description: <code>ProcInfo</code> maintains all the information
 * for a single process on the local node.</p>
 * 
 */
public final class ProcInfo {

    private TimePair tp_;
    private long dist_;
    private long ack_;
    private long lastUpd_;

    ProcInfo() {
        tp_ = TimePair.getInvalidTimePair();
        // -1 marks the distance and ack as unknown. Info treats an ack of -1 as absent.
        dist_ = -1;
        ack_ = -1; 
        lastUpd_ = System.currentTimeMillis();
    }

    /**
     * This is a signal for the class to get rid of all data.
     */
    void exit() {
        tp_ = null;
    }
    
    /**
     * Gets the timepair.
     */
    TimePair getTimePair() {
        return tp_;
    }
    
    /**
     * Sets the timepair.
     */
    void setTimePair(TimePair tp) {
        tp_ = tp;
    }
    
    /**
     * Gets the distance.
     */
    long getDistance() {
        return dist_;
    }
    
    /**
     * Sets the distance.
     */
    void setDistance(long d) {
        dist_ = d;
    }
    
    /**
     * Get the ack.
     */
    long getAck() {
        return ack_;
    }
    
    /**
     * Sets the ack.
     */
    void setAck(long ack) {
        ack_ = ack;
    }

    /**
     * Gets the last update time.
     */
    long getLastUpdate() {
        return lastUpd_;
    }
    
    /**
     * Updates the time.
     */
    void updateTime() {
        lastUpd_ = System.currentTimeMillis();
    }

    public String toString() {
        return new String("\tTimestamp pair = {" + tp_ + "}\n" +
                          "\tDistance = " + dist_ + "\n" +
                          "\tAck = " + ack_ + "\n" +
                          "\tLast updated: " + lastUpd_ + "\n");
    }
	
}
