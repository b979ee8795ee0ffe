package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//////
//////  Join Msg.
//////
public class JoinMsg extends BaseDataMsg {

    // Offsets and Lengths

    // Number of procs
    protected static final int NPROC_OFF = 28;
    /**
     * Integer.SIZE / 8 is 4 bytes, so the fail count sits at 32.
     */
    protected static final int NPROC_LEN = Integer.SIZE / 8;
    // Number of failures
    protected static final int NFAIL_OFF = NPROC_OFF + NPROC_LEN;
    protected static final int NFAIL_LEN = Integer.SIZE / 8;
    // Procs and failures
    protected static final int PROC_OFF = 64;
    // Membership change sequence length
    protected static final int JCS_LEN = Integer.SIZE / 8;

    // The proc set
    private Set pSet_;
    // The fail set
    private Set fSet_;
    // The fail cut
    private Map fCut_;
    // The membership change sequence
    private int jcs_;

    // Constructors
    public JoinMsg() {
	super();
	// Set the type
	type_ = 10;
    }

    /**
     * Layout from PROC_OFF (64): pnum 4-byte proc ids, then fnum pairs of id and cut (8 bytes
     * each), then jcs. Example: 2 procs and 1 failure use 64..71, 72..79, and jcs at 80..83.
     */
    public JoinMsg(byte[] packData) {
	super(packData);
	// Set up procs and failures
	int pnum = Helper.byteArrayToInt(packData, NPROC_OFF);
	int fnum = Helper.byteArrayToInt(packData, NFAIL_OFF);
	int off = PROC_OFF;
	ProcID p;
	pSet_ = new HashSet(pnum);
	for (int i = 0; i < pnum; i++) {
	    pSet_.add(new IP4ProcID(packData, off));
	    off += 4;
	}
	fSet_ = new HashSet(fnum);
	fCut_ = new HashMap(fnum);
	// Each cut is kept as a one-element int array; fCut_ values are read as int[] with index 0.
	int[][] cut = new int[fnum][1];
	for (int i = 0; i < fnum; i++) {
	    p = new IP4ProcID(packData, off);
	    fSet_.add(p);
	    off += 4;
	    cut[i][0] = Helper.byteArrayToInt(packData, off);
	    fCut_.put(p, cut[i]);
	    off += 4;
	}
	// Set the jcs_, written after the procs and failures
	jcs_ = Helper.byteArrayToInt(packData, off);
    }

    // Proc Set Getters/Setters
    public Set getProcSet() {
	return pSet_;
    }

    public void setProcSet(Set s) {
	// The setters copy the passed collection; the getters return the live internal one.
	pSet_ = new HashSet(s);
    }

    // Fail Set Getters/Setters
    public Set getFailSet() {
	return fSet_;
    }

    public void setFailSet(Set s) {
	fSet_ = new HashSet(s);
    }

    // Fail Cut Getters/Setters
    public Map getFailCut() {
	return fCut_;
    }

    public void setFailCut(Map m) {
	fCut_ = new HashMap(m);
    }

    public int toByteArray(byte[]newData, int offset) {
	// Set the length
	len_ = 12 + pSet_.size() * 4 + fSet_.size() * 8;
	// Put the base array
	super.toByteArray(newData, offset);
	// Put the proc number and failure number
	Helper.intToByteArray(pSet_.size(), newData, NPROC_OFF + offset);
	Helper.intToByteArray(fSet_.size(), newData, NFAIL_OFF + offset);
	// Put the procs and failures
	int off = PROC_OFF + offset;
	ProcID procId;
	int[] fSeq;
	Iterator pIt = pSet_.iterator();
	while (pIt.hasNext()) {
	    procId = (ProcID)pIt.next();
	    procId.toByteArray(newData, off);
	    off += 4;
	}
	Iterator fIt = fSet_.iterator();
	while (fIt.hasNext()) {
	    procId = (ProcID)fIt.next();
	    procId.toByteArray(newData, off);
	    off += 4;
	    if (fCut_.containsKey(procId)) {
		fSeq = (int[])fCut_.get(procId);
		Helper.intToByteArray(fSeq[0], newData, off);
	    }
	    // The cut slot always advances 4 bytes, even without an fCut_ entry, so the layout matches
	    // the parser.
	    off += 4;
	}
	// Put the jcs
	Helper.intToByteArray(jcs_, newData, off);
	// Returns the absolute index just past jcs in newData, since off already includes offset.
	return off + Integer.SIZE / 8;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("\tProc Set:\n");
	ProcID procId;
	Iterator pIt = pSet_.iterator();
	while (pIt.hasNext()) {
	    buf.append("\t\t" + pIt.next() + "\n");
	}
	buf.append("\tFail Set:\n");
	Iterator fIt = fSet_.iterator();
	while (fIt.hasNext()) {
	    procId = (ProcID)fIt.next();
	    buf.append("\t\t(" + procId + ", " + ((int[])fCut_.get(procId))[0] + ")\n");
	}
	return "JoinMsg:\n" + super.toString() + buf;
    }

}
