package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Interface implemented by a generated class to support marshalling
 * capability.
 * 
 */
public interface XMLSerializable extends com.sun.xml.bind.JAXBObject {
    /** Serializes the body. */
    void serializeBody(XMLSerializer serializer) throws SAXException;

    /** Serializes attributes. */
    void serializeAttributes(XMLSerializer serializer) throws SAXException;
    
    /** Gives opportunity to declare namespaces (prefix) */
    void serializeURIs(XMLSerializer serializer) throws SAXException;
}
