// Stand-in for the lbl.akenti library (not served by any registry), written from its callers in
// gov.rallaren.dsd.auth.akenti; see the README, section "Stand-ins in stubs/".
package lbl.akenti.certs.elements;

/** A use condition: an expression over attributes ("group=staff", "!(CN=bob)") and their sources. */
public class Condition {
    private final String expression;
    private final AttributeInfo[] infos;

    public Condition(String expression, AttributeInfo[] infos) {
        this.expression = expression;
        this.infos = infos;
    }

    public String getExpression() {
        return expression;
    }

    public AttributeInfo[] getAttributeInfos() {
        return infos;
    }
}
