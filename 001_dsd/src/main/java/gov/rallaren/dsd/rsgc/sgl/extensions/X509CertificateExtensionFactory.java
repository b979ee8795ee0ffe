/*
 * Decodes the certificate extension. The X.509 CertificateFactory reads every certificate from the
 * concatenated bytes, and the certificates are copied, in the collection's iteration order, into
 * the array given to X509CertificateExtension.
 */
package gov.rallaren.dsd.rsgc.sgl.extensions;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;

public class X509CertificateExtensionFactory extends ExtensionFactory
{
	public Extension getInstance(byte[] encoded)
	{
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
			Collection certificates = CertificateFactory.getInstance("X.509").generateCertificates(bis);
			X509Certificate[] x509Certificates = new X509Certificate[certificates.size()];
			int i=0;
			for(Iterator it = certificates.iterator();it.hasNext();)
			{
				x509Certificates[i]=(X509Certificate)it.next();
				i++;
			}
			return new X509CertificateExtension(x509Certificates);
		}
		catch(Exception ex)
		{
			// Any parse or cast failure comes out as an unchecked RuntimeException that wraps the
			// cause.
			throw new RuntimeException(ex);
		}
	}
}
