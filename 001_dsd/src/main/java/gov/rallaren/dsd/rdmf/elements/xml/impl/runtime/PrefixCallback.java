package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import org.xml.sax.SAXException;

/**
 * This interface allows an object to tell the namespace prefix being selected to the client.
 * 
 */
public interface PrefixCallback {
    /**
     * Called when a prefix is associated with a namespace URI.
     * 
     * @param prefix namespace prefix
     * @param uri namespace uri for given prefix
     * @throws SAXException If any SAX parsing exception, including wrapped exceptions.
     */
    void onPrefixMapping(String prefix, String uri) throws SAXException;
}
