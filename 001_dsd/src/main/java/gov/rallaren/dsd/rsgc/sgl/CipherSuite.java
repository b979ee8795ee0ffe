package gov.rallaren.dsd.rsgc.sgl;

/**
 * CipherSuite represent an SGL CipherSuite.
 * <br>
 * @see SGL
 * @see SGLContext
 */
public class CipherSuite {

    String cipherSuite;
    int id;
    String keyExchange;
    String authentification;
    String cipherAlgorithm;
    String cipherType;
    int keySize;
    String digestAlgorithm;
    int digestSize;

    public CipherSuite(String cipherSuite, int id, String keyExchange, String authentification,
                String cipherAlgorithm, String cipherType, int keySize,
                String digestAlgorithm, int digestSize) {
    this.cipherSuite = cipherSuite;
    this.id = id;
    this.keyExchange = keyExchange;
    this.authentification = authentification;
    this.cipherAlgorithm = cipherAlgorithm;
    this.cipherType = cipherType;
    this.keySize = keySize;
    this.digestAlgorithm = digestAlgorithm;
    this.digestSize = digestSize;
    }

    /**
     * getAuthentification.
     *
     * @return String authentifiction algorithm name
     */
    public String getAuthentification() {
    return authentification;
    }

    /**
     * getCipherAlgorithm.
     *
     * @return String cipher algorithm name
     */
    public String getCipherAlgorithm() {
    return cipherAlgorithm;
    }

    /**
     * getCipherSuite.
     *
     * @return String cipher suite name
     */
    public String getCipherSuite() {
    return cipherSuite;
    }

    /**
     * getCipherType.
     *
     * @return String cipher type name
     */
    public String getCipherType() {
    return cipherType;
    }

    /**
     * getDigestAlgorithm.
     *
     * @return String cipher digest algorithm
     */
    public String getDigestAlgorithm() {
    return digestAlgorithm;
    }

    /**
     * getDigestSize.
     *
     * @return int digest size
     */
    public int getDigestSize() {
    return digestSize;
    }

    /**
     * getId.
     *
     * @return int cipher id
     */
    public int getId() {
    return id;
    }

    /**
     * getKeyExchange.
     *
     * @return String key exchange name
     */
    public String getKeyExchange() {
    return keyExchange;
    }

    /**
     * getKeySize.
     *
     * @return int cipher key size
     */
    public int getKeySize() {
    return keySize;
    }

    /**
     * equals.
     *
     * @param obj Object
     * @return boolean true if equals
     */
    public boolean equals(Object obj) {
    // Equality depends on the id alone, so two suites with different names but the same id are
    // equal.
    if(obj instanceof CipherSuite) {
        // hashCode is not overridden, so equal suites may still hash differently in hash-based
        // collections.
        if(((CipherSuite)obj).id == id) {
        return true;
        }
    }
    return false;
    }

    /**
     * toString.
     *
     * @return String
     */
    public String toString() {
    // Returns the suite name, which may be null if the constructor was given null.
    return cipherSuite;
    }

}
