/*
 * Serializes and parses a join message holding process ids, failed process ids and a cut value per
 * failed id. The cuts are kept in a map as one-element int arrays, the form the ordering module
 * reads. The two counts come after the base header, and from the fixed offset 64 follow the 4-byte
 * process ids, then 8-byte pairs of failed id and cut, then a trailing 4-byte word. The byte
 * constructor reads exactly what toByteArray writes.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JoinMsg extends BaseDataMsg
{
  protected final static int NPROC_OFF = BaseDataMsg.BDM_LEN;
  protected final static int NPROC_LEN = 4;
  protected final static int NFAIL_OFF = NPROC_OFF + NPROC_LEN;
  protected final static int NFAIL_LEN = 4;
  protected final static int PROC_OFF = 64;

  protected final static int JCS_LEN = 4;

  private Set pSet_, fSet_;
  private Map fCut_;
  private int jcs_;

  public JoinMsg()
  {
    type_ = MsgType.JOIN;
  }

  public JoinMsg(byte[] packData)
  {
    super(packData);

    int pnum = Helper.byteArrayToInt(packData, NPROC_OFF);
    int fnum = Helper.byteArrayToInt(packData, NFAIL_OFF);

    // Failed entries take 8 bytes each, so 1 proc and 2 failures need at least 64+4+16 = 84 bytes;
    // long arithmetic avoids int overflow.
    if (pnum < 0 || fnum < 0 ||
        PROC_OFF + 4L * pnum + 8L * fnum > packData.length)
      throw new IllegalArgumentException("invalid process counts: " +
                                         pnum + ", " + fnum);

    int off = PROC_OFF;

    pSet_ = new HashSet(pnum);

    // each process id takes 4 bytes, each fail cut entry 4 more
    for (int i=0; i < pnum; i++) {
      pSet_.add(new IP4ProcID(packData, off));
      off += 4;
    }

    fSet_ = new HashSet(fnum);
    fCut_ = new HashMap(fnum);

    ProcID p;
    // One row per failed id, so every map value is a distinct int[1].
    int cut[][] = new int[fnum][1];

    for (int i=0; i < fnum; i++) {
      p = new IP4ProcID(packData, off);
      fSet_.add(p);

      off += 4;

      cut[i][0] = Helper.byteArrayToInt(packData, off);
      fCut_.put(p, cut[i]);

      off += 4;
    }
    // As in CommitMsg, the trailing word is read where it is written, after the ids.
    jcs_ = Helper.byteArrayToInt(packData, off);
  }

  public Set getProcSet()
  {
    return pSet_;
  }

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

  public Map getFailCut()
  {
    return fCut_;
  }

  /**
   * Shallow copy: the int[] values stay shared with the caller's map.
   */
  public void setFailCut(Map m)
  {
    fCut_ = new HashMap(m);
  }

  /**
   * With 1 proc and 2 failures at offset 0, the id goes at 64, the pairs at 68 to 83 and the
   * trailing word at 84, and it returns 88.
   */
  public int toByteArray(byte[] newData, int offset)
  {
    //infer length
    len_ = NFAIL_LEN + NPROC_LEN + JCS_LEN +
           pSet_.size() * 4 + fSet_.size() * 
           (4 + 4);

    // len_ is set first, for example 4+4+4+4+16 = 32 for that case.
    super.toByteArray(newData, offset);

    Helper.intToByteArray(pSet_.size(), newData, NPROC_OFF + offset);
    Helper.intToByteArray(fSet_.size(), newData, NFAIL_OFF + offset);

    int off = PROC_OFF + offset;

    Iterator i = pSet_.iterator();
    while (i.hasNext()) {
      ((ProcID)i.next()).toByteArray(newData, off);
      off += 4;
    }

    Object o;
    i = fSet_.iterator();
    while (i.hasNext()) {
      o = i.next();
      ((ProcID)o).toByteArray(newData, off);
      off += 4;

      // A failed id with no cut still advances 4 bytes, leaving that slot untouched so the
      // trailing word stays where the reader expects it.
      if (fCut_.containsKey(o))
        Helper.intToByteArray(((int[])fCut_.get(o))[0], newData, off); 

      off += 4;
    }

    Helper.intToByteArray(jcs_, newData, off);
    off += JCS_LEN;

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
    Object o;
    while (i.hasNext()) {
      o = i.next();
      // Needs a cut entry for every failed id.
      buf.append("\t\t(" + o + ", " +
                 ((int[])fCut_.get(o))[0] + ")\n");
    }

    return "JoinMsg:\n" + super.toString() + buf;
  }
}
