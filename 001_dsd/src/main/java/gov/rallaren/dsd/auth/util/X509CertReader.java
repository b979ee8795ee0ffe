/*
 * Reads X.509 certificates from files, URLs or streams using the platform X.509
 * CertificateFactory. File and URL input first passes through filter, which keeps only PEM
 * certificate blocks so any surrounding text is ignored. The single-certificate variants return
 * the first certificate found.
 */
package gov.rallaren.dsd.auth.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

public class X509CertReader
{
  public X509CertReader() {}

  public X509Certificate readX509Cert( String filename )
    throws IOException, CertificateException
  {
    return readX509Certs(filename)[0];
  }

  public X509Certificate[] readX509Certs( String filename )
    throws IOException, CertificateException
  {
    return readX509Certs(filter(new FileInputStream(filename)));
  }

  public X509Certificate[] readX509Certs( URL url )
    throws IOException, CertificateException
  {
    return readX509Certs(filter(url.openStream()));
  }

  public X509Certificate readX509Cert( URL url )
    throws IOException, CertificateException
  {
    X509Certificate[] certs = readX509Certs(url);
    return certs[0];
  }

  /**
   * Parses certificates one after another until the buffered stream reports nothing left. Empty
   * input makes the first parse throw CertificateException.
   */
  public X509Certificate[] readX509Certs( InputStream in )
    throws IOException, CertificateException
  {
    CertificateFactory cfac = CertificateFactory.getInstance("X.509");
    BufferedInputStream bis = new BufferedInputStream(in);
    ArrayList temp = new ArrayList();
    do
    {
      X509Certificate cert = (X509Certificate)cfac.generateCertificate(bis);
      temp.add(cert);
    } while ( bis.available() > 0 );
    X509Certificate[] certs = new X509Certificate[temp.size()];
    temp.toArray(certs);
    return certs;
  }

  /**
   * Reads exactly one certificate from the unfiltered stream, since CertificateFactory accepts
   * either DER or PEM input.
   */
  public X509Certificate readX509Cert( InputStream in )
    throws IOException, CertificateException
  {
    CertificateFactory cfac = CertificateFactory.getInstance("X.509");
    return (X509Certificate)cfac.generateCertificate(in);
  }

  /**
   * Copies each BEGIN to END CERTIFICATE block line by line and drops everything else. A block
   * with no END line runs to the end of input. Text is decoded and re-encoded with the default
   * charset.
   */
  private ByteArrayInputStream filter( InputStream in )
    throws IOException
  {
    InputStreamReader isr = new InputStreamReader(in);
    LineNumberReader lnr = new LineNumberReader(isr);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    OutputStreamWriter osw = new OutputStreamWriter(baos);
    PrintWriter pw = new PrintWriter(osw);
    String line = lnr.readLine();
    while ( line != null )
    {
      if ( line.equals("-----BEGIN CERTIFICATE-----") )
      {
        pw.println(line);
        line = lnr.readLine();
        while ( line != null )
        {
          pw.println(line);
          if ( line.equals("-----END CERTIFICATE-----") )
          {
            line = lnr.readLine();
            break;
          }
          line = lnr.readLine();
        }
      }
      else
      {
        line = lnr.readLine();
      }
    }
    // The writer keeps encoded bytes in its buffer, so it must be flushed before the byte array is
    // taken, or the output comes out short.
    osw.flush();
    return new ByteArrayInputStream(baos.toByteArray());
  }
}
