package gov.rallaren.dsd.rsgc.api;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * This class represents an identifier associated with a process group.
 * Note this is a subtype of NetworkId, perhaps supporting protocols
 * with multicast and with unicast channels.
 */
public class ProcessGroupId extends NetworkId {

    /**
     * Create null process group identifier
     */
    public ProcessGroupId() {
        // The null group id is "::" port 0, which is not multicast; only this constructor and the
        // socket-address one accept it.
        super();
    }

    /**
     * Create a process group identifier associated with multicast
     * address and port.
     * @param address Multicast address
     * @param port Port associated with address
     * @throws UnknownHostException
     */
    public ProcessGroupId(java.lang.String address, int port) throws UnknownHostException {
        super(address, port);
        if (!super.getAddress().isMulticastAddress())
            throw new IllegalArgumentException("Address should be a multicast address");
    }

    /**
     * Create a process group identifier associated with multicast
     * address and port.
     * @param address Multicast address
     * @param port Port associated with address
     */
    public ProcessGroupId(InetAddress address, int port) {
        super(address, port);
        if (!super.getAddress().isMulticastAddress())
            throw new IllegalArgumentException("Address should be a multicast address");
    }

    /**
     * Create a process group identifier associated with internet
     * socket address, or the null identifier (any-local address) as
     * read back from the wire.
     * @param isa Internet socket address
     */
    public ProcessGroupId(InetSocketAddress isa) {
        super(isa);
        // Apart from multicast, only the any-local address passes here; any unicast address still
        // throws.
        if (!super.getAddress().isMulticastAddress() && !super.getAddress().isAnyLocalAddress())
            throw new IllegalArgumentException("Address should be a multicast address");
    }

}
