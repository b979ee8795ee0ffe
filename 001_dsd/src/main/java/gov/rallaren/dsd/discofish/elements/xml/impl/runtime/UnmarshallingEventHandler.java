package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the events of the unmarshalling process.
 */

public interface UnmarshallingEventHandler {
    /**
     * Returns the object that owns this handler.
     */
    public Object owner();

    /**
     * Notify the beginning of an element.
     *
     * @throws SAXException on error
     */
    public void enterElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes atts )
        throws SAXException;

    /**
     * Notify end of an element.
     *
     * @throws SAXException on error
     */
    public void leaveElement(
        String namespaceURI,
        String localName,
        String qName )
        throws SAXException;

    /**
     * Notify text of the current element.
     *
     * @throws SAXException on error
     */
    public void text( String value )
        throws SAXException;

    /**
     * Notify the beginning of an attribute.
     *
     * @throws SAXException on error
     */
    public void enterAttribute(
        String namespaceURI,
        String localName,
        String qName )
        throws SAXException;

    /**
     * Notify the end of an attribute.
     *
     * @throws SAXException on error
     */
    public void leaveAttribute(
        String namespaceURI,
        String localName,
        String qName )
        throws SAXException;

    /**
     * Notify end of a child element.
     *
     * @throws SAXException on error
     */
    public void leaveChild( int nextState )
        throws SAXException;
}
