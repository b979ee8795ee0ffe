package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.util.GenericEvent;

/**
 * sent from the node after receiving a client hello.
 * has the CNP version that the node selected.
 */
public class NodeHelloEvent extends GenericEvent {

    /**
     * CNPProtocol only accepts 3 here; any other value is rejected when read or written.
     */
    private short selectedVersion;

    /**
     * ctor
     * @param selectedVersion the selected version
     */
    public NodeHelloEvent(short selectedVersion)
    {
        this.selectedVersion = selectedVersion;
    }

    /**
     * return the selected protocol version
     * @return the selected version
     */
    public short getSelectedVersion() {
        return selectedVersion;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "NodeHello: selectedVersion = [" + selectedVersion + "]";
    }

}
