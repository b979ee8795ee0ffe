/*
 * Holds a membership type and a set of network identifiers, and converts them to and from one
 * buffer. The buffer has a type byte of 0 at offset 0, the membership type in 1-2, the entry count
 * in 3-4 and 20-byte identifiers from offset 5. ConJoin and ConLeave set the type to 1 and 2 after
 * calling the set constructor, which leaves it at 0 otherwise. toByteArray writes the layout that
 * the buffer constructor reads back.
 */
package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.NetIdentifier;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class used to represent a membership message to be passed
 * via the control connection.
 *
 * These messages have the following format:
 *         0                   1                   2                   3
 *         0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
 *         +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *         |0b00000000 | Join / Leave  |   Entry Count                 |
 *         +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *         |                     NetIdentifier                             |
 *         +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *         .                                                               .
 *         .                                                               .
 *         .                                                               .
 *         +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *         |                     NetIdentifier                             |
 *         +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 *
 */
public class ConMemb {
  private static final int CTYPE_OFF = 0;
  private static final int CTYPE_LEN = 1;
  
  private static final int TYPE_OFF = 1;
  private static final int TYPE_LEN = 2;
  private static final int NUM_OFF = 3;
  private static final int NUM_LEN = 2;
  private static final int ENTRY_OFF = 5;
  
  private static final byte CMEMB = 0;
  
  protected int type_;
  /**
   * After construction the set holds NetIdentifier entries, and toByteArray casts each entry to
   * that type.
   */
  protected Set memb_;
  
  
  public ConMemb(Set s) {
    // Copies the caller's set so later changes to it do not alter this message; entries that are
    // not NetIdentifier fail later in toByteArray.
    memb_ = new HashSet(s);
  }
  
  
  public ConMemb(byte[] buf) {
    // Byte 0 is skipped and not checked.
    type_ = Helper.byteArrayToUnsignedShort(buf, TYPE_OFF);
    int num = Helper.byteArrayToUnsignedShort(buf, NUM_OFF);
    int off = ENTRY_OFF;
    memb_ = new HashSet();
    NetIdentifier id = null;
    // Each entry is read 20 bytes after the previous one: with a count of 2, entries start at 5
    // and 25, and the buffer must hold at least 45 bytes.
    for (int i = 0; i < num; i++) {
      id = new NetIdentifier(buf, off);
      memb_.add(id);
      off += 20;
    }
  }
  
  
  public int getType() {
    return type_;
  }
  
  
  public Set getMemb() {
    return memb_;
  }
  
  
  public byte[] toByteArray() {
    // Three members give 5 + 3 × 20 = 65 bytes.
    byte[] ret = new byte [ENTRY_OFF +
      (memb_.size() * 20)];
    
    ret[CTYPE_OFF] = CMEMB;
    Helper.unsignedShortToByteArray(type_, ret, TYPE_OFF);
    Helper.unsignedShortToByteArray(memb_.size(), ret, NUM_OFF);
    NetIdentifier id = null;
    int off = ENTRY_OFF;
    Iterator it = memb_.iterator();
    // Entries are written in the set's iteration order, so their order in the buffer is not fixed.
    while (it.hasNext()) {
      id = (NetIdentifier)it.next();
      id.toByteArray(ret, off);
      off += 20;
    }
    return ret;
  }
  
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    Iterator it = memb_.iterator();
    while (it.hasNext()) {
      buf.append("\t").append(it.next()).append("\n");
    }
    return new String("ConMemb - type = " + type_ + "\n" + buf);
  }
  
}
