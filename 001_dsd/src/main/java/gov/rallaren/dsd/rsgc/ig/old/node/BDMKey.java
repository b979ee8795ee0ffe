/*
 * Key identifying a data message by group, sender and sequence number, with a timestamp used only
 * for ordering.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

public class BDMKey implements Comparable {
   private PGID pg_;
   private ProcID sender_;
   private int seq_;
   private long time_;

   BDMKey(PGID pg, ProcID sender, int seq, long time) {
      pg_ = pg;
      sender_ = sender;
      seq_ = seq;
      time_ = time;
   }

   public static BDMKey createKey(PGID pg, ProcID sender, int seq, 
			          long time) {
      return new BDMKey(pg, sender, seq, time);
   }

   /**
    * Key with only a timestamp, usable as a bound when comparing keys by time; equals() on it
    * returns false because the null sender throws inside the try.
    */
   public static BDMKey createFake(long time) {
      return new BDMKey(null, null, 0, time);
   }

   public ProcID getSender() {
      return sender_;
   }

   public PGID getPG() {
      return pg_;
   }

   public int getSeq() {
      return seq_;
   }

   public long getTimestamp() {
      return time_;
   }

   public boolean equals(Object obj) {
      try {
	 BDMKey k = (BDMKey)obj;

	 if((seq_ != k.seq_) || !(sender_.equals(k.sender_)) ||
	    !(pg_.equals(k.pg_)))
	 {
	    return false;
	 }

	 return true;
      } catch(Exception e) {
	 return false;
      }
   }

   /**
    * Orders by timestamp alone, so two keys can compare as 0 yet be unequal; input that is not a
    * BDMKey becomes an IllegalArgumentException.
    */
   public int compareTo(Object obj) {
      try {
	 BDMKey k = (BDMKey)obj;

	 if(time_ < k.time_) {
	    return -1;
	 } else if(time_ > k.time_) {
	    return 1;
	 }
      } catch(Exception e) {
	 throw new IllegalArgumentException("Object is not comparable");
      }

      return 0;
   }

   /**
    * Uses the sequence number alone, which stays consistent with equals().
    */
   public int hashCode() {
      return seq_;
   }

   /**
    * Needs non-null fields; on a fake key this throws NullPointerException.
    */
   public boolean matches(PGID pg, ProcID sender) {
      if(sender_.equals(sender) && pg_.equals(pg)) {
	 return true;
      }

      return false;
   }

   public String toString() {
      return pg_ + ":" + sender_ + ":" + seq_;
   }
}
