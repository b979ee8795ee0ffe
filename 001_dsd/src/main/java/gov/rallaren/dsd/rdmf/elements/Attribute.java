package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl;

import java.util.Iterator;

import javax.xml.bind.JAXBException;

/**
 * This is the wrapper class for instances of <code>Attribute</code> XML type
 * <p>
 * The <code>AttributeTypeGenerated</code> class is the direct JAXB representation of an Attribute; an example of an Attribute follows:
 * </p>
 * <pre>
 * &lt;attribute name="file-length"&gt;
 *	 &lt;value&gt;4530&lt;/value&gt;
 * &lt;/attribute&gt;
 * </pre>
 */
public class Attribute {
    /** The wrapped JAXB Object */
    protected AttributeTypeGenerated impl;
    
    /**
     * Creates a new wrapped instance
     */
    public Attribute() {
        // A factory failure is rethrown as an Error, so callers never see a checked exception from
        // construction.
        try {
            impl = Util.getObjectFactory().createAttributeTypeGenerated();
        } catch (JAXBException jaxbex) {
            throw new Error(jaxbex);
        }
    }

    /**
     * Creates a new wrapped instance with name and value attribute instances
     * @param name the name of the new Attribute instance
     * @param value the value of the new Attribute instance
     */
    public Attribute(String name, String value) {
    	// Delegates first so impl exists before the setters write into it.
    	this();
    	setName(name);
    	setValue(value);
    }

    /**
     * Creates a new wrapper instance based on a pre-set JAXB instance
     * @param impl the JAXB Attribute instance
     */
    public Attribute(AttributeTypeGenerated impl) {
        this.impl = impl;
    }

    /**
     * Returns the JAXB Attribute instance
     * @return the JAXB Attribute instance
     */
    public AttributeTypeGenerated getImpl() {
        return impl;
    }

    /**
     * Tests attribute wrapped equality
     * @return <code>true</code> if the two Attribute objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        if (! (ob instanceof Attribute))
            return false;
        Attribute tob = (Attribute)ob;

        // Equality rests only on the wrapped JAXB objects; two wrappers with null impl are equal.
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
        // Throws NullPointerException when built with a null impl.
        return impl.toString();
    }

    /**
     * Returns the name. Read-only property.
     * @return the name of this Attribute instance
     */
    public String getName() {
        return impl.getName();
    }

    /**
     * Sets the name. Read-write property.
     * @param name the name of this Attribute instance
     */
    public void setName(String name) {
        impl.setName(name);
    }

    /**
     * Returns the value. Read-only property.
     * @return the value of this Attribute
     */
    public String getValue() {
        // The value may hold several content pieces; each is appended in order, so text content
        // "4530" comes back as "4530".
        Iterator it = impl.getValue().getContent().iterator();
        StringBuffer buf = new StringBuffer();
    	while (it.hasNext()) {
    		Object obj = it.next();
    		buf.append(obj);
    	}
    	return (buf.toString());
    }

    /**
     * Sets the value. Read-write property.
     * @param value the value of this Attribute
     */
    public void setValue(String value) {
        // Replaces any earlier value object, so only the new string remains as content.
        impl.setValue(new AttributeTypeGeneratedImpl.ValueTypeImpl());
        impl.getValue().getContent().add(value);
    }
}
