/*
 * Defines how a content-tree object writes itself to an XMLSerializer in three separate parts: its
 * body, its attributes, and its namespace URI declarations.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import org.xml.sax.SAXException;

public interface XMLSerializable extends com.sun.xml.bind.JAXBObject {

    void serializeBody( XMLSerializer target )
        throws SAXException;

    void serializeAttributes( XMLSerializer target )
        throws SAXException;

    /**
     * Dumps namespace URI declaration attributes if there's any.
     */
    void serializeURIs( XMLSerializer target )
        throws SAXException;
}
