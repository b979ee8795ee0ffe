/*
 * Holds one group view for SGL: its member set and view id, plus the cipher suite, compression
 * method, master secret and per-process peer extensions agreed for it. A view is built whole by
 * one of two constructors and then only read through getters, since there are no setters.
 */
package gov.rallaren.dsd.rsgc.sgl;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class for views.
 */
public class SGLView implements View {
    /**
     * Shared read-only empty set given to each default-constructed view.
     */
    private static Set EMPTY_SET = Collections.unmodifiableSet(new TreeSet());

    /**
     * Placeholder view with no members and the null cipher suite, built by the no-argument
     * constructor.
     */
    public static SGLView DEFAULT_SGL_VIEW = new SGLView();

    private Set members;
    private ViewId viewId;
    private CipherSuite cipherSuite;
    private int compressionMethod;
    private byte[] masterSecret;
    /**
     * Read-only map from ProcessId to that process's Extension array.
     */
    private Map peerExtensions;

    public SGLView() {
	this.members = EMPTY_SET;
	this.viewId = ViewId.DEFAULT_VIEW_ID;
	this.cipherSuite = SGL.SGL_NULL_WITH_NULL_NULL;
	this.compressionMethod = 0;
	this.masterSecret = new byte[0];
	this.peerExtensions =
	    Collections.unmodifiableMap(new HashMap());
    }

    public SGLView(Set members, ViewId viewId,
		   CipherSuite cipherSuite, int compressionMethod,
		   byte[] masterSecret, Map peerExtensions) {
	// Every reference argument must be non-null, while compressionMethod may be any int; members
	// and peerExtensions are wrapped read-only, so code reading members() cannot modify the set.
	if (members == null || viewId == null ||
	    cipherSuite == null ||
	    masterSecret == null || peerExtensions == null) {
	    throw new IllegalArgumentException();
	}
	this.members = Collections.unmodifiableSet(members);
	this.viewId = viewId;
	this.cipherSuite = cipherSuite;
	this.compressionMethod = compressionMethod;
	this.masterSecret = masterSecret;
	this.peerExtensions = Collections.unmodifiableMap(peerExtensions);
    }

    public Set members() {
	return members;
    }

    public ViewId viewId() {
	return viewId;
    }

    /**
     * Get the cipher suite for the view.
     */
    public CipherSuite getCipherSuite() {
	return cipherSuite;
    }

    /**
     * Get the compression method for the view.
     */
    public int getCompressionMethod() {
	return compressionMethod;
    }

    /**
     * Get the master secret for the view.
     */
    public byte[] getMasterSecret() {
	return masterSecret;
    }

    /**
     * Get the peer extensions for the given pid in the view.
     */
    public Extension[] getPeerExtensions(ProcessId pid) {
	// Returns null when pid has no entry, and throws ClassCastException if the stored value is not
	// an Extension array.
	return (Extension[]) peerExtensions.get(pid);
    }    

    public String toString() {
	// The master secret is concatenated as an array, so this prints its type and hash code rather
	// than its bytes.
	return "SGLView: members = [" + members
	    + "] viewId = [" + viewId
	    + "] cipherSuite = [" + cipherSuite
	    + "] compressionMethod = [" + compressionMethod
	    + "] masterSecret = [" + masterSecret
	    + "] peerExtensions = [" + peerExtensions
	    + "]";
    }
}
