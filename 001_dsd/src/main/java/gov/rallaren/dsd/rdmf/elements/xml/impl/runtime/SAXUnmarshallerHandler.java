package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

/**
 * An UnmarshallerHandler that can also be told about validation events.
 * 
 */
public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
    /**
     * Called when an event (error or warning) occurs during the unmarshalling of an XML document.
     * 
     * @param event coming event
     * @param canRecover if true, unmashalling can recover from such event.
     * @throws SAXException If any SAX parsing exception, including wrapped exceptions.
     */
    void handleEvent(ValidationEvent event, boolean canRecover) throws SAXException;
}
