/*
 * Paces a sender by sleeping between sends and adapts the allowed rate to acknowledgement
 * progress. A timer task samples the control's ack count each second, forms a weighted average of
 * the increments and passes it to updateRate. updateRate raises maxNum_ (doubling in slow start,
 * then by one) or halves it. delay() turns maxNum_ into a sleep, and returns -1 when the
 * randomised 300–500 ms keepalive deadline in time_ arrives.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;

import java.util.Timer;
import java.util.TimerTask;

public class AckFC implements FlowControl {
   
   private static final long DEF_SLEEP = 10;
   private static final int MAX_SLOW = 32;
   private static final int RAND_PARAM = 3;
   private static final double DRIFT = 0.05;
   private static final double EXP_INC = 2.0, EXP_DEC = 2.0;
   private static final long DEF_TASK = 1000;
   private static final long LOW_KA_TIME = 300,
			     HIGH_KA_TIME = 500;

   private String pg_;

   private long time_, cur_;
   private double lastRep_, numCalled_, numLast_, maxNum_;
   private boolean slowStart_;
   private int numRnd_;
   private long millis_, tmp_;
   private boolean lastka_, lastdec_;

   private FCInfoTask task_;

   public AckFC(Control con, Timer timer, String pg) {
      // Sets the first keepalive deadline; the numLast_ increment it makes is discarded by the
      // reset below.
      update();
      pg_ = pg;
      lastRep_ = 0;
      numLast_ = numCalled_ = 0;
      maxNum_ = 1;
      slowStart_ = true;
      numRnd_ = 0;
      millis_ = DEF_SLEEP;
      lastka_ = true;
      lastdec_ = false;
      task_ = new FCInfoTask(con, this);
      // First sample after one second, then every second.
      timer.schedule(task_, DEF_TASK, DEF_TASK);
   }

   public int delay() {
      // Right after a keepalive, the leftover millis_ is reused (DEF_SLEEP on the first call)
      // instead of being recomputed.
      if(lastka_) {
	 lastka_ = false;
      } else {
	 // The wait aims at 1/(maxNum_ + 1) seconds, e.g. half a second for maxNum_ = 1; a 500 ms
	 // result gives tmp_ = 25 and a random wait between 475 and 525.
	 millis_ = Helper.millisFromSeconds(1/(maxNum_ + 1));
	 tmp_ = (long)(millis_ * DRIFT);
	 millis_ = Helper.rand(millis_ - tmp_, millis_ + tmp_);
      }

      cur_ = System.currentTimeMillis();

      // If the keepalive deadline comes before this sleep would end, wait only until the deadline
      // and keep the unused remainder in millis_ for the next call. Then schedule a new deadline
      // and return -1.
      if(time_ < (cur_ + millis_)) {
	 if(time_ > cur_) {
	    try {
	       millis_ = millis_ - (time_ - cur_);
	       Thread.sleep(time_ - cur_);
	    } catch(InterruptedException ie) {}
	 }

	 update();
	 lastka_ = true;

	 return -1;
      } else {
	 try {
	    Thread.sleep(millis_);
	 } catch(InterruptedException ie) {}

	 ++numCalled_;
      }

      return 0;
   }

   void updateRate(double avg) {
      if(slowStart_) {
	 // In slow start, a non-falling average doubles maxNum_ once at least maxNum_ keepalives have
	 // occurred since the last report; a drop of more than 10% or maxNum_ above 32 ends slow
	 // start.
	 if(lastRep_ <= avg) {
	    lastRep_ = avg;

	    if(numLast_ >= maxNum_) {
	       maxNum_ = maxNum_ * EXP_INC;

	       InterGroup.writeNetLog("MAX_BUF", 
         			      "SIZE=" + maxNum_ + " PGv1=" + pg_);
	    }
	 } else if(lastRep_ > avg + (0.1 * avg)) {
	    slowStart_ = false;
	    lastRep_ = avg;
	 }

	 if(maxNum_ > MAX_SLOW) {
	    slowStart_ = false;
	 }

      } else {

	 // Zero progress halves maxNum_, and once it is at most 0.1 it snaps back to 1.
	 if(avg == 0) {
	    if(maxNum_ > 0.1) {
	       maxNum_ = maxNum_ / EXP_DEC;

	       InterGroup.writeNetLog("MAX_BUF", 
	    			   "SIZE=" + maxNum_ + " PGv1=" + pg_);

	    } else {
	       maxNum_ = 1;

	       InterGroup.writeNetLog("MAX_BUF", 
	      			   "SIZE=" + maxNum_ + " PGv1=" + pg_);
	    }
	    
	    lastRep_ = avg;

	 } else if(lastRep_ <= avg) {
	    lastRep_ = avg;

	    if(numLast_ >= maxNum_) {
	       maxNum_ = maxNum_ + 1;

	       InterGroup.writeNetLog("MAX_BUF",
	                              "SIZE=" + maxNum_ + " PGv1=" + pg_);
	    }

	 } else if(lastdec_ == false) {
	    // A drop of more than 10% halves maxNum_ only if it exceeds 1.1 × avg; lastdec_ then makes
	    // the next falling report skip any cut.
	    if(lastRep_ > avg + (0.1 * avg)) {

	       if(maxNum_ > avg + (0.1 * avg)) {
		  maxNum_ = maxNum_ / EXP_DEC;

		  InterGroup.writeNetLog("MAX_BUF",
		                         "SIZE=" + maxNum_ + " PGv1=" + pg_);

		  lastdec_ = true;
	       }

	       lastRep_ = avg;
	    }
	 } else {
	    lastdec_ = false;
	 }
      }

      numLast_ = 0;
      numCalled_ = 0;
   }

   public void update() {
      ++numLast_;
      time_ = System.currentTimeMillis() + Helper.rand(LOW_KA_TIME, 
					               HIGH_KA_TIME);
   }

   public void exit() {
      if(task_ != null) {
	 task_.exit();
	 task_ = null;
      }

      pg_ = null;
   }

   static class FCInfoTask extends TimerTask {

      private static final int NUM_ENTRIES = 9;

      private Control con;
      private AckFC fc;
      private double[] list;
      private double[] weights;
      private double wsum, tsum;
      private int ls;
      private long lastAck, tmpAck;
      private boolean init;

      public FCInfoTask(Control con, AckFC fc) {
	 this.con = con;
	 this.fc = fc;

	 list = new double[NUM_ENTRIES];
	 weights = new double[NUM_ENTRIES];

	 // weights rise 1..half+1, then stay flat
	 int half = NUM_ENTRIES / 2;
	 int i;
	 for(i = 0; i < half + 1; ++i) {
	    weights[i] = i + 1;
	 }

	 for(int idx = half + 1; idx < NUM_ENTRIES; ++idx) {
	    weights[idx] = half + 1;
	 }

	 // With nine entries the weights are 1,2,3,4,5,5,5,5,5, so wsum = 35.
	 wsum = 0;
	 for(int idx = 0; idx < NUM_ENTRIES; ++idx) {
	    wsum += weights[idx];
	 }

	 ls = 0;

	 init = true;
	 lastAck = con.getAck();
      }

      void exit() {
	 cancel();
	 con = null;
	 fc = null;
      }

      public void run() {
	 tmpAck = con.getAck();

	 list[ls++] = (double)(tmpAck - lastAck);
	 lastAck = tmpAck;

	 // Until nine samples exist, only the filled slots are summed and divided by their own
	 // weights. The newest sample gets weights[0] = 1, so with three samples the weights are 3, 2,
	 // 1, oldest first.
	 if(init) {
	    double tmpwsum = 0;
	    int wptr = ls - 1;
	    tsum = 0;

	    for(int i = 0; i < ls; ++i) {
	       tsum += list[i] * weights[wptr];
	       tmpwsum += weights[wptr--];
	    }

	    fc.updateRate(tsum / tmpwsum);

	    if(ls == NUM_ENTRIES) {
	       init = false;
	       ls = 0;
	    }

	 } else {

	    // Once the ring is full, ls marks the oldest slot, so walking from ls around the ring
	    // gives weights 1 to 5 rising from oldest to newest, divided by wsum.
	    tsum = 0;
	    int wptr = 0;

	    for(int i = ls; i < NUM_ENTRIES; ++i) {
	       tsum += list[i] * weights[wptr++];
	    }

	    for(int i = 0; i < ls; ++i) {
	       tsum += list[i] * weights[wptr++];
	    }

	    fc.updateRate(tsum / wsum);

	    if(ls == NUM_ENTRIES) {
	       ls = 0;
	    }
	 }
      }
   }
}
