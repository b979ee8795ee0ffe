package gov.rallaren.dsd.rsgc.ig.old.util;

public final class Constants
{
    //Various constants to make code easier to read

    //Sizes of various data types.
    public static final int BYTE = 1;
    /**
     * Byte widths of the Java primitive types.
     */
    public static final int SHORT_BYTES = 2;
    public static final int INT_BYTES = 4;
    public static final int LONG_BYTES = 8;

    //Maximum unsigned values.
    public static final int USHORT_SIZE = (int) Math.pow(2, 16) - 1;
    /**
     * 4294967295, used as the upper bound for unsigned int conversion.
     */
    public static final long UINT_SIZE = (long) Math.pow(2, 32) - 1L;
    /**
     * Held as a double, so this rounds to 2^64 and no long exceeds it.
     */
    public static final double ULONG_SIZE = Math.pow(2, 64) - 1;

    public static final int IPV4_ADDR_SIZE = 4;
    public static final int IPV6_ADDR_SIZE = 16;

}
