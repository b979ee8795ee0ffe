/*
 * A major.minor version pair, never changed after construction, whose equality compares both
 * numbers so versions can be matched or used as hash keys.
 */
package gov.rallaren.dsd.rsgc.sgl;

/**
 * An SGL protocol version: major and minor number.
 */
public class ProtocolVersion {

    private int major;
    private int minor;

    public ProtocolVersion(int major, int minor) {
    this.major = major;
    this.minor = minor;
    }

    public int getMajor() {
    return major;
    }

    public int getMinor() {
    return minor;
    }

    public boolean equals(Object obj) {
    return (obj instanceof ProtocolVersion) && ((ProtocolVersion)obj).major == major && ((ProtocolVersion)obj).minor == minor;
    }

    /**
     * Minor takes the low byte: version 2.0 hashes to 512.
     */
    public int hashCode() {
    return major * 256 + minor;
    }

    public String toString() {
    return major + "." + minor;
    }

}
