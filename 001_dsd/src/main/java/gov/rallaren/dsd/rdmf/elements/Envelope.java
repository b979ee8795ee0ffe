package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.EnvelopeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * This is the wrapper class for instances of <code>Envelope</code> XML type
 * <p>
 * A envelope is used to wrap the serialization of a query and the relative query result (a set of Item) or a set of ServiceDescription as response to a service discovery query.
 * The <code>EnvelopeTypeGenerated</code> class is the direct JAXB representation of a Envelope; an example of a query envelope follows:
 * </p>
 * <pre>
 * &lt;envelope&gt;
 *	 &lt;query type="natural-language"&gt;
 *	   &lt;natural-language&gt;file.type has "text"&lt;/natural-language&gt;
 *	 &lt;/query&gt;
 *	 &lt;item resourceName="http://www.dir1/dir2/textfile.txt"&gt;
 *     &lt;item-description type="file" name="textfile.txt" description="This is a text file"&gt;
 *       &lt;attribute name="file.type" value="text"&gt;
 *       &lt;/attribute&gt;
 *     &lt;/item-description&gt;
 *   &lt;/item&gt;
 * &lt;/envelope&gt;
 *  
 * Example of a service discovery envelope follows:
 * &lt;envelope&gt;
 *	 &lt;service-query&gt;
 *     &lt;service-description name="NFS_CACHING_SERVICE"&gt;
 *       &lt;attribute name="OPERATION_TYPE"&gt;
 *         &lt;value&gt;READ-ONLY&lt;/value&gt;
 *       &lt;/attribute&gt;
 *     &lt;/service-description&gt;
 *     &lt;attribute name="nfs.transfer.timeout"&gt;
 *       &lt;value&gt;1000&lt;/value&gt;
 *     &lt;/attribute&gt;
 *   &lt;/service-query&gt;
 *	 &lt;service-description-result resourceName="http://www.dir1/dir2/nfscacheservice.txt"&gt;
 *	   &lt;service-description name="NFS_CACHING_SERVICE"&gt;
 *       &lt;attribute name="OPERATION_TYPE"&gt;
 *         &lt;value&gt;READ-ONLY&lt;/value&gt;
 *       &lt;/attribute&gt;
 *       &lt;attribute name="nfs.transfer.timeout"&gt;
 *         &lt;value&gt;1000&lt;/value&gt;
 *       &lt;/attribute&gt;
 *     &lt;/service-description&gt;
 *   &lt;/service-description-result&gt;
 * &lt;/envelope&gt;
 * </pre>
 */
public class Envelope {
    /** The wrapped JAXB Object */
    protected EnvelopeTypeGenerated impl;

    /**
     * Creates a new wrapped instance
     */
    public Envelope() {
        // Factory failure becomes an Error, so no checked exception escapes construction.
        try {
            impl = Util.getObjectFactory().createEnvelopeTypeGenerated();
        } catch (JAXBException jaxbex) {
            throw new Error(jaxbex);
        }
    }

    /**
     * Creates a new wrapper instance based on a pre-set JAXB instance
     * @param impl the JAXB Envelope instance
     */
    public Envelope(EnvelopeTypeGenerated impl) {
        this.impl = impl;
    }

    /**
     * Returns the JAXB Envelope instance
     * @return the JAXB Envelope instance
     */
    public EnvelopeTypeGenerated getImpl() {
        return impl;
    }

    /**
     * Tests envelope wrapped equality
     *
     * @param ob the Object to compare with
     *
     * @return <code>true</code> if the two Envelope objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        if (! (ob instanceof Envelope))
            return false;
        Envelope tob = (Envelope)ob;

        // Equality and hashCode both depend only on impl, which keeps them consistent with each
        // other.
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
     * Returns the enclosed query as a Query instance. Read-only property.
     * @return the enclosed query
     */
    public Query getQuery() {
        // Each call returns a new wrapper around the same JAXB object, so changes through it reach
        // this envelope.
        return new Query(impl.getQuery());
    }
    
    /**
     * Sets the enclosed query. Read-write property.
     * @param query the enclosed query
     */
    public void setQuery(Query query) {
        // Stores the caller's JAXB object itself; later changes to that query show up in this
        // envelope.
        impl.setQuery(query.getImpl());
    }
    
    /**
     * Returns the enclosed query scope as a QueryScope instance. Read-only property.
     * @return the enclosed query scope
     */
    public QueryScope getQueryScope() {
        return new QueryScope(impl.getQueryScope());
    }
    
    /**
     * Sets the enclosed query scope. Read-write property.
     * @param queryScope the enclosed query scope
     */
    public void setQueryScope(QueryScope queryScope) {
        impl.setQueryScope(queryScope.getImpl());
    }

    /**
     * Returns an iterator over the item description collection. Read-only property.
     * @return an iterator over the item description collection
     */
    public Iterator itemDescriptions() {
        // Fresh wrappers go into a HashSet, so iteration order is not document order and equal
        // descriptions appear once; removing through this iterator leaves the envelope unchanged.
        Set s = new HashSet(impl.getItemDescription().size());
        Iterator it = impl.getItemDescription().iterator();
        while (it.hasNext()) {
            ItemDescriptionTypeGenerated o = (ItemDescriptionTypeGenerated)it.next();
            s.add(new ItemDescription(o));
        }
        return s.iterator();
    }

    /**
     * Appends a item description to collection
     * @param itemDesc the Item Description to be added
     */
    public void addItemDescription(ItemDescription itemDesc) {
        // Adds the wrapped JAXB object itself, so later changes to itemDesc change this envelope
        // too.
        impl.getItemDescription().add(itemDesc.getImpl());
    }

    /**
     * Removes an item description from the collection
     * @param itemDesc the item description to be removed
     * @return <code>true</code> if the collection has been updated, <code>false</code> otherwise
     */
    public boolean removeItemDescription(ItemDescription itemDesc) {
        // Removal relies on the JAXB object's equals, not on identity of the wrapper.
        return impl.getItemDescription().remove(itemDesc.getImpl());
    }

    /**
     * Returns an iterator over the service description collection. Read-only property.
     * @return an iterator over the service description collection
     */
    public Iterator serviceDescriptions() {
        // Same as itemDescriptions: a set of new wrappers, unordered and with duplicates merged.
        Set s = new HashSet(impl.getServiceDescription().size());
        Iterator it = impl.getServiceDescription().iterator();
        while (it.hasNext()) {
            ServiceDescriptionTypeGenerated o = (ServiceDescriptionTypeGenerated)it.next();
            s.add(new ServiceDescription(o));
        }
        return s.iterator();
    }

    /**
     * Appends a service description to collection
     * @param serviceDescription the service description to be added
     */
    public void addServiceDescription(ServiceDescription serviceDescription) {
        impl.getServiceDescription().add(serviceDescription.getImpl());
    }
    
    /**
     * Removes a service description from the collection
     * @param serviceDescription the service description to be removed
     * @return <code>true</code> if the collection has been updated, <code>false</code> otherwise
     */
    public boolean removeServiceDescription(ServiceDescription serviceDescription) {
        return impl.getServiceDescription().remove(serviceDescription.getImpl());
    }
    
    /**
     * Returns the number of service description contained in this envelope
     * @return the number of service description contained in this envelope
     */
    public int numberOfServiceDescriptions() {
        // Counts the underlying list, so duplicates hidden by serviceDescriptions() are counted
        // here.
        return impl.getServiceDescription().size();
    }
}
