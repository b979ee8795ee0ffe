package gov.rallaren.dsd.rsgc.ig.old.cnp;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <code>ConMemb</code> is an abstraction of an Inter-Group Connection Protocol
 * membership operation that can be serialized.
 */

public class ConMemb {

    private static final int CTYPE_OFF = 0;

    private static final int CTYPE_LEN = 1;

    /**
     * Layout is one type byte, a 2-byte operation type, a 2-byte count, then 20-byte addresses, so
     * entries start at byte 5.
     */
    private static final int TYPE_OFF  = CTYPE_OFF + CTYPE_LEN;

    private static final int TYPE_LEN  = 2;

    private static final int NUM_OFF   = TYPE_OFF + TYPE_LEN;

    private static final int NUM_LEN   = 2;

    private static final int ENTRY_OFF = NUM_OFF + NUM_LEN;

    private static final byte CMEMB = (byte) 0;

    protected int             type_;

    private final Set   memb_;

    /**
     * Constructor to construct a <code>ConMemb</code> from a <code>Set</code> of
     * process identifiers.
     * 
     * @param s
     *            the <code>Set</code> of <code>ProcID</code>.
     */

    ConMemb(Set s) {
        // Copied into a HashSet, so duplicate members collapse and the order of the caller's set
        // is lost.
        memb_ = new HashSet(s);
    }

    /**
     * Constructor to construct a <code>ConMemb</code> from an array of bytes.
     * 
     * @param buf
     *            the byte array from which the operation should be deserialized.
     */

    public ConMemb(final byte[] buf) {
        if (buf.length < ENTRY_OFF)
            throw new IllegalArgumentException(
                    "Membership buffer shorter than its header");
        type_ = Helper.byteArrayToUnsignedShort(buf, TYPE_OFF);
        int num = Helper.byteArrayToUnsignedShort(buf, NUM_OFF);
        // Rejects counts that would read past the buffer. Example: a 45-byte buffer leaves 40
        // bytes, which fits at most 2 entries.
        if (num > (buf.length - ENTRY_OFF) / 20)
            throw new IllegalArgumentException(
                    "Membership count exceeds buffer length");
        int off = ENTRY_OFF;
        // Entries that decode to the same address merge, so the set can end up smaller than num.
        memb_ = new HashSet();
        for (int i = 0; i < num; i++) {
            memb_.add(new ProcessId(CNPv3Protocol.getInetSocketAddress(ByteBuffer.wrap(buf,
                    off, 20))));
            off += 20;
        }
    }

    /**
     * Get the membership operation type.
     * <ul>
     * <li><code>JOIN</code> - membership join request
     * <li><code>LEAVE</code> - membership leave request
     * </ul>
     * 
     * @returns the membership operation type.
     */

    public int getType() {
        return type_;
    }

    /**
     * Get the membership set.
     * 
     * @returns the membership <code>Set</code> of <code>ProcID</code>.
     */

    public Set getMemb() {
        return memb_;
    }

    /**
     * Get a byte array representation of the <code>ConMemb</code>.
     * 
     * @returns the byte array.
     */

    public byte[] toByteArray() {
        // Example: 3 members give 5 + 60 = 65 bytes; the count must fit in an unsigned short.
        byte[] ret = new byte[ENTRY_OFF + memb_.size() * 20];
        ret[CTYPE_OFF] = CMEMB;
        Helper.unsignedShortToByteArray(type_, ret, TYPE_OFF);
        Helper.unsignedShortToByteArray(memb_.size(), ret, NUM_OFF);
        int off = ENTRY_OFF;
        // Entries are written in hash order, so the byte order can differ between runs for the
        // same set.
        Iterator it = memb_.iterator();
        while (it.hasNext()) {
            ProcessId proc = (ProcessId) it.next();
            CNPv3Protocol.putInetSocketAddress(ByteBuffer.wrap(ret, off,
                    20), proc.getInetSocketAddress());
            off += 20;
        }
        return ret;
    }

    /**
     * Get a <code>String</code> representation of the connection operation.
     * assist in debugging.
     * 
     * @returns the connection operation <code>String</code>.
     */

    public String toString() {
        StringBuffer buf = new StringBuffer();
        Iterator it = memb_.iterator();
        while (it.hasNext())
            buf.append("\t").append(it.next()).append("\n");
        return new String(new StringBuffer().append(
                "ConMemb - type = ").append(type_).append(
                "\n").append(buf).toString());
    }
}
