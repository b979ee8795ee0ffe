/*
 * Wraps an InetSocketAddress as a network identifier, with equality and hashing taken directly
 * from that address. compareTo gives a total order: larger hash codes sort first, and equal hash
 * codes fall back to the address and port. The ProcessId and ProcessGroupId subclasses share this
 * behavior.
 */
package gov.rallaren.dsd.rsgc.api;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * This is the base class used by all identifiers specific to the RSGC
 * protocol stack.  This class provides a common comparator for other
 * classes.
 */
public class NetworkId implements Id {

    private InetSocketAddress isa;

    /**
     * The no-argument form is the null identifier: the IPv6 any-local address "::" with port 0.
     */
    public NetworkId() {
        try {
            isa = new InetSocketAddress(
                  InetAddress.getByName("::"), 0);
        } catch (UnknownHostException ex) {
            //EMPTY
        }
    }

    public NetworkId(String address, int port) throws UnknownHostException {
        isa = new InetSocketAddress(InetAddress.getByName(address), port);
    }

    public NetworkId(InetAddress address, int port) {
        isa = new InetSocketAddress(address, port);
    }

    public NetworkId(InetSocketAddress isa) {
        this.isa = isa;
    }

    public boolean equals(java.lang.Object obj) {
        if (obj != null && obj instanceof NetworkId && ((NetworkId) obj).isa.equals(isa))
            return true;
        return false;
    }

    /**
     * Orders in descending direction. If this hash is 10 and the other's is 7, the result is -1,
     * so this id sorts first.
     */
    public int compareTo(java.lang.Object obj) {
        if (obj == null)
            throw new NullPointerException();
        if (!(obj instanceof NetworkId))
            throw new ClassCastException();
        if (obj.hashCode() == hashCode()) {
            if (equals(obj))
                return 0;
            // unequal ids of equal hash: by address, then port, alike in every process
            NetworkId other = (NetworkId) obj;
            int c = other.getAddress().getHostAddress().compareTo(getAddress().getHostAddress());
            // Both tie-breaks are reversed in the same way: for the same host, the id with the
            // higher port sorts first.
            return c != 0 ? c : other.getPort() < getPort() ? -1 : 1;
        }
        if (obj.hashCode() < hashCode())
            return -1;
        else
            return 1;
    }

    public int hashCode() {
        return isa.hashCode();
    }

    public InetSocketAddress getInetSocketAddress() {
        return isa;
    }

    public InetAddress getAddress() {
        return isa.getAddress();
    }

    public int getPort() {
        return isa.getPort();
    }

    public String toString() {
        return isa.toString();
    }

}
