package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.util.GenericEvent;

/**
 * sent from client to node when it first connects.
 * contains a list of CNP versions the client supports.
 */
public class ClientHelloEvent extends GenericEvent{

    /**
     * Each entry is a CNP version number, written as 2 bytes on the wire.
     */
    private short[] supportedVersions;

    /**
     * ctor with versions
     * @param supportedVersions array of supported Versions
     */
    public ClientHelloEvent(short[] supportedVersions)
    {
        this.supportedVersions = supportedVersions;
    }

    /**
     * returns the list of supported versions
     * @return supported versions
     */
    public short[] getSupportedVersions() {
        return supportedVersions;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // This prints the array's identity, not the version numbers.
        return "ClientHello: supportedVersions = [" + supportedVersions + "]";
    }

}
