package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ItemGenerated;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * This is the wrapper class for instances of <code>Item</code> XML type
 * <p>
 * An item describes a resource. The <code>ItemGenerated</code> class is the direct JAXB representation of an item; an example of an item follows:
 * </p>
 * <pre>
 * &lt;item resourceName="http://www.dir1/dir2/textfile.txt"&gt;
 *	 &lt;item-description type="file" name="textfile.txt" description="This is a text file"&gt;
 *     &lt;attribute name="file.type" value="text"&gt;
 *     &lt;/attribute&gt;
 *   &lt;/item-description&gt;
 * &lt;/item&gt;
 * </pre>
 */
public class Item implements Element {
    /** The wrapped JAXB Object */
    protected ItemGenerated impl;
    
    /**
     * Creates a new wrapped instance
     */
    public Item() {
        // Factory failure becomes an Error instead of a checked exception.
        try {
            impl = Util.getObjectFactory().createItemGenerated();
        } catch (JAXBException jaxbex) {
            throw new Error(jaxbex);
        }
    }

    /**
     * Creates a new wrapper instance based on a pre-set JAXB instance
     * @param impl the JAXB Item instance
     */
    public Item(ItemGenerated impl) {
        this.impl = impl;
    }

    /**
     * Returns the JAXB Item instance
     * @return the JAXB Item instance
     */
    public ItemGenerated getImpl() {
        return impl;
    }
    
    public void toStream(OutputStream out) throws IOException {
        // The shared marshaller is guarded by the global lock so concurrent elements do not use it
        // at the same time.
        synchronized(Lock.getLock()) {
	    try {
		Util.getMarshaller().marshal(impl, out);
	    } catch (JAXBException jaxbex) {
		throw new ElementException(jaxbex);
	    }
	}
    }

    public void fromStream(InputStream in) throws IOException {
        synchronized(Lock.getLock()) {
	    try {
		// Replaces impl entirely; a stream whose root is not an item fails with ClassCastException
		// rather than ElementException.
		impl = (ItemGenerated)Util.getUnmarshaller().unmarshal(in);
	    } catch (JAXBException jaxbex) {
		throw new ElementException(jaxbex);
	    }
	}
    }

    /**
     * Tests Item wrapped equality
     *
     * @param ob the Object to compare with
     *
     * @return <code>true</code> if the two Item objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        if (! (ob instanceof Item))
            return false;
        Item tob = (Item)ob;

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
     * Returns the item description enclosed as a ItemDescription instance. Read-only property.
     * @return the item description enclosed
     */
    public ItemDescription getItemDescription() {
        return new ItemDescription(impl.getItemDescription());
    }

    /**
     * Sets the item description enclosed. Read-write property.
     * @param itemDesc the item description enclosed
     */
    public void setItemDescription(ItemDescription itemDesc) {
        impl.setItemDescription(itemDesc.getImpl());
    }

    /**
     * Returns the resource name that is an URI to access the resource described by this item. Read-only property.
     * @return the resource name that is an URI to access the resource described by this item
     */
    public String getResourceName() {
        return impl.getResourceName();
    }

    /**
     * Sets the resource name that is an URI to access the resource described by this item. Read-write property.
     * @param name the resource name that is an URI to access the resource described by this item
     */
    public void setResourceName(String name) {
        impl.setResourceName(name);
    }
    
    /**
     * Name match ignores case, unlike ItemDescription.getAttribute; returns the first match in set
     * order, or null.
     */
    public Attribute getAttribute(String name) {
    	Iterator it = attributes();
    	while (it.hasNext()) {
    		Attribute attr = (Attribute)it.next();
    		// Throws NullPointerException when a stored attribute has no name.
    		if ((attr.getName()).equalsIgnoreCase(name))
        		return (attr);
    	}
    	return(null);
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
     * Returns an iterator over the attribute collection. Read-only property.
     * @return an iterator over the attribute collection
     */
    public Iterator attributes() {
        // Fresh wrappers in a HashSet: the order is unspecified and equal attributes collapse into
        // one.
        Set s = new HashSet(impl.getAttribute().size());
        Iterator it = impl.getAttribute().iterator();
        while (it.hasNext()) {
            AttributeTypeGenerated o = (AttributeTypeGenerated)it.next();
            s.add(new Attribute(o));
        }
        return s.iterator();
    }

    /**
     * Appends an attribute to the collection
     * @param itemDesc the attribute to be added
     */
    public void addAttribute(Attribute itemDesc) {
        impl.getAttribute().add(itemDesc.getImpl());
    }

    /**
     * Removes an attribute from the collection
     * @param itemDesc the attribute to be removed
     * @return <code>true</code> if the collection has been updated, <code>false</code> otherwise
     */
    public boolean removeAttribute(Attribute itemDesc) {
        return impl.getAttribute().remove(itemDesc.getImpl());
    }

    /**
     * Returns a cloned Item instance

     * @return a deep copy of this Item as an Object
     */
    public Object clone() {
	// Deep copy by marshalling to bytes and reading them back, so the clone shares no JAXB objects
	// with this item.
	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    toStream(out);
	    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
	    Item ret = new Item();
	    ret.fromStream(in);
	    return ret;
	} catch (IOException e) {
	    // In-memory streams do not fail at I/O, so only a marshalling failure reaches this point.
	    throw new Error("This should never happen",e);
	}
    }
    
    /**
     * Updates this instance with the provided Item instance
     *
     * @param obj the provided Object to be used to update this instance
     *
     * @throws IllegalArgumentException if the provided object is not of a class incompatible with this class
     */
    public void update(Object obj) {
        if (obj instanceof Item) {
        	Item item = (Item) obj;
        	Iterator it;
        	if (item.getResourceName() != null)
        		setResourceName(item.getResourceName());
        	// Merges description fields into this item's existing description rather than
        	// replacing it; an item without one takes the provided description.
        	if (item.getImpl().getItemDescription() != null) {
        		if (impl.getItemDescription() == null)
        			setItemDescription(item.getItemDescription());
        		else
        			getItemDescription().update(item.getItemDescription());
        	}
        	it = item.attributes();
			// Each incoming attribute replaces one existing attribute of the same name, compared
			// without case; attributes absent from obj are kept.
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
