/*
 * Wraps a generated JAXB agent-properties object so callers work with ServiceDescription wrappers
 * and XML streams instead of the generated interface. The impl field holds all state, and every
 * accessor reads or edits the network-description and query-response lists through it.
 * Serialization uses Util's shared marshaller and unmarshaller under one global lock. fromStream
 * swaps impl for the newly parsed object.
 */
package gov.rallaren.dsd.discofish.elements;

import gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesGenerated;
import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.Element;
import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;

@SuppressWarnings("unchecked")
public class AgentProperties implements Element {
    /**
     * fromStream can replace this field outright, so a reference obtained earlier from getImpl may
     * then point at an object this wrapper no longer holds.
     */
    protected AgentPropertiesGenerated impl;
    
    public AgentProperties() {
        try {
            // Uses Util's cached ObjectFactory. Construction throws no checked exception because a
            // JAXBException is rethrown as an Error.
            this.impl = Util.getObjectFactory().createAgentPropertiesGenerated();
        } catch (JAXBException jaxbex) {
            throw new java.lang.Error(jaxbex);
        }
    }
    
    public AgentProperties(AgentPropertiesGenerated impl) {
        this.impl = impl;
    }
    
    public AgentPropertiesGenerated getImpl() {
        return this.impl;
    }
    
    public void toStream(OutputStream out) throws java.io.IOException {
        // Util hands out one shared static marshaller, so every element class locks the same
        // object before using it.
        synchronized(gov.rallaren.dsd.rdmf.elements.Lock.getLock()) {
            try {
                Util.getMarshaller().marshal(this.impl, out);
            } catch(JAXBException jaxbex) {
                throw new ElementException(jaxbex);
            }
        }
    }

    public void fromStream(InputStream in) throws java.io.IOException {
        synchronized(gov.rallaren.dsd.rdmf.elements.Lock.getLock()) {
            try {
                // The cast throws ClassCastException when the stream's root is the other type the
                // context knows, nodeProperties. On any failure the assignment never happens, so
                // impl keeps its old value.
                this.impl = (AgentPropertiesGenerated) Util.getUnmarshaller().unmarshal(in);
            } catch(JAXBException jaxbex) {
                throw new ElementException(jaxbex);
            }
        }
    }
    
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        
        if (!(ob instanceof AgentProperties))
            return false;

        AgentProperties tob = (AgentProperties) ob;
            
        // Two wrappers are equal when both impls are null or when impl.equals holds, so equality
        // rests on the generated class's own equals.
        if (this.impl != null) {
            if (tob.impl == null)
            	return false;
            if (!this.impl.equals(tob.impl))
                return false;
        } else if (tob.impl != null)
            return false;
        
        return true;
    }
    
    public int hashCode() {
        int h = 0;
        // With h starting at 0 this is just impl.hashCode(), or 0 for a null impl. For example, an
        // impl hash of 42 gives 127*0+42 = 42, which stays consistent with equals.
        h = 127 * h + (impl != null ? impl.hashCode() : 0);
        return h;
    } 
    
    public String toString() {
        return this.impl.toString();
    }

    public gov.rallaren.dsd.rdmf.elements.ServiceDescription getDefaultNetworkDescription() {
        // Wraps element 0 of the list, so the first description added is the default; an empty
        // list yields null.
        return this.impl.getNetworkDescriptions().size() != 0 ? new gov.rallaren.dsd.rdmf.elements.ServiceDescription((ServiceDescriptionTypeGenerated) this.impl.getNetworkDescriptions().get(0)) : null;
    }
    
    public Iterator networkDescriptions() {
        // Copies wrappers into a HashSet, so iteration does not follow list order and wrappers
        // that ServiceDescription.equals treats as equal appear once. Removing through the
        // returned iterator leaves impl's list untouched.
        Set s = new HashSet(this.impl.getNetworkDescriptions().size());
        Iterator it = this.impl.getNetworkDescriptions().iterator();
        while (it.hasNext()) {
            ServiceDescriptionTypeGenerated o = (ServiceDescriptionTypeGenerated) it.next();
            s.add(new gov.rallaren.dsd.rdmf.elements.ServiceDescription(o));
        }
        return s.iterator();
    }
    
    public void addNetworkDescription(gov.rallaren.dsd.rdmf.elements.ServiceDescription itemDesc) {
        // Stores the generated object taken from the wrapper, not the wrapper itself, in impl's
        // list.
        this.impl.getNetworkDescriptions().add(itemDesc.getImpl());
    }
    
    public boolean removeNetworkDescription(gov.rallaren.dsd.rdmf.elements.ServiceDescription itemDesc) {
        // Removal matches generated objects through the list's own remove and returns false when
        // nothing matches.
        return this.impl.getNetworkDescriptions().remove(itemDesc.getImpl());
    }

    public int numberOfNetworkDescriptions() {
        return this.impl.getNetworkDescriptions().size();
    }
    
    public Iterator queryResponseDescriptions() {
        Set s = new HashSet(this.impl.getQueryResponseDescriptions().size());
        Iterator it = this.impl.getQueryResponseDescriptions().iterator();
        while (it.hasNext()) {
            ServiceDescriptionTypeGenerated o = (ServiceDescriptionTypeGenerated) it.next();
            s.add(new gov.rallaren.dsd.rdmf.elements.ServiceDescription(o));
        }
        return s.iterator();
    }
    
    public void addQueryResponseDescription(gov.rallaren.dsd.rdmf.elements.ServiceDescription itemDesc) {
        this.impl.getQueryResponseDescriptions().add(itemDesc.getImpl());
    }
    
    public boolean removeQueryResponseDescription(gov.rallaren.dsd.rdmf.elements.ServiceDescription itemDesc) {
        return this.impl.getQueryResponseDescriptions().remove(itemDesc.getImpl());
    }

    public int numberOfQueryResponseDescriptions() {
        return this.impl.getQueryResponseDescriptions().size();
    }
}
