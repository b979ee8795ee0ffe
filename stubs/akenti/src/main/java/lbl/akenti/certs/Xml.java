// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs;

import java.util.ArrayList;
import java.util.List;

import lbl.akenti.certs.elements.AkentiPrincipal;
import lbl.akenti.certs.elements.Directory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writing and reading the XML of certificate bodies. */
final class Xml {
    private Xml() {}

    static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static void element(StringBuffer sb, String tag, String text) {
        sb.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append(">\n");
    }

    static void principal(StringBuffer sb, AkentiPrincipal p) {
        sb.append("<Principal name=\"").append(escape(p.getName().to500String()))
          .append("\" guarantor=\"").append(escape(p.getGuarantor().to500String())).append("\"/>\n");
    }

    static void directories(StringBuffer sb, Directory[] dirs) {
        for (int i = 0; i < dirs.length; i++) {
            element(sb, "Directory", dirs[i].getURL());
        }
    }

    /** The direct children of e named tag. */
    static List<Element> children(Element e, String tag) {
        List<Element> ret = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                ret.add((Element) n);
            }
        }
        return ret;
    }

    static String text(Element e, String tag) {
        List<Element> l = children(e, tag);
        return l.isEmpty() ? null : l.get(0).getTextContent();
    }

    static AkentiPrincipal principal(Element e) {
        return new AkentiPrincipal(e.getAttribute("name"), e.getAttribute("guarantor"));
    }

    static AkentiPrincipal[] principals(Element e) {
        List<AkentiPrincipal> ret = new ArrayList<AkentiPrincipal>();
        for (Element p : children(e, "Principal")) {
            ret.add(principal(p));
        }
        return ret.toArray(new AkentiPrincipal[0]);
    }

    static Directory[] directories(Element e) {
        List<Directory> ret = new ArrayList<Directory>();
        for (Element d : children(e, "Directory")) {
            ret.add(new Directory(d.getTextContent()));
        }
        return ret.toArray(new Directory[0]);
    }
}
