// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.util.ArrayList;
import java.util.List;

import lbl.akenti.certs.elements.AttributeInfo;
import lbl.akenti.certs.elements.Condition;
import lbl.akenti.certs.elements.DistinguishedName;

import org.w3c.dom.Element;

/**
 * A use condition on a resource: the actions it grants to principals who satisfy its condition
 * (no condition: everyone). A critical one must be satisfied for any access; one with local
 * scope holds for its own resource only, not for the resources below it.
 */
public class UseCondCertificate extends AkentiCertificate {
    String resource;
    boolean critical;
    boolean localScope;
    Condition condition;
    String[] actions = new String[0];

    public String getResource() {
        return resource;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isLocalScope() {
        return localScope;
    }

    public Condition getCondition() {
        return condition;
    }

    public String[] getActions() {
        return actions;
    }

    public String getHashString() {
        return resource + (condition == null ? "" : condition.getExpression())
            + issuer.getPrincipal().getName().to500String();
    }

    String getType() {
        return "UseCondition";
    }

    void writeFields(StringBuffer sb) {
        Xml.element(sb, "Resource", resource);
        Xml.element(sb, "Critical", String.valueOf(critical));
        Xml.element(sb, "LocalScope", String.valueOf(localScope));
        if (condition != null) {
            sb.append("<Condition expression=\"").append(Xml.escape(condition.getExpression())).append("\">\n");
            AttributeInfo[] infos = condition.getAttributeInfos();
            for (int i = 0; i < infos.length; i++) {
                sb.append("<AttributeInfo attribute=\"").append(Xml.escape(infos[i].getAttribute()))
                  .append("\" value=\"").append(Xml.escape(infos[i].getValue())).append("\">\n");
                for (int j = 0; j < infos[i].getCADNs().length; j++) {
                    Xml.element(sb, "CA", infos[i].getCADNs()[j].to500String());
                }
                for (int j = 0; j < infos[i].getIssuers().length; j++) {
                    Xml.principal(sb, infos[i].getIssuers()[j]);
                }
                Xml.directories(sb, infos[i].getDirectories());
                sb.append("</AttributeInfo>\n");
            }
            sb.append("</Condition>\n");
        }
        for (int i = 0; i < actions.length; i++) {
            Xml.element(sb, "Action", actions[i]);
        }
    }

    void readFields(Element body) {
        resource = Xml.text(body, "Resource");
        critical = Boolean.parseBoolean(Xml.text(body, "Critical"));
        localScope = Boolean.parseBoolean(Xml.text(body, "LocalScope"));
        for (Element c : Xml.children(body, "Condition")) {
            List<AttributeInfo> infos = new ArrayList<AttributeInfo>();
            for (Element i : Xml.children(c, "AttributeInfo")) {
                List<DistinguishedName> cas = new ArrayList<DistinguishedName>();
                for (Element ca : Xml.children(i, "CA")) {
                    cas.add(new DistinguishedName(ca.getTextContent()));
                }
                infos.add(new AttributeInfo(i.getAttribute("attribute"), i.getAttribute("value"),
                    cas.toArray(new DistinguishedName[0]), Xml.principals(i), Xml.directories(i)));
            }
            condition = new Condition(c.getAttribute("expression"), infos.toArray(new AttributeInfo[0]));
        }
        List<String> acts = new ArrayList<String>();
        for (Element a : Xml.children(body, "Action")) {
            acts.add(a.getTextContent());
        }
        actions = acts.toArray(new String[0]);
    }
}
