package gov.rallaren.dsd.rsgc.ig.cnp;

/**
 * Constants of the Client Node Protocol (CNP) between an IG client and an IG node.
 */
public final class CNP {

    /** The CNP versions this client offers in its ClientHelloEvent. */
    public static final short[] SUPPORTED_VERSIONS = { 3 };

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private CNP() {
    }
}
