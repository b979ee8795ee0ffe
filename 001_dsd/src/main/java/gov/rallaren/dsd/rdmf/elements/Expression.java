package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.ExpressionGenerated;

import java.util.Iterator;

import javax.xml.bind.JAXBException;

/**
 * This is the wrapper class for instances of <code>Expression</code> XML type
 * <p>
 * The ExpressionGenerated class is the direct JAXB representation of an expression; an example of an expression follows:
 * </p>
 * <pre>
 * &lt;expression type="attribute"&gt;
 *	 &lt;natural-language&gt;file.length &lt; 100&lt;/natural-language&gt;
 * &lt;/expression&gt;
 * </pre>
 */
public class Expression {

    /** The wrapped JAXB Object */
    protected ExpressionGenerated impl;

    /**
     * Creates a new wrapped instance
     */
    public Expression() {
        // Factory failure becomes an Error instead of a checked exception.
        try {
            impl = Util.getObjectFactory().createExpressionGenerated();
        } catch (JAXBException jaxbex) {
            throw new Error(jaxbex);
        }
    }
    
    /**
     * Creates a new wrapper instance based on a pre-set JAXB instance
     * @param impl the JAXB Expression instance
     */
    public Expression(ExpressionGenerated impl) {
        this.impl = impl;
    }

    /**
     * Returns the JAXB Expression instance
     * @return the JAXB Expression instance
     */
    public ExpressionGenerated getImpl() {
        return impl;
    }

    /**
     * Tests expression wrapped equality
     * @return <code>true</code> if the two Expression objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        if (! (ob instanceof Expression))
            return false;
        Expression tob = (Expression)ob;

        // Equality depends only on the wrapped impl; both null counts as equal.
        if (impl != null) {
            if (tob.impl == null) return false;
            if (! impl.equals(tob.impl)) return false;
        } else if (tob.impl != null) return false;

        return true;
    }

    public int hashCode() {
    	int h = 0;
    	h = 127 * h + (impl != null ? impl.hashCode() : 0);
        return h;
    }
    
    public String toString() {
        return impl.toString();
    }
    
    /**
     * Returns the expression type. Read-only property.
     * @return the expression type
     */
    public ExpressionType getType() {
        // The stored type is a String; each call wraps it in a new ExpressionType.
        return new ExpressionType(impl.getType());
    }
    
    /**
     * Sets the expression type. Read-write property.
     * @param type the expression type
     */
    public void setType(ExpressionType type) {
        // Stored as the type's string form, the same form getType reads back.
        impl.setType(type.toString());
    }
    
    /**
     * Returns the natural language. Read-only property.
     * @return the natural language
     */
    public ExpressionNaturalLanguage getNaturalLanguage() {
        return new ExpressionNaturalLanguage(impl.getNaturalLanguage());
    }
    
    /**
     * Sets the natural language. Read-write property.
     * @param language the natural language
     */
    public void setNaturalLanguage(ExpressionNaturalLanguage language) {
        impl.setNaturalLanguage(language.toString());
    }

    /**
     * Returns the expression content. Read-only property.
     * @return the expression content
     */
    public String getContent() {
        // Mixed content is joined in order; several pieces such as "file.length " and "< 100" read
        // back as one string.
        Iterator it = impl.getContent().iterator();
        StringBuffer buf = new StringBuffer();
        while (it.hasNext()) {
        	Object obj = it.next();
        	buf.append(obj);
        }
        return (buf.toString());
    }
    
    /**
     * Sets the expression content. Read-write property.
     * @param content the expression content
     */
    public void setContent(String content) {
        // Clears first so the content holds exactly the given string and no earlier pieces.
        impl.getContent().clear();
        impl.getContent().add(content);
    }
}
