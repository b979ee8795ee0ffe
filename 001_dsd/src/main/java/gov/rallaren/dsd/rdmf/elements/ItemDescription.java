package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * This is the wrapper class for instances of <code>ItemDescription</code> XML type
 * <p>
 * An item description describes a resource in term of some attributes. The <code>ItemDescriptionTypeGenerated</code> class is the direct JAXB representation of 
 * an item description; an example of an item description follows:
 * </p>
 * <pre>
 * &lt;item-description type="file" name="textfile.txt" description="This is a text file"&gt;
 *  &lt;attribute name="file.type" value="text"&gt;
 *  &lt;/attribute&gt;
 * &lt;/item-description&gt;
 * </pre>
 */
public class ItemDescription implements Element {
    /** The wrapped JAXB Object */
    protected ItemDescriptionTypeGenerated impl;
    
    /**
     * Creates a new wrapped instance
     */
    public ItemDescription() {
        // Factory failure becomes an Error instead of a checked exception.
        try {
            impl = Util.getObjectFactory().createItemDescriptionTypeGenerated();
        } catch (JAXBException jaxbex) {
            throw new Error(jaxbex);
        }
    }

    /**
     * Creates a new wrapper instance based on a pre-set JAXB instance
     * @param impl the JAXB ItemDescription instance
     */
    public ItemDescription(ItemDescriptionTypeGenerated impl) {
        this.impl = impl;
    }

    /**
     * Returns the JAXB ItemDescription instance
     * @return the JAXB ItemDescription instance
     */
    public ItemDescriptionTypeGenerated getImpl() {
        return impl;
    }

    public void toStream(OutputStream out) throws IOException {
        synchronized(Lock.getLock()) {
	    try {
		Util.getMarshaller().marshal(impl, out);
	    } catch (JAXBException jaxbex) {
		throw new ElementException(jaxbex);
	    }
	}
    }

    public void fromStream(InputStream in) throws IOException {
        // Uses the global lock shared with every other element that uses the marshaller.
        synchronized(Lock.getLock()) {
	    try {
		// Replaces impl; a root element of another type gives ClassCastException.
		impl = (ItemDescriptionTypeGenerated)Util.getUnmarshaller().unmarshal(in);
	    } catch (JAXBException jaxbex) {
		throw new ElementException(jaxbex);
	    }
	}
    }

    /**
     * Tests ItemDescription wrapped equality
     *
     * @param ob the object to compare with
     *
     * @return <code>true</code> if the two ItemDescription objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        if (! (ob instanceof ItemDescription))
            return false;
        ItemDescription tob = (ItemDescription)ob;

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
	synchronized(Lock.getLock()) {
	try {
		StringWriter writer = new StringWriter(); 
		// Formatting is turned on for this string only and turned off again afterwards, under
		// the shared lock.
		Util.getMarshaller().setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		try {
		Util.getMarshaller().marshal(impl, writer);
		} finally {
		Util.getMarshaller().setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
		}
		return(writer.toString());
	} catch (JAXBException jaxbex) {
	    // Falls back to the default Object form when marshalling fails.
	    return super.toString();
	}
	}
    }

    /**
     * Returns the resource name specified in the item description. Read-only property.
     * @return the resource name specified in the item description
     */
    public String getName() {
        return impl.getName();
    }

    /**
     * Sets the resource name specified in the item description. Read-write property.
     * @param name the resource name specified in the item description
     */
    public void setName(String name) {
        impl.setName(name);
    }

    /**
     * Returns the description. Read-only property.
     * @return the description
     */
    public String getDescription() {
        return impl.getDescription();
    }

    /**
     * Sets the description. Read-write property.
     * @param description the description to set
     */
    public void setDescription(String description) {
        impl.setDescription(description);
    }
    
    /**
     * Returns the value of an attribute
     *
     * @param attribute the attribute name as <code>String</code>
     *
     * @return the value of an attribute, null if the attribute is not set
     */
    public String getValue(String attribute) {
    	Attribute attr = getAttribute(attribute);
    	return (attr != null ? attr.getValue() : null);
    }

    /**
     * Returns the attribute whose key is <code>key</code>
     *
     * @param attribute the key to attribute
     *
     * @return the attribute, null if the attribute is not set
     */
    public Attribute getAttribute(String attribute) {
    	Iterator it = attributes();
    	while (it.hasNext()) {
    		Attribute attr = (Attribute)it.next();
    		// Case-sensitive name match, unlike Item.getAttribute; the first match in set order
    		// wins.
    		if ((attr.getName()).equals(attribute))
        		return (attr);
    	}
    	return(null);
    }

    /**
     * Returns an iterator over the attribute collection. Read-only property.
     * @return an iterator over the attribute collection
     */
    public Iterator attributes() {
        // New wrappers in a HashSet: the order is unspecified and duplicates collapse.
        Set s = new HashSet(impl.getAttribute().size());
        Iterator it = impl.getAttribute().iterator();
        while (it.hasNext()) {
            AttributeTypeGenerated o = (AttributeTypeGenerated)it.next();
            s.add(new Attribute(o));
        }
        return s.iterator();
    }
    
    /**
     * Adds a new attribute
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute as a generic <code>Object</code>
     */
    public void addAttribute(String name, Object value) {
    	// Throws NullPointerException for a null value.
    	addAttribute(name, value.toString());
    }

    /**
     * Adds a new attribute
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute as a <code>long</code>
     */
    public void addAttribute(String name, long value) {
    	addAttribute(name, Long.toString(value));
    }

    /**
     * Adds a new attribute
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute as a <code>Date</code>
     */
    public void addAttribute(String name, Date value) {
    	// Dates are stored as epoch milliseconds, so a date of 1000 ms after the epoch is stored
    	// as "1000".
    	addAttribute(name, value.getTime());
    }

    /**
     * Adds a new attribute
     * 
     * @param name the name of the attribute
     * @param value the value of the attribute as a <code>String</code>
     */
    public void addAttribute(String name, String value) {
    	addAttribute(new Attribute(name, value));
    }

    /**
     * Appends the provided Attribute to the set of attributes of this ItemDescription
     *
     * @param itemDesc the Attribute to be added
     */
    public void addAttribute(Attribute itemDesc) {
        // Appends without checking names, so duplicate names can coexist; update() is the path
        // that replaces by name.
        impl.getAttribute().add(itemDesc.getImpl());
    }

    /**
     * Removes an attribute from this ItemDescription
     *
     * @param itemDesc the Attribute to be removed
     *
     * @return <code>true</code> if the Attribute has been removed from this Impl, <code>false</code> otherwise
     */
    public boolean removeAttribute(Attribute itemDesc) {
        return impl.getAttribute().remove(itemDesc.getImpl());
    }
    
    /**
     * Returns an iterator over the service description collenction enclosed in this ItemDescription. Read-only property.
     *
     * @return an iterator over the service description collenction enclosed in this ItemDescription
     */
    public Iterator serviceDescriptions() {
        Set s = new HashSet(impl.getServiceDescription().size());
        Iterator it = impl.getServiceDescription().iterator();
        while (it.hasNext()) {
            ServiceDescriptionTypeGenerated o = (ServiceDescriptionTypeGenerated)it.next();
            s.add(new ServiceDescription(o));
        }
        return s.iterator();
    }

    /**
     * Adds the provided ServiceDescription to the enclosed service description collenction of this ItemDescription
     *
     * @param desc the ServiceDescription to be added
     */
    public void addServiceDescription(ServiceDescription desc) {
        impl.getServiceDescription().add(desc.getImpl());
    }

    /**
     * Removes a service description from the enclosed service description collenction of this ItemDescription
     *
     * @param desc the ServiceDescription to be removed
     *
     * @return <code>true</code> if the ServiceDescription has been removed, <code>false</code> otherwise
     */
    public boolean removeServiceDescription(ServiceDescription desc) {
        return impl.getServiceDescription().remove(desc.getImpl());
    }

    /**
     * Return the number of service descriptions enclosed in this ItemDescription
     *
     * @return the number of service descriptions enclosed in this ItemDescription
     */
    public int numberOfServiceDescriptions() {
        return impl.getServiceDescription().size();
    }

    /**
     * Returns the type of this ItemDescription
     *
     * @return the type of this ItemDescription
     */
    public ItemType getType() {
        return new ItemType(impl.getType());
    }
    
    /**
     * Sets the type of this ItemDescription
     * @param type the type of this ItemDescription
     */
    public void setType(ItemType type) {
        impl.setType(type.toString());
    }
    
    /**
     * Updates this instance with the provided ItemDescription instance
     *
     * @param obj the provided Object to be used to update this instance, it should be an instanceof ItemDescription
     *
     * @throws IllegalArgumentException if the provided object is not of a class incompatible with this class
     */
    public void update(Object obj) {
        if (obj instanceof ItemDescription) {
        	ItemDescription desc = (ItemDescription) obj;
        	Iterator it;
        	if (desc.getName() != null)
        		setName(desc.getName());
        	if (desc.getDescription() != null)
        		setDescription(desc.getDescription());
        	// Only a set type other than ItemType.NULL overwrites; equality here relies on
        	// ItemType.equals.
        	if (desc.impl.getType() != null && !desc.getType().equals(ItemType.NULL))
        		setType(desc.getType());
        	// Service descriptions are replaced as a whole and only when the source has some; an
        	// empty source keeps the current list.
        	if (desc.numberOfServiceDescriptions() > 0) {
        		impl.getServiceDescription().clear();
        		// Copies references to the source's JAXB objects, so both descriptions share them
        		// afterwards.
        		impl.getServiceDescription().addAll(desc.impl.getServiceDescription());
        	}
        	it = desc.attributes();
			// Same-named attributes are replaced, compared with case; others are kept.
			while (it.hasNext()) {
				Attribute attr = (Attribute)it.next();
				Attribute toRemove;
	        	if ((toRemove = getAttribute(attr.getName())) != null)
	        		removeAttribute(toRemove);
				addAttribute(attr);
			}
        } else {
            throw new IllegalArgumentException("The provided object is not an instanceof " + getClass().getName());
        }
    }
}
