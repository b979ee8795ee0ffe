// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lbl.akenti.certs.elements.CertificateAuthorityInfo;
import lbl.akenti.certs.elements.UseCondIssuerGroup;
import lbl.akenti.util.Base64;

import org.w3c.dom.Element;

/** The policy of a resource: who issues its use conditions, and (for the root) the trusted CAs. */
public class PolicyCertificate extends AkentiCertificate {
    String resource;
    UseCondIssuerGroup[] ucGroups = new UseCondIssuerGroup[0];
    CertificateAuthorityInfo[] caInfos = new CertificateAuthorityInfo[0];

    public String getResource() {
        return resource;
    }

    public UseCondIssuerGroup[] getUseCondIssuerGroups() {
        return ucGroups;
    }

    public CertificateAuthorityInfo[] getCertificateAuthorityInfos() {
        return caInfos;
    }

    public String getHashString() {
        return resource + issuer.getPrincipal().getName().to500String();
    }

    String getType() {
        return "Policy";
    }

    void writeFields(StringBuffer sb) {
        Xml.element(sb, "Resource", resource);
        for (int i = 0; i < ucGroups.length; i++) {
            sb.append("<UseCondIssuerGroup>\n");
            for (int j = 0; j < ucGroups[i].getIssuers().length; j++) {
                Xml.principal(sb, ucGroups[i].getIssuers()[j]);
            }
            Xml.directories(sb, ucGroups[i].getDirectories());
            sb.append("</UseCondIssuerGroup>\n");
        }
        for (int i = 0; i < caInfos.length; i++) {
            sb.append("<CAInfo>\n");
            X509Certificate[] chain = caInfos[i].getChain();
            for (int j = 0; j < chain.length; j++) {
                try {
                    Xml.element(sb, "Cert", new String(Base64.encode(chain[j].getEncoded())));
                } catch (java.security.cert.CertificateEncodingException ex) {
                    throw new IllegalArgumentException(ex);
                }
            }
            Xml.directories(sb, caInfos[i].getDirectories());
            sb.append("</CAInfo>\n");
        }
    }

    void readFields(Element body) throws Exception {
        resource = Xml.text(body, "Resource");
        List<UseCondIssuerGroup> groups = new ArrayList<UseCondIssuerGroup>();
        for (Element g : Xml.children(body, "UseCondIssuerGroup")) {
            groups.add(new UseCondIssuerGroup(Xml.principals(g), Xml.directories(g)));
        }
        ucGroups = groups.toArray(new UseCondIssuerGroup[0]);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        List<CertificateAuthorityInfo> infos = new ArrayList<CertificateAuthorityInfo>();
        for (Element c : Xml.children(body, "CAInfo")) {
            List<X509Certificate> chain = new ArrayList<X509Certificate>();
            for (Element e : Xml.children(c, "Cert")) {
                byte[] der = Base64.decode(e.getTextContent());
                chain.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der)));
            }
            infos.add(new CertificateAuthorityInfo(chain.toArray(new X509Certificate[0]), Xml.directories(c)));
        }
        caInfos = infos.toArray(new CertificateAuthorityInfo[0]);
    }
}
