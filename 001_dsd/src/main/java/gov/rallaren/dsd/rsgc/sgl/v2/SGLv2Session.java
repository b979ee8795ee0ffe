/*
 * Collects each peer's handshake state for one group session, keyed by ProcessId: hellos, finished
 * messages and extensions. The hello and flush phases count as done once their map holds as many
 * entries as there are members. After the hellos arrive, computeCipherSuite and
 * computeCompressionMethod fix the negotiated parameters. generateView then passes members, view
 * id, suite, compression, master secret and peer extensions to a new SGLView. Until
 * computeCipherSuite succeeds, the suite stays SGL_NULL_WITH_NULL_NULL, and the master secret
 * stays an empty array unless setMasterSecret is called.
 */
package gov.rallaren.dsd.rsgc.sgl.v2;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.sgl.CipherSuite;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.SGLView;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;
import gov.rallaren.dsd.rsgc.sgl.v2.hs.FinishedMessage;
import gov.rallaren.dsd.rsgc.sgl.v2.hs.HelloMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SGLv2Session {
    private CipherSuite cipherSuite = SGL.SGL_NULL_WITH_NULL_NULL;
    private int compressionMethod = 0;

    private byte[] preMasterSecret;
    private byte[] masterSecret = new byte[0];

    private Set members;
    private ViewId viewId;

    private Map peerExtensions;
    private Map hellos;
    private Map finished;

    public SGLv2Session() {
        this.peerExtensions = new HashMap();
        
        this.hellos = new HashMap();
        this.finished = new HashMap();

	this.members = new TreeSet();
        this.viewId = ViewId.DEFAULT_VIEW_ID;
    }

    public SGLv2Session(Set members, ViewId viewId) {
        this.peerExtensions = new HashMap();
        
        this.hellos = new HashMap();
        this.finished = new HashMap();

	// TreeSet keeps the members sorted, so the elements must be mutually comparable or
	// construction throws ClassCastException; because the set is copied, later changes to the
	// caller's set are not seen here.
	this.members = new TreeSet(members);
        this.viewId = viewId;
    }

    /**
     * Returns the internal set itself, so changes made through it alter the member count that both
     * phase checks compare against.
     */
    public Set members() {
	return this.members;
    }

    public ViewId viewId() {
	return this.viewId;
    }

    /**
     * Needs at least one stored hello; with none, toArray()[0] throws before any agreement check.
     * Agreement means every hello lists the same suite first: [X, Y] and [X] give X, while [X] and
     * [Y, X] throw. Since all first entries must match, it does not matter which hello the HashMap
     * yields first, and that hello is simply checked again in the loop.
     */
    public void computeCipherSuite() {
        CipherSuite result = null;

        // Every peer must list the same cipher suite first
        CipherSuite[] first = ((HelloMessage) hellos.values().toArray()[0]).getCipherSuites();
        if (first == null || first.length == 0 || first[0] == null) {
            throw new RuntimeException("Could not agree on a CipherSuite: computeCipherSuite Algo sucks anyway");
        }
        result = first[0];

        for (Iterator it = hellos.values().iterator(); it.hasNext(); ) {
            CipherSuite[] cipherSuites = ((HelloMessage) it.next()).getCipherSuites();
            if (cipherSuites == null || cipherSuites.length == 0 || !result.equals(cipherSuites[0])) {
                throw new RuntimeException("Could not agree on a CipherSuite: computeCipherSuite Algo sucks anyway");
            }
        }
        this.cipherSuite = result;
    }

    public void computeCompressionMethod() {
        this.compressionMethod = 0;
    }

    public void verifyPeers() {
    }

    public void setPeerExtensions(ProcessId pid, Extension[] peerExtensions) {
        this.peerExtensions.put(pid, peerExtensions);
    }

    public void setPreMasterSecret(byte[] preMasterSecret) {
        this.preMasterSecret = preMasterSecret;
    }

    public byte[] getPreMasterSecret() {
        return preMasterSecret;
    }

    public void setMasterSecret(byte[] masterSecret) {
        this.masterSecret = masterSecret;
    }

    public void setPeerHello(ProcessId pid, HelloMessage hello) {
        this.hellos.put(pid, hello);
    }

    public HelloMessage getPeerHello(ProcessId pid) {
        return (HelloMessage) this.hellos.get(pid);
    }

    /**
     * Compares counts only; a second hello stored under the same pid replaces the first and leaves
     * the count unchanged.
     */
    public boolean isHelloPhaseFinished() {
        return (hellos.size() == members.size());
    }

    public void setPeerFinished(ProcessId pid, FinishedMessage finished) {
        this.finished.put(pid, finished);
    }

    public FinishedMessage getPeerFinished(ProcessId pid) {
        return (FinishedMessage) this.finished.get(pid);
    }

    /**
     * Uses the same count rule as the hello phase, applied to finished messages.
     */
    public boolean isFlushFinished() {
        return (finished.size() == members.size());
    }

    public SGLView generateView() {
        return new SGLView(this.members, this.viewId, this.cipherSuite,
                this.compressionMethod, this.masterSecret, this.peerExtensions);
    }

}
