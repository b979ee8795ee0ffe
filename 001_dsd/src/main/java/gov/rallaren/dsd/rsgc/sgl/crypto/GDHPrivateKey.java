package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;

import javax.crypto.interfaces.DHKey;

/**
 * A group Diffie Hellman private key:
 * a regular Diffie Hellman private key, which, as a service,
 * provides access to its DH parameters.
 */
public interface GDHPrivateKey extends DHKey, PrivateKey {
    /**
     * The private exponent, used as the exponent for every key share.
     */
    BigInteger getX();
}
