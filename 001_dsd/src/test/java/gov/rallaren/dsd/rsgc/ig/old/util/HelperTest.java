/*
 * Checks the Helper conversions between unsigned values and big-endian bytes, and that values
 * outside their unsigned range are refused.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import junit.framework.TestCase;

/** The big-endian conversions that the IG wire formats rest on. */
public class HelperTest extends TestCase
{
    public void testUnsignedRoundTripsAreBigEndianAndUnsigned()
    {
        byte[] s = Helper.unsignedShortToByteArray(0xFF10);
        assertEquals((byte) 0xFF, s[0]);
        assertEquals((byte) 0x10, s[1]);
        // 0xFF10 must read back as 65296, not as the negative short its high bit would give.
        assertEquals(0xFF10, Helper.byteArrayToUnsignedShort(s, 0));

        byte[] i = Helper.unsignedIntToByteArray(0xFFFFFFFFL);
        assertEquals(4294967295L, Helper.byteArrayToUnsignedInt(i, 0));
    }

    public void testOutOfRangeIsRefused()
    {
        try {
            // 65536 is one past the largest 16-bit value.
            Helper.unsignedShortToByteArray(65536);
            fail("a value past 16 bits was accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Helper.unsignedIntToByteArray(-1L);
            fail("a negative value was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
