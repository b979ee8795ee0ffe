package gov.rallaren.dsd.rsgc.ig.old.util;

import java.io.IOException;

/**
 * A process group identifier made of an IPv4 multicast address.
 */
public class IP4PGID extends PGID
{
    /** The length of the id. 4 bytes for the multicast address. */
    public static final int LEN = IP4ProcID.LEN;

    /**
     * Throws IOException if name is not an IPv4 multicast address.
     */
    public IP4PGID(String name)
        throws IOException
    {
        group_ = new IP4ProcID(name, true);
        name_ = name;
    }

    /**
     * Copies 4 bytes from x at off. No lookup is done.
     */
    public IP4PGID(byte[] x, int off)
    {
        group_ = new IP4ProcID(x, off);
        // No name comes with the bytes, so the address text serves as the name.
        name_ = group_.toString();
    }
}
