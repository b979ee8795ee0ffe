package gov.rallaren.dsd.rsgc.ig.control;

/**
 * This class contains all the control information kept for each process.
 */
public class ProcInfo {

	//The rtt start and recv
	private TimePair tp_;

	//The rtt delay estimate
	private long dist_;

	//The ack
	private long ack_;

	//The last update
	private long lastUpd_;

	ProcInfo() {
		// Starts with the {-1,-2} pair, which isValid rejects, until a real round trip is
		// recorded.
		tp_ = TimePair.getInvalidTimePair();
		dist_ = -1;
		ack_ = -1;
		lastUpd_ = System.currentTimeMillis();
	}

	//Clears the timestamp pair
	void exit() {
		// After exit the time pair is null, so callers of getTimePair must handle null.
		tp_ = null;
	}

	TimePair getTimePair() {
		return tp_;
	}

	void setTimePair(TimePair tp) {
		tp_ = tp;
	}
	
	long getDistance() {
		return dist_;
	}

	void setDistance(long d) {
		dist_ = d;
	}

	long getAck() {
		return ack_;
	}

	void setAck(long ack) {
		ack_ = ack;
	}

	long getLastUpdate() {
		return lastUpd_;
	}
	void updateTime() {
		lastUpd_ = System.currentTimeMillis();
	}

	public String toString() {
		return new String("\tTimestamp pair = {"+tp_+"}\n"+
						  "\tDistance = "+dist_+"\n"+
						  "\tAck = "+ack_+"\n"+
						  "\tLast updated: "+lastUpd_+"\n");
	}
}
