package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.IP4PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The group header of the multicast messages: a received message must name the group it was
 * sent to, so that IGRM and PGv2 (maps keyed by PGID) find that group again.
 */
public class AppMsgTest extends TestCase
{
    public void testDecodedMessageFindsItsGroupAndSender() throws IOException
    {
        PGID pg = new IP4PGID("224.1.2.3");
        AppMsg msg = new AppMsg();
        msg.setSender(new IP4ProcID("127.0.0.2"));
        msg.setPG(pg);
        msg.setSeq(7);
        msg.setData("xyz".getBytes());
        // Exactly the header plus the three data bytes; toByteArray returns the number of bytes it
        // wrote.
        byte[] wire = new byte[BaseDataMsg.BDM_LEN + 3];
        assertEquals(wire.length, msg.toByteArray(wire, 0));

        AppMsg got = new AppMsg(wire);
        Map groups = new HashMap();
        groups.put(pg, "group");
        // The lookup works only if the decoded PGID equals, and hashes like, the one put in.
        assertEquals("group", groups.get(got.getPG()));
        assertEquals(new IP4ProcID("127.0.0.2"), got.getSender());
        assertEquals(6, got.getType());
        assertEquals(7, got.getSeq());
        assertEquals("xyz", new String(got.getData()));
        // The group goes on the wire as its four IPv4 address bytes.
        assertTrue(Arrays.equals(new byte[] {(byte) 224, 1, 2, 3}, got.getPG().toByteArray()));
    }

    public void testGroupMustBeMulticast()
    {
        try {
            new IP4PGID("127.0.0.1");
            fail("a unicast address was taken as a group");
        } catch (IOException expected) {
        }
    }
}
