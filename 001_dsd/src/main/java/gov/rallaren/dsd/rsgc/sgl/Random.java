/*
 * Holds an int time value and a 28-byte array; the no-argument constructor keeps zero and a
 * zero-filled array.
 */
package gov.rallaren.dsd.rsgc.sgl;

public class Random {

    private int gmtUnixTime = 0;
    private byte[] randomBytes = new byte[28];

    public Random() {
    }

    public Random(int gmtUnixTime, byte[] randomBytes) {
    this.gmtUnixTime = gmtUnixTime;
    // gmtUnixTime is already set when a wrong-sized array throws IllegalArgumentException; a null
    // array throws NullPointerException here.
    if(randomBytes.length != 28) {
        throw new IllegalArgumentException("randomBytes size must be of 28");
    }
    this.randomBytes = randomBytes;
    }

    public int getGmtUnixTime() {
    return gmtUnixTime;
    }

    public byte[] getRandomBytes() {
    return randomBytes;
    }

}
