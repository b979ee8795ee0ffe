/*
 * Holds the process-wide SSLContext that both the HTTP server and client read, and helps build
 * one. The usual order is loadP12KeyStore, then createSSLContext, then setDefaultSSLContext, all
 * before any https service is created. loadP12KeyStore adds CA certificates from a PEM file to a
 * PKCS#12 store as trusted entries. createSSLContext uses that one store for both the local keys
 * and the trust anchors.
 */
package gov.rallaren.dsd.discofish.services.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLUtil {

    /**
     * Null until setDefaultSSLContext is called; both HTTP services dereference it when https is
     * used.
     */
    private static SSLContext defaultSSLContext;

    // We do not expect instances of this to be made.
    private SSLUtil() {
    }

    public static void
        setDefaultSSLContext(SSLContext sslContext) {

        defaultSSLContext = sslContext;
    }

    public static SSLContext getDefaultSSLContext() {

        return defaultSSLContext;
    }

    public static KeyStore loadP12KeyStore(String certFile, char[] password,
                                           String cas) throws IOException,
        GeneralSecurityException {

        KeyStore keyStore = KeyStore.getInstance("pkcs12");
        keyStore.load(new FileInputStream(certFile), password);

        X509Certificate[] trustedCASCerts = readX509Certs(cas);
        for (int i = 0; i < trustedCASCerts.length; i++) {
            // The subject DN is the alias, so a later CA with the same subject replaces the
            // earlier entry; an alias that names a key entry makes setCertificateEntry throw
            // KeyStoreException.
            String alias =
                trustedCASCerts[i].getSubjectDN().toString();
            keyStore.setCertificateEntry(alias, trustedCASCerts[i]);
        }
        return keyStore;
    }

    public static SSLContext createSSLContext(KeyStore keyStore,
                                              char[] password, String useFile)
        throws IOException, GeneralSecurityException {

        // The same password unlocks the private keys, and the trusted-certificate entries of the
        // same store decide which peers are accepted.
        KeyManagerFactory kfac =
            KeyManagerFactory.getInstance("SunX509");
        kfac.init(keyStore, password);

        TrustManagerFactory tfac =
            TrustManagerFactory.getInstance("SunX509");
        tfac.init(keyStore);

        // useFile must not be null here, because new File(null) throws NullPointerException.
        SecureRandom random = createSecureRandom(new File(useFile));

        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kfac.getKeyManagers(), tfac.getTrustManagers(), random);
        return ctx;
    }

    private static SecureRandom createSecureRandom(File useFile)
        throws IOException, GeneralSecurityException {

        // With an existing seed file, up to 20 bytes from it are added to the generator's own
        // seed. Without one, 20 fresh seed bytes are written to the file for later runs, and this
        // run's generator seeds itself.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        if (useFile != null && useFile.exists()) {
            FileInputStream fis = new FileInputStream(useFile);
            byte[] seed = new byte[20];
            fis.read(seed);
            fis.close();
            // Let the generator seed itself first so the stored seed only supplements it
            random.nextBytes(new byte[20]);
            random.setSeed(seed);
        } else {
            byte[] seed = random.generateSeed(20);
            if (useFile != null) {
                FileOutputStream fos = new FileOutputStream(useFile);
                fos.write(seed);
                fos.close();
            }
        }
        return random;
    }

    //-------------------------------------------------------------------
    // Certificate Parsing
    //-------------------------------------------------------------------
    // Filters out stray characters around the PEM blocks before parsing.
    private static X509Certificate[] readX509Certs(String filename)
        throws IOException , CertificateException {

        // The input is filtered to the PEM blocks before parsing, so text around the certificates
        // does not reach the parser.
        return readX509Certs(filter(new FileInputStream(filename)));
    }

    /**
     * Parses certificates one after another until the buffered stream reports no bytes left. Empty
     * input makes generateCertificate throw CertificateException, so at least one certificate is
     * needed.
     */
    private static X509Certificate[] readX509Certs(InputStream in)
        throws IOException, CertificateException {

        CertificateFactory cfac =
            CertificateFactory.getInstance("X.509");
        BufferedInputStream bis = new BufferedInputStream(in);
        Vector temp = new Vector();
        while (true) {
            X509Certificate cert =
                (X509Certificate) cfac.generateCertificate(bis);
            temp.add(cert);
            if (bis.available() <= 0) {
                break;
            }
        }
        X509Certificate[] certs = new X509Certificate[temp.size()];
        temp.toArray(certs);
        return certs;
    }

    //Removes spurious characters before start and after end of
    //certificates.
    private static ByteArrayInputStream filter(InputStream in)
        throws IOException {

        // Keeps only the lines from each BEGIN CERTIFICATE marker through the matching END marker,
        // both included, and decodes with the platform charset. A block with no END line is kept
        // up to the end of the input.
        InputStreamReader isr = new InputStreamReader(in);
        LineNumberReader lnr = new LineNumberReader(isr);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(baos);
        PrintWriter pw = new PrintWriter(osw);

        String line = lnr.readLine();
        while (line != null) {
            if (line.equals("-----BEGIN CERTIFICATE-----")) {
                pw.println(line);
                while (true) {
                    line = lnr.readLine();
                    if (line == null) {
                        break;
                    }
                    pw.println(line);
                    if (line.equals("-----END CERTIFICATE-----")) {
                        // Reads the line after END so the outer loop tests it at once for another
                        // BEGIN marker.
                        line = lnr.readLine();
                        break;
                    }
                }
            } else {
                line = lnr.readLine();
            }
        }
        // Flushing pushes the encoded text through the writer into the byte buffer; without it the
        // last lines could be missing from the returned stream.
        osw.flush();
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
