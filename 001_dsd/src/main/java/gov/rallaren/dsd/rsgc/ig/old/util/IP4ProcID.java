/*
 * Identifies a process by a 4-byte IPv4 address. The address comes from the local host, a resolved
 * name, another id or raw bytes, and toByteArray writes it back as those 4 bytes.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import java.io.IOException;
import java.net.InetAddress;

/**
 * This class assumes IPv4 addresses.
 */
public class IP4ProcID extends ProcID
{
    /** The length of the id. 4 bytes for the ip address. */
    public static final int LEN = Constants.IPV4_ADDR_SIZE;

    public IP4ProcID()
        throws IOException
    {
        InetAddress addr = InetAddress.getLocalHost();
        init(addr);
    }

    public IP4ProcID(String name)
        throws IOException
    {
        InetAddress addr = InetAddress.getByName(name);
        init(addr);
    }


    /**
     * Package-private; when multi is true, a resolved address that is not multicast is refused
     * with an IOException.
     */
    IP4ProcID(String name, boolean multi)
        throws IOException
    {
        InetAddress addr = InetAddress.getByName(name);
        if (multi && !addr.isMulticastAddress()) {
            throw new IOException("The specified address (" + name + ") is not a multicast address");
        }
        init(addr);
    }

    public IP4ProcID(IP4ProcID pid)
        throws IOException
    {

        if (pid.ip_.length != IP4ProcID.LEN) {
            throw new IOException("Do not support IPv6 yet");
        }
        ip_ = new byte[IP4ProcID.LEN];
        System.arraycopy(pid.ip_, 0, ip_, 0, IP4ProcID.LEN);
        hash_ = -1;
    }

    /**
     * Copies exactly LEN bytes starting at off; the source must hold at least off + 4 bytes, or
     * arraycopy throws.
     */
    public IP4ProcID(byte[] x, int off)
    {
        ip_ = new byte[IP4ProcID.LEN];
        System.arraycopy(x, off, ip_, 0, IP4ProcID.LEN);
        hash_ = -1;
    }

    /**
     * Shared by the host and name constructors; a 16-byte IPv6 result is rejected, so after init
     * ip_ holds 4 bytes.
     */
    private void init(InetAddress addr)
        throws IOException
    {
        ip_ = addr.getAddress();

        if (ip_.length != IP4ProcID.LEN) {
            throw new IOException("Do not support IPv6 yet");
        }

        hash_ = -1;
    }

    /**
     * Returns the 4 bytes written so callers can advance their offset.
     */
    public int toByteArray(byte[] x, int off)
    {
        System.arraycopy(ip_, 0, x, off, IP4ProcID.LEN);
        return IP4ProcID.LEN;
    }

}
