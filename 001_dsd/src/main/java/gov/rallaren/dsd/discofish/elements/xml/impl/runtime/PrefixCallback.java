package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import org.xml.sax.SAXException;

/**
 * Interface used for callback when namespace prefix is mapped to
 * a namespace.
 */
public interface PrefixCallback {
    /**
     * Implementations may stop processing by throwing SAXException.
     */
    void onPrefixMapping(String prefix, String namespace) throws SAXException;
}
