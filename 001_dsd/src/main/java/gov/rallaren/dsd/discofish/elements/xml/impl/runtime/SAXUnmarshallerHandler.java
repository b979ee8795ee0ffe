/*
 * Extends the standard unmarshaller handler with a hook for reporting validation events, each
 * flagged as recoverable or not.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
    
    void handleEvent( ValidationEvent event, boolean canRecover ) throws SAXException;
}
