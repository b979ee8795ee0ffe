package gov.rallaren.dsd.rsgc.sgl.crypto;

import java.math.BigInteger;
import java.security.PublicKey;

import javax.crypto.interfaces.DHKey;

/**
 * A group Diffie Hellman public key;
 * a regular Diffie Hellman public key, which, as a service,
 * provides access to its DH parameters.
 */
public interface GDHPublicKey extends DHKey, PublicKey {
    /**
     * y = g^x mod p.
     */
    BigInteger getY();
}
