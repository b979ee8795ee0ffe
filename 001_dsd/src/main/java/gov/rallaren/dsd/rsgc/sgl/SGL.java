package gov.rallaren.dsd.rsgc.sgl;

/**
 * The SGL protocol constants: its version and the cipher suites it knows.
 * @see CipherSuite
 * @see SGLContext
 */
public class SGL {

    public final static ProtocolVersion PROTOCOL_VERSION = new ProtocolVersion(2, 0);

    public final static CipherSuite SGL_NULL_WITH_NULL_NULL =
        new CipherSuite("SGL_NULL_WITH_NULL_NULL", 0, "NULL", "NULL", "NULL", "NULL", 0, "NULL", 0);

    /**
     * Group Diffie-Hellman key, peers named by RSA certificates, DES in CBC mode, HMAC-SHA1.
     */
    public final static CipherSuite SGL_GDH_RSA_WITH_DES_CBC_SHA =
        new CipherSuite("SGL_GDH_RSA_WITH_DES_CBC_SHA", 1, "GDH", "RSA", "DES", "CBC", 8, "SHA", 20);

    /**
     * The NULL suite is supported but not in the enabled list; its record state has no cipher, so
     * data would travel unchanged.
     */
    public final static CipherSuite[] SUPPORTED_CIPHERSUITES = {SGL_GDH_RSA_WITH_DES_CBC_SHA, SGL_NULL_WITH_NULL_NULL};

    public final static CipherSuite[] ENABLED_CIPHERSUITES = {SGL_GDH_RSA_WITH_DES_CBC_SHA};

}
