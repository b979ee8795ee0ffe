/*
 * Wraps a generated JAXB node-properties object, exposing its network-description list as
 * ServiceDescription wrappers and reading or writing it as XML. It follows the agent wrapper's
 * pattern but has no query-response list and no default-description accessor. All state lives in
 * impl. toStream and fromStream use Util's shared marshaller and unmarshaller under the global
 * element lock.
 */
package gov.rallaren.dsd.discofish.elements;

import gov.rallaren.dsd.discofish.elements.xml.NodePropertiesGenerated;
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
public class NodeProperties implements Element {
    protected NodePropertiesGenerated impl;
    
    public NodeProperties() {
        try {
            // Any JAXBException from the factory becomes an Error, so callers see no checked
            // exception.
            this.impl = Util.getObjectFactory().createNodePropertiesGenerated();
        } catch (JAXBException jaxbex) {
            throw new java.lang.Error(jaxbex);
        }
    }
    
    public NodeProperties(NodePropertiesGenerated impl) {
        this.impl = impl;
    }
    
    public NodePropertiesGenerated getImpl() {
        return this.impl;
    }
    
    public void toStream(OutputStream out) throws java.io.IOException {
        // Takes the same global lock as the other element classes because the marshaller is one
        // shared instance.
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
                // If the XML root is agentProperties, the cast fails with ClassCastException. On
                // any failure impl is left unchanged.
                this.impl = (NodePropertiesGenerated) Util.getUnmarshaller().unmarshal(in);
            } catch(JAXBException jaxbex) {
                throw new ElementException(jaxbex);
            }
        }
    }
    
    public boolean equals(Object ob) {
        if (this == ob)
            return true;
        
        if (!(ob instanceof NodeProperties))
            return false;

        NodeProperties tob = (NodeProperties) ob;
            
        // Two null impls compare equal; otherwise equality delegates to the generated object's
        // equals.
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
        // Works out to impl.hashCode(), or 0 when impl is null, which matches equals.
        h = 127 * h + (impl != null ? impl.hashCode() : 0);
        return h;
    } 
    
    public String toString() {
        return this.impl.toString();
    }
    
    public Iterator networkDescriptions() {
        // Builds a fresh HashSet of wrappers, so list order is lost, equal wrappers merge, and the
        // iterator is detached from impl's list.
        Set s = new HashSet(this.impl.getNetworkDescriptions().size());
        Iterator it = this.impl.getNetworkDescriptions().iterator();
        while (it.hasNext()) {
            ServiceDescriptionTypeGenerated o = (ServiceDescriptionTypeGenerated) it.next();
            s.add(new gov.rallaren.dsd.rdmf.elements.ServiceDescription(o));
        }
        return s.iterator();
    }
    
    public void addNetworkDescription(gov.rallaren.dsd.rdmf.elements.ServiceDescription itemDesc) {
        // Puts the wrapper's generated object into impl's list.
        this.impl.getNetworkDescriptions().add(itemDesc.getImpl());
    }
    
    public boolean removeNetworkDescription(gov.rallaren.dsd.rdmf.elements.ServiceDescription itemDesc) {
        return this.impl.getNetworkDescriptions().remove(itemDesc.getImpl());
    }

    public int numberOfNetworkDescriptions() {
        return this.impl.getNetworkDescriptions().size();
    }

}
