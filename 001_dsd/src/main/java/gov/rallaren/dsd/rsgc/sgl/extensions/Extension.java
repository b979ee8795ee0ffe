package gov.rallaren.dsd.rsgc.sgl.extensions;

/**
 * Common interface of a TLS Extension.
 *
 */
public interface Extension
{
	/**
	 * Type code of this extension; the factory registry looks factories up by the same value.
	 */
	short getType();
	byte[] getEncoded();
	
}
