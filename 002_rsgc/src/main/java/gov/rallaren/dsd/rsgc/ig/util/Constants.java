package gov.rallaren.dsd.rsgc.ig.util;

public class Constants{
	//Lengths
  public static final int 
    BYTE = 1,
		SHORT_BYTES = 2,
		INT_BYTES = 4,
    LONG_BYTES = 8,
		USHORT_SIZE = (int)Math.pow(2, 16) - 1; //size 2^16 - 1 ok?
  public static final long
    UINT_SIZE = (long)Math.pow(2, 32) - 1;//2^32 - 1 ok? possible diffs java Long - C UnsignedLong?
  public static final double
    ULONG_SIZE = Math.pow(2, 64) - 1;

  public static final int
		//Lengths currently supported
		IPV4_ADDR_SIZE = 4,
		IPV6_ADDR_SIZE = 16;
}//Constants
