package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Group Diffie Hellman key agreement over the flows of key shares.
 */
public class GDHKeyAgreement {
    /**
     * Life cycle: init moves UNINITIALIZED to INITIALIZED; computeFlow moves INITIALIZED to READY;
     * the merge, partition and secret methods need READY.
     */
    private static final int UNINITIALIZED = 0;
    private static final int INITIALIZED = 1;
    private static final int READY = 2;
    private int state = UNINITIALIZED;
    private GDHPrivateKey key;
    private GDHPublicKey pkey;

    public GDHKeyAgreement() {
    }

    /**
     * Get the public key.
     */
    public GDHPublicKey getPublicKey() {
	return pkey;
    }

    /**
     * Set the key pair; must be called before computing the first flow.
     */
    public void init(KeyPair pair) {
	initPair(pair);
	state = INITIALIZED;
    }

    private void initPair(KeyPair pair) {
	key = (GDHPrivateKey) pair.getPrivate();
	pkey = (GDHPublicKey) pair.getPublic();
    }

    /**
     * Returns newX / oldX mod (p - 1), so share^(oldX * result) equals share^newX. The current x
     * must be invertible mod p - 1, which the GDH key pair generator ensures.
     */
    private BigInteger createInverseKey(GDHPrivateKey newKey) {
	BigInteger order = key.getParams().getP().subtract(BigInteger.ONE);
	BigInteger inverse = key.getX().modInverse(order);
	return inverse.multiply(newKey.getX()).mod(order);
    }    

    /**
     * Compute a flow.
     */
    public BigInteger[] computeFlow(BigInteger[] in, boolean last) {
	if (state != INITIALIZED) {
	    throw new IllegalStateException("");
	}
	if (in.length == 0) {
	    throw new IllegalArgumentException("");
	}

	// The last element of in is passed on unchanged; every other element is raised to x. When last
	// is false, in[last]^x is appended. Example: 3 inputs give 4 outputs, or 3 when last is true.
	BigInteger[] out = new BigInteger[last ? in.length : in.length + 1];
	int memberIndex = in.length - 1;
	for (int i = 0; i < memberIndex; i++) {
	    out[i] = compute(in[i]);
	}
	out[memberIndex] = in[memberIndex];
	if (!last) {
	    // Only reads in, so computing from in[memberIndex] after copying it is fine.
	    out[in.length] = compute(in[memberIndex]);
	}

	// computeFlow is accepted only once, because the state never returns to INITIALIZED.
	state = READY;
	return out;
    }

    /**
     * Compute a merge flow, replacing this process's key pair with the
     * given one. The result has one more element than the input.
     */
    public BigInteger[] computeMergeFlow(KeyPair pair,
					 BigInteger[] in) {
	if (state != READY) {
	    throw new IllegalStateException();
	}
	if (in.length == 0) {
	    throw new IllegalArgumentException();
	}

	// adjust the exponents of the previous key shares
	BigInteger[] out = new BigInteger[in.length + 1];
	int memberIndex = in.length - 1;
	GDHPrivateKey newKey = (GDHPrivateKey) pair.getPrivate();
	for (int i = 0; i < memberIndex; i++) {
	    // Re-exponentiates each earlier share from the old x to the new x before the key pair is
	    // swapped, since createInverseKey reads the current key.
	    out[i] = compute(createInverseKey(newKey), in[i]);
	}
	out[memberIndex] = in[memberIndex];

	// get the new key share for this process
	initPair(pair);
	out[in.length] = compute(in[memberIndex]);

	return out;
    }

    public BigInteger[] computePartitionFlow(KeyPair pair,
					     BigInteger[] in,
					     boolean[] flags) {
	if (state != READY) {
	    throw new IllegalStateException("GDHKeyAgreement:computeFlow:must call computeFlow(in, last)");
	}
	if (in.length == 0) {
	    throw new IllegalArgumentException("GDHKeyAgreement:computeFlow:in.length == 0");
	}
	if (flags.length != in.length) {
	    throw new IllegalArgumentException("GDHKeyAgreement:computeFlow:in.length != flags.length: " + flags.length + "  " + in.length);
	}

	// k counts entries whose flag is false; only those are kept.
	int k = 0;
	for (int i = 0; i < in.length; i++) {
	    k += flags[i] ? 0 : 1;
	}
	if (k == 0) {
	    throw new IllegalStateException("GDHKeyAgreement:computeFlow:k == 0");
	}

	BigInteger[] out = new BigInteger[k];

	int j = 0;
	for (int i = 0; i < in.length; i++) {
	    if (!flags[i]) {
		out[j++] = in[i];
	    }
	}

	GDHPrivateKey newKey = (GDHPrivateKey) pair.getPrivate();
	for (int i = 0; i < k - 1; i++) {
	    // Reads out[i], the compacted kept entry, so each result matches its kept input even when
	    // earlier entries were flagged.
	    out[i] = compute(createInverseKey(newKey), out[i]);
	}

	// switch to the new key pair for this process
	initPair(pair);

	return out;
    }

    /**
     * Compute a secret from a token.
     */
    public byte[] generateSecret(BigInteger in) {
	if (state != READY) {
	    throw new IllegalStateException();
	}
	// toByteArray is two's complement, so a leading zero byte can appear and the length varies
	// with the value.
	return compute(in).toByteArray();
    }

    /**
     * Compute a secret key from a token.
     */
    public SecretKey generateSecret(BigInteger in, String algorithm)
    	    	throws NoSuchAlgorithmException {
	// Only the name "GDH" is accepted.
	if (!"GDH".equals(algorithm)) {
	    throw new NoSuchAlgorithmException();
	}
	return new SecretKeySpec(generateSecret(in), algorithm);
    }

    /**
     * Raise in to this process's private exponent modulo p.
     */
    private BigInteger compute(BigInteger in) {
	return in.modPow(key.getX(), key.getParams().getP());
    }    

    /**
     * Raise in to the exponent X modulo p.
     */
    public BigInteger compute(BigInteger X, BigInteger in) {
	return in.modPow(X, key.getParams().getP());
    }
}
