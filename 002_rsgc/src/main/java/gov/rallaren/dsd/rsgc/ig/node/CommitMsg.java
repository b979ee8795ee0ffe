/*
 * Commit message carrying a set of process IDs, a set of failed process IDs and an int value ccs_.
 * On the wire, the header is followed by the two counts at offsets 28 and 32. The 4-byte IDs then
 * start at offset 64, procs before fails, followed by ccs_.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CommitMsg extends BaseDataMsg {
   
   protected static final int NPROC_OFF = BDM_LEN;
   protected static final int NPROC_LEN = 4;

   protected static final int NFAIL_OFF = NPROC_OFF + NPROC_LEN;
   protected static final int NFAIL_LEN = 4;

   protected static final int PROC_OFF = 64;

   protected static final int CCS_LEN = 4;

   private Set pSet_;
   private Set fSet_;
   private int ccs_;

   public CommitMsg() {
      super();
      type_ = 11;
   }

   public CommitMsg(byte[] packData) {
      super(packData);

      int pnum = Helper.byteArrayToInt(packData, NPROC_OFF);
      int fnum = Helper.byteArrayToInt(packData, NFAIL_OFF);
      int off = PROC_OFF;

      // The counts are read from the buffer and decide how many 4-byte IDs each loop consumes.
      pSet_ = new HashSet(pnum);

      for(int i = 0; i < pnum; ++i) {
	 pSet_.add(new IP4ProcID(packData, off));
	 
	 off += 4;
      }

      fSet_ = new HashSet(fnum);

      for(int i = 0; i < fnum; ++i) {
	 fSet_.add(new IP4ProcID(packData, off));

	 off += 4;
      }

      ccs_ = Helper.byteArrayToInt(packData, off);
   }

   public Set getProcSet() {
      return pSet_;
   }

   /**
    * Copies the given set, so later changes made by the caller are not seen.
    */
   public void setProcSet(Set s) {
      pSet_ = new HashSet(s);
   }

   public Set getFailSet() {
      return fSet_;
   }

   public void setFailSet(Set s) {
      fSet_ = new HashSet(s);
   }

   public int toByteArray(byte[] newData, int offset) {
      // Payload size is ccs_, the two counts and 4 bytes per ID; 3 procs and 1 fail give 4 + 8 +
      // 16 = 28.
      len_ = CCS_LEN + 8 + (pSet_.size() * 4) + (fSet_.size() * 4);

      super.toByteArray(newData, offset);
      Helper.intToByteArray(pSet_.size(), newData, NPROC_OFF + offset);
      Helper.intToByteArray(fSet_.size(), newData, NFAIL_OFF + offset);
      
      // Both sets must be set before this call; HashSet iteration order decides the ID order on
      // the wire.
      int off = PROC_OFF + offset;

      Iterator procIt = pSet_.iterator();

      while(procIt.hasNext()) {
	 ((ProcID)procIt.next()).toByteArray(newData, off);
	 off += 4;
      }

      Iterator failIt = fSet_.iterator();

      while(failIt.hasNext()) {
	 ((ProcID)failIt.next()).toByteArray(newData, off);
	 off += 4;
      }

      Helper.intToByteArray(ccs_, newData, off);

      off += CCS_LEN;

      // Returns the absolute end position, including offset: with 3 procs and 1 fail at offset 0
      // that is 64 + 16 + 4 = 84.
      return off;
   }

   public String toString() {
      StringBuffer buf = new StringBuffer();

      buf.append("\tProc Set:\n");
      Iterator procIt = pSet_.iterator();

      while(procIt.hasNext()) {
	 buf.append("\t\t" + procIt.next() + "\n");
      }

      buf.append("\tFail Set:\n");
      Iterator failIt = fSet_.iterator();

      while(failIt.hasNext()) {
	 buf.append("\t\t" + failIt.next() + "\n");
      }

      return "CommitMsg:\n" + super.toString() + buf;
   }
}
