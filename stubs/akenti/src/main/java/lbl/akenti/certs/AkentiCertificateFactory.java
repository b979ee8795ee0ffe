// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import lbl.akenti.certs.elements.AkentiIssuer;
import lbl.akenti.util.Base64;
import lbl.akenti.util.UTCTime;

import org.w3c.dom.Element;

/** Writes certificates to files and reads them back; "XML" is the only format. */
public class AkentiCertificateFactory {
    private AkentiCertificateFactory() {}

    public static void writeCertToFile(String format, AkentiCertificate cert, String path) throws IOException {
        checkFormat(format);
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AkentiCertificate>\n");
        sb.append(cert.getBody());
        sb.append("<Signature algorithm=\"").append(Xml.escape(cert.algorithm)).append("\">\n");
        sb.append(new String(Base64.encode(cert.signature), StandardCharsets.US_ASCII));
        sb.append("\n</Signature>\n</AkentiCertificate>\n");
        Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
        try {
            w.write(sb.toString());
        } finally {
            w.close();
        }
    }

    public static AkentiCertificate initCertFromFile(String format, String path) throws IOException {
        checkFormat(format);
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(path)).getDocumentElement();
            Element body = Xml.children(root, "Body").get(0);
            String type = body.getAttribute("type");
            AkentiCertificate cert;
            if (type.equals("Policy")) {
                cert = new PolicyCertificate();
            } else if (type.equals("UseCondition")) {
                cert = new UseCondCertificate();
            } else if (type.equals("Attribute")) {
                cert = new AttributeCertificate();
            } else {
                throw new IOException("unknown certificate type " + type);
            }
            cert.version = Integer.parseInt(Xml.text(body, "Version"));
            cert.uniqueID = Xml.text(body, "UniqueID");
            Element issuer = Xml.children(body, "Issuer").get(0);
            cert.issuer = new AkentiIssuer(Xml.principal(Xml.children(issuer, "Principal").get(0)));
            cert.notBefore = UTCTime.parse(Xml.text(body, "NotBefore"));
            cert.notAfter = UTCTime.parse(Xml.text(body, "NotAfter"));
            cert.readFields(body);
            Element sig = Xml.children(root, "Signature").get(0);
            cert.algorithm = sig.getAttribute("algorithm");
            cert.signature = Base64.decode(sig.getTextContent().trim());
            return cert;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException("not an Akenti certificate: " + path, ex);
        }
    }

    private static void checkFormat(String format) throws IOException {
        if (!"XML".equals(format)) {
            throw new IOException("unsupported certificate format " + format);
        }
    }
}
