package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Runtime object used to unmarshal SAX2 events into JAXB objects.
 * 
 */
public interface UnmarshallingEventHandler {
    /** The container object that include the created object */
    Object owner();
    /** called when a child element is started  */
    void enterElement(String uri, String localName, String qname, Attributes atts) throws SAXException;
    /** called when a child element is ended */
    void leaveElement(String uri, String localName, String qname) throws SAXException;
    /** called when each relevant text (including characters events) are given. */
    void text(String text) throws SAXException;
    /** called when an attribute is started */
    void enterAttribute(String uri, String localName, String qname) throws SAXException;
    /** called when an attribute is ended */
    void leaveAttribute(String uri, String localName, String qname) throws SAXException;
    /** called for each child element when the child is unmarshalled. */
    void leaveChild(int nextState) throws SAXException;
}
