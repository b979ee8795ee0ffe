/*
 * Generates group Diffie-Hellman key pairs by letting the platform DH generator do the work and
 * then repacking its result. It must be initialized with a DHParameterSpec before generateKeyPair,
 * because that spec supplies p and g. Each private exponent is adjusted until it has an inverse
 * modulo p-1, which GDHKeyAgreement needs when it divides an old exponent out of a key share. The
 * keys are then wrapped as GDHPublicKey and GDHPrivateKey, which report the algorithm GDH.
 */
package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * GDHKeyPairGeneratorSpi
 */
public class GDHKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
    private KeyPairGenerator delegate;
    private DHParameterSpec params;

    public GDHKeyPairGeneratorSpi() throws NoSuchAlgorithmException {
	delegate = KeyPairGenerator.getInstance("DH");
    }

    /**
     * It is unsupported to just initialize GDH with an int.
     */
    public void initialize(int keysize, SecureRandom random) {
	throw new UnsupportedOperationException();
    }

    /**
     * Initialize GDH with DH's parameters.
     */
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
	    throws InvalidAlgorithmParameterException {
	delegate.initialize(params, random);
	this.params = (DHParameterSpec) params;
    }

    public KeyPair generateKeyPair() {    
	BigInteger y = null;
	// Any GeneralSecurityException from the KeyFactory lookup or from building the keys makes the
	// method return null instead of a pair.
	try {
	    KeyFactory fac = KeyFactory.getInstance("DH");
	    KeyPair pair = delegate.generateKeyPair();
	    BigInteger p = params.getP();
	    BigInteger o = p.subtract(BigInteger.ONE);
	    BigInteger x = ((DHPrivateKey) pair.getPrivate()).getX();
	    y = ((DHPublicKey) pair.getPublic()).getY();
	    // Steps x up by one until gcd(x, p-1) is 1; for example, with p = 23, x = 4 shares the
	    // factor 2 with 22, so x becomes 5, which is invertible.
	    while (true) {
		try {
		    x.modInverse(o);
		    // if there is no ArithmeticException, then x is okay
		    break;
		} catch (ArithmeticException ex) {
		    // try again
		    x = x.add(BigInteger.ONE).mod(params.getP());
		    // The generated y no longer matches the changed x, so it is cleared and recomputed
		    // below.
		    y = null;
		}
	    }
	    BigInteger g = params.getG();
	    DHPrivateKeySpec privateSpec = new DHPrivateKeySpec(x, p, g);
	    final DHPrivateKey privateKey = (DHPrivateKey)
		fac.generatePrivate(privateSpec);
	    if (y == null) {
		// Recomputes y = g^x mod p for the adjusted x.
		y = params.getG().modPow(x, p);
	    }
	    DHPublicKeySpec publicSpec = new DHPublicKeySpec(y, p, g);
	    final DHPublicKey publicKey = (DHPublicKey)
		fac.generatePublic(publicSpec);
	    
	    // Both wrappers report GDH as their algorithm and forward every other call to the DH keys
	    // built above; GDHKeyAgreement casts the pair's keys to these interfaces.
	    GDHPublicKey k1 = new GDHPublicKey() {
		    public String getAlgorithm() {
			return "GDH";
		    }
		    public byte[] getEncoded() {
			return publicKey.getEncoded();
		    }
		    public String getFormat() {
			return publicKey.getFormat();
		    }
		    public DHParameterSpec getParams() {
			return publicKey.getParams();
		    }
		    public BigInteger getY() {
			return publicKey.getY();
		    }		    			    			
		};

	    GDHPrivateKey k2 = new GDHPrivateKey() {
		    public String getAlgorithm() {
			return "GDH";
		    }
		    public byte[] getEncoded() {
			return privateKey.getEncoded();
		    }
		    public String getFormat() {
			return privateKey.getFormat();
		    }
		    public DHParameterSpec getParams() {
			return privateKey.getParams();
		    }
		    public BigInteger getX() {
			return privateKey.getX();
		    }
		};

	    return new KeyPair(k1, k2);	   
	} catch (GeneralSecurityException ex) {
	    // this shouldn't happen
	    return null;
	}
    }    
}
