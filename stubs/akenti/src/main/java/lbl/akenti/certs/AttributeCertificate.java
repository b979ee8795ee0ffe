// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import lbl.akenti.certs.elements.AkentiPrincipal;

import org.w3c.dom.Element;

/** States that a principal holds an attribute with a value ("group" = "staff"). */
public class AttributeCertificate extends AkentiCertificate {
    AkentiPrincipal principal;
    String attribute;
    String value;

    public AkentiPrincipal getPrincipal() {
        return principal;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    /** Principal name, guarantor (both in slash form), attribute and value, run together. */
    public String getHashString() {
        return principal.getName().to500String() + principal.getGuarantor().to500String() + attribute + value;
    }

    String getType() {
        return "Attribute";
    }

    void writeFields(StringBuffer sb) {
        sb.append("<Subject>");
        Xml.principal(sb, principal);
        sb.append("</Subject>\n");
        Xml.element(sb, "Attribute", attribute);
        Xml.element(sb, "Value", value);
    }

    void readFields(Element body) {
        principal = Xml.principal(Xml.children(Xml.children(body, "Subject").get(0), "Principal").get(0));
        attribute = Xml.text(body, "Attribute");
        value = Xml.text(body, "Value");
    }
}
