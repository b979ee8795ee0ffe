/*
 * Numeric codes that Extension implementations return from getType.
 */
package gov.rallaren.dsd.rsgc.sgl.extensions;

public class ExtensionType 
{
    public final static short certificate = 1;
    public final static short certificateURL = 2;
}
