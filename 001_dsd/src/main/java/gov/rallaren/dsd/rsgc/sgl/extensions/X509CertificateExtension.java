/*
 * Holds an X.509 certificate chain as an extension of the certificate type. It encodes the chain
 * as the DER encodings of its certificates placed back to back, with no length fields or
 * separators between them.
 */
package gov.rallaren.dsd.rsgc.sgl.extensions;

import java.nio.ByteBuffer;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class X509CertificateExtension implements Extension
{
	private X509Certificate[] certificates;
	
	public X509CertificateExtension(X509Certificate[] certificates)
	{
		this.certificates = certificates;
	}
	
	public X509Certificate[] getCertificateChain()
	{
		return certificates;
	}
	
	public short getType()
	{
		return ExtensionType.certificate;
	}
	
	public byte[] getEncoded() 
	{
		try
		{
			// The encoded lengths are summed first so the buffer is exactly full; for example,
			// certificates of 900 and 1100 bytes give a 2000-byte array.
			int size=0;
			for(int i=0;i<this.certificates.length;i++)
				size+= this.certificates[i].getEncoded().length;
		
			ByteBuffer buffer = ByteBuffer.allocate(size);
			for(int i=0;i<this.certificates.length;i++)
				buffer.put(this.certificates[i].getEncoded());
		
			return buffer.array();
		}
		catch(CertificateEncodingException ex)
		{
			// The checked encoding exception is wrapped so that getEncoded keeps the interface's
			// signature.
			throw new RuntimeException(ex);	
		}
	}
	
	public String toString()
	{
		return "X509CertificateExtension";	
	}
}
