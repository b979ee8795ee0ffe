package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

/**
 * Some utility methods. This class is for marshallers and unmarshallers.
 * 
 */
public class Util {
	
	/**
	 * Rethrows a SAXException unchanged so it ends marshalling; any other exception is reported to
	 * the serializer as an ERROR event located at the caller.
	 */
	public static void handlePrintConversionException( Object caller, Exception e, XMLSerializer serializer ) throws SAXException {
		if(e instanceof SAXException)
			// pass through SAXExceptions. This allows us to terminate marshalling
			throw (SAXException)e;
		
		// otherwise report this error and continue marshalling
		ValidationEvent ve =
			new PrintConversionEventImpl(
				ValidationEvent.ERROR,
				e.getMessage(),
				new ValidationEventLocatorImpl(caller));
		
		// Returns normally after reporting, so marshalling goes on unless the serializer's error
		// handling throws.
		serializer.reportError(ve);
	}
}
