/*
 * Bundles the security parameters tied to one SGLView: its cipher suite, master secret and a map
 * of randoms. The constructor stores each argument as given with no null checks, and the getters
 * return those same references.
 */
package gov.rallaren.dsd.rsgc.sgl;

import java.util.Map;

/**
 * Security parameters for a particular SGL view.
 */
public class SecurityParameters {
    private SGLView view;
    private CipherSuite cipherSuite;
    private byte[] masterSecret;
    private Map randoms;

    public SecurityParameters(SGLView view,
			      CipherSuite cipherSuite, byte[] masterSecret,
			      Map randoms) {
	this.view = view;
	this.cipherSuite = cipherSuite;
	this.masterSecret = masterSecret;
	this.randoms = randoms;
    }

    public SGLView getView() {
	return view;
    }

    public CipherSuite getCipherSuite() {
	return cipherSuite;
    }

    public byte[] getMasterSecret() {
	return masterSecret;
    }

    public Map getRandoms() {
	return randoms;
    }

    public String toString() {
	return "view = [" + view
	    + "] cipherSuite = [" + cipherSuite
	    + "] masterSecret = [" + masterSecret
	    + "] randoms = [" + randoms
	    + "]";
    }
}
