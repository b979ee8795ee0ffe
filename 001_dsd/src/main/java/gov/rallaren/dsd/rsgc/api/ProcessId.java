package gov.rallaren.dsd.rsgc.api;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * This class represents an identifier associated with a process.
 * Note that this is a sub-type of NetworkId, which environments
 * supporting multicast can have two types of addresses, one
 * associated with a multicast group and one associated with
 * unicasting to a specific peer.
 */
public class ProcessId extends NetworkId {

    /**
     * Create null process identifier
     */
    public ProcessId() {
    }

    /**
     * Create a process identifier associated with address and port
     * @param address Address of process
     * @param port Port associated with address
     * @throws java.net.UnknownHostException
     */
    public ProcessId(String address, int port) throws UnknownHostException {
        // The address is resolved before the check, so an unknown host throws UnknownHostException
        // first.
        super(address, port);
        // Multicast addresses identify groups, not processes. Any unicast or any-local address is
        // accepted.
        if (super.getAddress().isMulticastAddress())
            throw new IllegalArgumentException("Address should not be a multicast address");
    }

    /**
     * Create a process identifier associated with address and port
     * @param address Address of process
     * @param port Port associated with address
     */
    public ProcessId(InetAddress address, int port) {
        super(address, port);
        if (super.getAddress().isMulticastAddress())
            throw new IllegalArgumentException("Address should not be a multicast address");
    }

    /**
     * Create a process identifier associated with internet socket
     * address.
     * @param isa Internet socket address
     */
    public ProcessId(InetSocketAddress isa) {
        super(isa);
        // Unlike ProcessGroupId, this constructor needs no any-local exception, because "::" is
        // not multicast and always passes.
        if (super.getAddress().isMulticastAddress())
            throw new IllegalArgumentException("Address should not be a multicast address");
    }

}
