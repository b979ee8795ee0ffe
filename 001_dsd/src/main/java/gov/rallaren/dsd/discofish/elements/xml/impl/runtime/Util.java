/*
 * Turns a failure that occurs while printing a value into a reported serialization error.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

/**
 *
 * Runtime utilities for the container classes.
 *
 */
public class Util {

    public static void handlePrintConversionException( Object caller, Exception e, XMLSerializer serializer )
        throws SAXException {
        // SAX exceptions propagate unchanged instead of being wrapped as an event.
        if (e instanceof SAXException)
            throw (SAXException)e;
        
        // Any other exception becomes an error-severity event that carries its message and is
        // located at the caller object.
        ValidationEvent ve = new PrintConversionEventImpl(
            ValidationEvent.ERROR,
            e.getMessage(),
            new ValidationEventLocatorImpl( caller ) );
        serializer.reportError( ve );
    }
}
