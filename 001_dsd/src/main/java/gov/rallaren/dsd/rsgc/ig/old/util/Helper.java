/*
 * Static helpers for the message code: big-endian conversion between byte arrays and signed or
 * unsigned integers, text forms of IPv4 and IPv6 addresses, random values in a range, logging that
 * can end the JVM, and simple set operations. The readers mask each byte before combining, and the
 * writers use unsigned right shifts and keep the low 8 bits. The shared logger is the only state.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Helper
{

    /**
     * Logger shared by print, debug, error and exit.
     */
    private static final Log log = LogFactory.getLog(Helper.class);

    private static final int INT16SZ = 2;


    //conversion functions

    //Java doesn't manage unsigned 16 bit types explicitly. 
    //To help support network comm, support converting between network order 
    //(big-endian) byte arrays and Java. 
    //Note: the & 0xff masks undo the sign extension of java bytes.
    public static int byteArrayToUnsignedShort(byte[] x, int off)
    {
        // Example: bytes 0x12, 0xFF give 0x1200 | 0x00FF = 4863, so the result always lies in [0,
        // 65535].
        int i = 0;
        i |= x[off] << 8 & 0xFF00;
        i |= x[off + 1] & 0x00FF;

        return i;
    }

    /**
     * Allocates a new 2-byte array; the range check happens in the three-argument form.
     */
    public static byte[] unsignedShortToByteArray(int i)
        throws IllegalArgumentException
    {
        byte[] tmp = new byte[INT16SZ];
        unsignedShortToByteArray(i, tmp, 0);
        return tmp;
    }

    public static void unsignedShortToByteArray(int i, byte[] x, int off)
        throws IllegalArgumentException
    {
        // Rejects values outside [0, 65535] before writing, so the array is untouched on failure.
        if (i < 0 || i > Constants.USHORT_SIZE) {
            throw new IllegalArgumentException(
                "The argument must be in the range [0, " + Constants.USHORT_SIZE + "]");
        }

        x[off] = (byte) ((i >>> 8) & 0xFF);
        x[off + 1] = (byte) ((i >>> 0) & 0xFF);
    }

    /**
     * Builds the 32 bits in an int, then widens with a 0xFFFFFFFF mask so a top bit of 1 stays
     * positive: FF FF FF FF gives 4294967295, not -1.
     */
    public static long byteArrayToUnsignedInt(byte[] x, int off)
    {
        int i = 0;
        i |= x[off] << 24 & 0xFF000000;
        i |= x[off + 1] << 16 & 0x00FF0000;
        i |= x[off + 2] << 8 & 0x0000FF00;
        i |= x[off + 3] & 0x000000FF;
        long ui = 0;
        ui += i & 0xFFFFFFFFL;
        return ui;
    }

    public static byte[] unsignedIntToByteArray(long ui)
    {
        byte[] tmp = new byte[Constants.INT_BYTES];
        unsignedIntToByteArray(ui, tmp, 0);
        return tmp;
    }

    public static void unsignedIntToByteArray(long ui, byte[] x, int off)
    {
        // Accepts [0, 4294967295]; for example 4294967295 is written as four 0xFF bytes.
        if (ui < 0 || ui > Constants.UINT_SIZE) {
            throw new IllegalArgumentException(
                "The argument must be in the range [0, " + Constants.UINT_SIZE + "]");
        }

        x[off] = (byte) (ui >>> 24 & 0xFF);
        x[off + 1] = (byte) (ui >>> 16 & 0xFF);
        x[off + 2] = (byte) (ui >>> 8 & 0xFF);
        x[off + 3] = (byte) (ui >>> 0 & 0xFF);
    }

    /**
     * Same layout as byteArrayToUnsignedInt but keeps the sign: FF FF FF FF gives -1.
     */
    public static int byteArrayToInt(byte[] x, int off)
    {
        int i = 0;
        i |= x[off] << 24 & 0xFF000000;
        i |= x[off + 1] << 16 & 0x00FF0000;
        i |= x[off + 2] << 8 & 0x0000FF00;
        i |= x[off + 3] & 0x000000FF;

        return i;
    }

    /**
     * No range check is needed, since every int fits in 4 bytes.
     */
    public static byte[] intToByteArray(int i)
    {
        byte[] tmp = new byte[Constants.INT_BYTES];

        tmp[0] = (byte) ((i >>> 24) & 0xFF);
        tmp[1] = (byte) ((i >>> 16) & 0xFF);
        tmp[2] = (byte) ((i >>> 8) & 0xFF);
        tmp[3] = (byte) ((i >>> 0) & 0xFF);

        return tmp;
    }

    public static void intToByteArray(int i, byte[] x, int off)
    {
        x[off] = (byte) ((i >>> 24) & 0xFF);
        x[off + 1] = (byte) ((i >>> 16) & 0xFF);
        x[off + 2] = (byte) ((i >>> 8) & 0xFF);
        x[off + 3] = (byte) ((i >>> 0) & 0xFF);
    }

    /**
     * Returns the same bits as byteArrayToLong, so values of 2^63 and above come back negative.
     */
    public static long byteArrayToUnsignedLong(byte[] x, int off)
    {
        return byteArrayToLong(x, off);
    }

    public static long byteArrayToLong(byte[] x, int off)
    {
        // Reads the high word, then the low word. Masking i0 keeps its sign from subtracting: high
        // 1 and low 0xFFFFFFFF give 4294967296 + 4294967295 = 8589934591.
        int i1 = byteArrayToInt(x, off);
        int i0 = byteArrayToInt(x, off + 4);
        return (((long) i1) << 32) + (i0 & 0xFFFFFFFFL);
    }

    public static void unsignedLongToByteArray(long ul, byte[] x, int off)
    {
        // The limit is a double near 2^64, above every long, so only negative values are rejected
        // here.
        if (ul < 0 || ul > Constants.ULONG_SIZE) {
            throw new IllegalArgumentException(
                "The argument must be in the range [0, " + Constants.ULONG_SIZE + "]");
        }

        longToByteArray(ul, x, off);
    }

    public static byte[] longToByteArray(long l)
    {
        byte[] tmp = new byte[Constants.LONG_BYTES];

        // Each byte takes the next 8 bits from the top, in the same order as the offset form
        // below.
        tmp[0] = (byte) (((int) (l >>> 56)) & 0xFF);
        tmp[1] = (byte) (((int) (l >>> 48)) & 0xFF);
        tmp[2] = (byte) (((int) (l >>> 40)) & 0xFF);
        tmp[3] = (byte) (((int) (l >>> 32)) & 0xFF);

        tmp[4] = (byte) (((int) (l >>> 24)) & 0xFF);
        tmp[5] = (byte) (((int) (l >>> 16)) & 0xFF);
        tmp[6] = (byte) (((int) (l >>> 8)) & 0xFF);
        tmp[7] = (byte) (((int) (l >>> 0)) & 0xFF);

        return tmp;
    }

    public static void longToByteArray(long l, byte[] x, int off)
    {
        x[off] = (byte) (((int) (l >>> 56)) & 0xFF);
        x[off + 1] = (byte) (((int) (l >>> 48)) & 0xFF);
        x[off + 2] = (byte) (((int) (l >>> 40)) & 0xFF);
        x[off + 3] = (byte) (((int) (l >>> 32)) & 0xFF);

        x[off + 4] = (byte) (((int) (l >>> 24)) & 0xFF);
        x[off + 5] = (byte) (((int) (l >>> 16)) & 0xFF);
        x[off + 6] = (byte) (((int) (l >>> 8)) & 0xFF);
        x[off + 7] = (byte) (((int) (l >>> 0)) & 0xFF);
    }


    //Address conversion

    /**
     Format depends on the length of the data:

     ipv4:
     --------------------------------------------------------------
     |        0        0        1        2        3       ...      |
     |  0 1 2 3 4 5 6 7  8 9 0 1 2 3 4 5  6 ...31       ...      |
     ---------------------------------------------------------------
     |            ipv4 address (1 byte per octet)                   |
     -------------------------------------------------------------- 

     ipv6:

     eight colon separated hex groups of two bytes each.

     Note:
     Rather than the traditional use of ::, 0's are
     represented by literal zeros.

     Any other length gives an empty string.
    */
    public static String addressByteArrayToString(byte[] x, int off, int len)
    {
        // Each byte is masked to 0..255 before printing, so a byte 0xC0 prints as 192, not -64.
        if (len == 4) {
            StringBuffer buf = new StringBuffer();
            buf.append((int) (x[off + 0] & 0x000000FF))
                .append(".")
                .append((int) (x[off + 1] & 0x000000FF))
                .append(".")
                .append((int) (x[off + 2] & 0x000000FF))
                .append(".")
                .append((int) (x[off + 3] & 0x000000FF));
            return buf.toString();
        }
        else if (len == 16) {
            //determine if it's an ipv4 address or an ipv6 address
            //ipv4 has the special prefix of 00 00 00 00 00 00 00 00 00 00 ff ff
            //in front otherwise it's generated as part of ipv6 addr
            if (x[off + 0] == 0x00 && x[off + 1] == 0x00 && x[off + 2] == 0x00 &&
                x[off + 3] == 0x00 && x[off + 4] == 0x00 && x[off + 5] == 0x00 &&
                x[off + 6] == 0x00 && x[off + 7] == 0x00 && x[off + 8] == 0x00 &&
                x[off + 9] == 0x00 && x[off + 10] == (byte) 0xff && x[off + 11] == (byte) 0xff) {

                //this is really an ipv4 addr
                StringBuffer buf = new StringBuffer();
                // In this mapped form only the last four bytes make up the printed address.
                buf.append((int) (x[off + 12] & 0x000000FF))
                    .append(".")
                    .append((int) (x[off + 13] & 0x000000FF))
                    .append(".")
                    .append((int) (x[off + 14] & 0x000000FF))
                    .append(".")
                    .append((int) (x[off + 15] & 0x000000FF));
                return buf.toString();
            }
            else { //it's really an ipv6 addr
                //use a string buffer to avoid creating a bunch of strings
                //that need to be garbage collected
                StringBuffer buf = new StringBuffer(39);
                // The capacity of 39 covers eight 4-digit groups and seven colons; r holds one
                // 16-bit group at a time.
                int r = 0;

                //iterate over pairs of bytes
                for (int i = 0; i < 8; i++) {

                    //first byte is high order
                    r = ((int) (x[off + (i << 1)]) << 8 & 0x0000FF00) | ((int) (x[off + (i << 1) + 1]) & 0x000000FF);

                    // toHexString drops leading zeros: bytes 0x20, 0x01 give 2001, bytes 0x00,
                    // 0x01 give 1, and a zero group gives 0.
                    buf.append(Integer.toHexString(r));

                    // A colon goes only between groups, so there is no trailing separator.
                    if (i < 8 - 1) {
                        buf.append(":");
                    }
                }

                return buf.toString();
            }
        }
        else {
            return "";
        }
    }

    /**
     * Truncates toward zero: 1.5 gives 1500, and 0.0009 gives 0.
     */
    public static long millisFromSeconds(double x)
    {
        return (long) (x * 1000);
    }

    // Returns a random long in the interval [low, high)
    public static long rand(long low, long high)
    {
        // Equal bounds are allowed and return low, because diff is then 0.
        if (low > high) {
            throw new IllegalArgumentException(
                "The value of the low boundary argument is greater than the high boundary argument");
        }

        // Example: rand(10L, 20L) adds the truncated value of r * 10 to 10 for r in [0, 1), giving
        // 10 through 19.
        double diff = high - low;
        double mult = Math.random();
        // The cast truncates toward zero, so each value in [low, high) is returned about equally
        // often.
        return low + (long) (mult * diff);
    }

    // Returns a random int in the interval [low, high)
    public static int rand(int low, int high)
    {
        if (low > high) {
            throw new IllegalArgumentException(
                "The value of the low boundary argument is greater than the high boundary argument");
        }

        // Example: rand(0, 3) yields 0, 1 or 2, because the cast drops the fraction of a value
        // below 3.
        double diff = high - low;
        double mult = Math.random();
        return low + (int) (mult * diff);
    }

    public static void print(Object obj, String text)
    {
        // obj must be non-null when info is enabled, since its class name prefixes the text.
        if (log.isInfoEnabled()) {
            log.info(obj.getClass().getName() + ": " + text);
        }
    }

    public static void debug(Object obj, String text)
    {
        if (log.isDebugEnabled()) {
            log.debug(obj.getClass().getName() + ": " + text);
        }
    }

    public static void error(Object obj, Exception ex, String text)
    {
        // The exception is passed to the logger together with the text.
        if (log.isErrorEnabled()) {
            log.error(obj.getClass().getName() + ": " + text, ex);
        }
        // Exits with status -1 even when error logging is off, so callers do not continue past
        // this call.
        System.exit(-1);
    }

    public static void exit(Object obj, String text)
    {
        if (log.isErrorEnabled()) {
            log.error(obj.getClass().getName() + ": " + text);
        }
        // Same exit as error, for failures that have no exception.
        System.exit(-1);
    }

    public static Set setMinus(Set s1, Set s2)
    {
        // Copies s1 first, so neither argument is changed.
        Set s3 = new HashSet(s1);
        s3.removeAll(s2);
        return s3;
    }

    public static Set setIntersection(Set s1, Set s2)
    {
        // Walks s1 and keeps the members that s2 contains; the result is a new HashSet, empty if
        // either input is empty.
        Set s3 = new HashSet();
        Iterator it = s1.iterator();
        Object o;
        while (it.hasNext()) {
            o = it.next();
            if (s2.contains(o)) {
                s3.add(o);
            }
        }

        return s3;
    }

    public static String getSetElementsAsString(Set s)
    {
        // Each element is followed by a newline; an empty set gives an empty string.
        StringBuffer buf = new StringBuffer();
        Iterator it = s.iterator();
        while (it.hasNext()) {
            buf.append(it.next()).append("\n");
        }
        return buf.toString();
    }


}
