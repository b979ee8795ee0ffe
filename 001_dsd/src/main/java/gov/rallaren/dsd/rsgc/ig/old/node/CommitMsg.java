/*
 * Serializes and parses a commit message carrying a set of process ids and a set of failed process
 * ids. The two counts come right after the base header. From the fixed offset 64 follow the 4-byte
 * process ids, then the failed ids, then a trailing 4-byte word. The byte constructor reads
 * exactly the layout that toByteArray writes.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CommitMsg extends BaseDataMsg
{
  protected final static int NPROC_OFF = BaseDataMsg.BDM_LEN;
  protected final static int NPROC_LEN = 4;
  protected final static int NFAIL_OFF = NPROC_OFF + NPROC_LEN;
  protected final static int NFAIL_LEN = 4;
  protected final static int PROC_OFF = 64;

  protected final static int CCS_LEN = 4;

  private Set pSet_, fSet_;
  private int ccs_;

  public CommitMsg()
  {
    type_ = MsgType.COMMIT;
  }

  public CommitMsg(byte[] packData)
  {
    super(packData);

    int pnum = Helper.byteArrayToInt(packData, NPROC_OFF);
    int fnum = Helper.byteArrayToInt(packData, NFAIL_OFF);

    // Long arithmetic keeps huge counts from overflowing; for example, 2 procs and 1 failure need
    // at least 64+8+4 = 76 bytes, and the trailing word is not counted.
    if (pnum < 0 || fnum < 0 ||
        PROC_OFF + 4L * pnum + 4L * fnum > packData.length)
      throw new IllegalArgumentException("invalid process counts: " +
                                         pnum + ", " + fnum);

    int off = PROC_OFF;

    pSet_ = new HashSet(pnum);

    // each process id takes 4 bytes
    for (int i=0; i < pnum; i++) {
      pSet_.add(new IP4ProcID(packData, off));
      off += 4;
    }

    fSet_ = new HashSet(fnum);

    for (int i=0; i < fnum; i++) {
      fSet_.add(new IP4ProcID(packData, off));
      off += 4;
    }
    // The trailing word is read where toByteArray writes it, after the ids.
    ccs_ = Helper.byteArrayToInt(packData, off);
  }

  public Set getProcSet()
  {
    return pSet_;
  }

  /**
   * Stores a copy, so later changes to the caller's set do not reach this message.
   */
  public void setProcSet(Set s)
  {
    pSet_ = new HashSet(s);
  }

  public Set getFailSet()
  {
    return fSet_;
  }

  public void setFailSet(Set s)
  {
    fSet_ = new HashSet(s);
  }

  /**
   * Returns the index just past the trailing word: with 2 procs and 1 failure at offset 0, the ids
   * fill 64 to 75, the word goes at 76, and it returns 80.
   */
  public int toByteArray(byte[] newData, int offset)
  {
    //infer length
    len_ = NFAIL_LEN + NPROC_LEN + CCS_LEN +
      (pSet_.size() + fSet_.size()) * 4;

    // len_ is set first from both counts, the trailing word and 4 bytes per id, which gives 24 in
    // that case.
    super.toByteArray(newData, offset);

    Helper.intToByteArray(pSet_.size(), newData, NPROC_OFF + offset);
    Helper.intToByteArray(fSet_.size(), newData, NFAIL_OFF + offset);

    int off = PROC_OFF + offset;

    Iterator i = pSet_.iterator();
    while (i.hasNext()) {
      ((ProcID)i.next()).toByteArray(newData, off);
      off += 4;
    }

    i = fSet_.iterator();
    while (i.hasNext()) {
      ((ProcID)i.next()).toByteArray(newData, off);
      off += 4;
    }

    Helper.intToByteArray(ccs_, newData, off);
    off += CCS_LEN;

    return off;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("\tProc Set:\n");
    Iterator i = pSet_.iterator();
    while (i.hasNext())
      buf.append("\t\t" + i.next() + "\n");

    buf.append("\tFail Set:\n");
    i = fSet_.iterator();
    while (i.hasNext())
      buf.append("\t\t" + i.next() + "\n");

    return "CommitMsg:\n" + super.toString() + buf;
  }
}
