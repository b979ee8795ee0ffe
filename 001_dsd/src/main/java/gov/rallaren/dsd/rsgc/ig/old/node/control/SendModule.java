/*
 * Paces control sends. The interval is the average packet size times the member count, divided by
 * the control bandwidth, floored at a minimum and then randomly scaled. updateSize keeps a running
 * average of packet sizes. delay sleeps for each interval and averages the intervals. The first
 * call halves the minimum and resets the size to 128.
 */
package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.BaseSendModule;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;

/**
 * <p>Title: SendModule is a basic send module for control
 * information.</p>
 * 
 */
public abstract class SendModule extends BaseSendModule 
    implements DataDist {

    // Constants
    static final double RTCP_MIN_TIME = 1.;
    protected static final double RTCP_SIZE_GAIN = 1./16.;
    private static final double DEF_BW  = 50000.;

    // Bandwidth constraints
    protected int avgPacketSize_;
    protected double avgTime_;
    protected final double controlBw_;
    protected boolean isInitial_;

    SendModule() {
        this(DEF_BW);
    }
	
    SendModule(double controlBw) {
        isInitial_ = true;
        controlBw_ = controlBw;
    }
	
    double controlPacketInterval(int members, boolean initial) {
        double minTime = RTCP_MIN_TIME;
        if (initial) {
            minTime /= 2;
            avgPacketSize_ = 128;
        }
    
        // With size 128, 4 members and bandwidth 10000, t = 512/10000 = 0.0512, which is below the
        // initial minimum of 0.5, so t becomes 0.5.
        double t = (avgPacketSize_ * members ) / controlBw_;

	if (t < minTime) {
	    t = minTime;	
	}
	
	// The factor falls in [0.5, 1.5), so members' sends drift apart.
	return t * (Math.random() + 0.5);
    }

    protected abstract int getNumMembers();

    public void updateSize(int packetSize) {
        // Moves the average a sixteenth of the way toward the new size. For example, 128 toward
        // 256 adds 8. The int cast truncates the step.
        avgPacketSize_ += 
            (int)((packetSize-avgPacketSize_)*RTCP_SIZE_GAIN);
    }

    protected int delay() {
        double sleepFor;
        long millis;

        // Wait randomly to avoid self-synchronization
        if (isInitial_) {
            sleepFor = controlPacketInterval(getNumMembers(), true);
            millis = Helper.millisFromSeconds(sleepFor);
            avgTime_ = sleepFor;
            isInitial_ = false;
        } else {
            sleepFor = controlPacketInterval(getNumMembers(), false);
            millis = Helper.millisFromSeconds(sleepFor);
	    avgTime_ += (sleepFor - avgTime_)*RTCP_SIZE_GAIN;
        }
    
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
        return 0;
    }

    protected void sendKA() {
    }

}
