/*
 * Holds one transfer result (file name, destination, a list of item descriptions and a status) and
 * converts it to and from XML. serializeBody writes the child elements in a fixed order: fileName,
 * destination, each itemDescription, then status. The inner Unmarshaller reads SAX events back in
 * that same order and fills the same fields, creating child objects for item descriptions. Class
 * objects are looked up by name only when first needed and then kept in static fields. The
 * loadClass helper turns a missing class into a NoClassDefFoundError.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.TransferResultGenerated;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransferResultGeneratedImpl implements TransferResultGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected String _Status;
    /**
     * This list is created empty in the constructor and is never replaced. Both the getter and the
     * unmarshaller work on this one instance.
     */
    protected ListImpl _ItemDescription;
    protected String _Destination;
    protected String _FileName;
    /**
     * Set once in the static initializer to the loaded JAXBVersion class.
     */
    public static final Class version;
    /**
     * Built on the first createRawValidator call and reused by all instances after that.
     */
    private static Grammar schemaFragment;
    /**
     * These three fields cache class lookups. Each starts null and is filled by loadClass the
     * first time it is needed.
     */
    static Class jaxbVersionClass;
    static Class transferResultGeneratedClass;
    static Class itemDescriptionTypeGeneratedImplClass;

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        // Same lazy cache as getPrimaryInterface; both methods fill and read
        // transferResultGeneratedClass.
        return TransferResultGeneratedImpl.transferResultGeneratedClass != null ? TransferResultGeneratedImpl.transferResultGeneratedClass : (TransferResultGeneratedImpl.transferResultGeneratedClass = loadClass("gov.rallaren.dsd.scishare.elements.xml.TransferResultGenerated"));
    }

    public TransferResultGeneratedImpl()
    {
        // Starts as an empty list, so serializing a fresh object writes no itemDescription
        // elements but still writes the other three.
        _ItemDescription = new ListImpl(new ArrayList());
    }

    public String getStatus()
    {
        return _Status;
    }

    public void setStatus(String value)
    {
        _Status = value;
    }

    public List getItemDescription()
    {
        // Returns the field itself, not a copy, so callers change the object's content by adding
        // to or removing from this list.
        return _ItemDescription;
    }

    public String getDestination()
    {
        return _Destination;
    }

    public void setDestination(String value)
    {
        _Destination = value;
    }

    public String getFileName()
    {
        return _FileName;
    }

    public void setFileName(String value)
    {
        _FileName = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // idx2 walks the item list from 0 up to the size read here, which is taken once before any
        // output is written.
        int idx2 = 0;
        int len2 = _ItemDescription.size();
        // Each element follows the same sequence: start, end namespace declarations, end
        // attributes, text, then end. fileName, destination and status are written even when their
        // field is null.
        context.startElement("", "fileName");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_FileName, "FileName");
        }
        catch (Exception e)
        {
            // If a value cannot be printed as text, the error goes to Util and this method does
            // not throw directly.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "destination");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_Destination, "Destination");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        while (idx2 != len2) 
        {
            context.startElement("", "itemDescription");
            // idxUris and idxAttributes are throwaway copies of idx2. Only the childAsBody call
            // advances idx2, so each item is visited once per loop pass. With two items the loop
            // runs for indexes 0 and 1 and stops when idx2 reaches 2.
            int idxUris = idx2;
            // Each item adds its namespace URIs, then its attributes, then its body, so that each
            // part falls in the right place in the enclosing element.
            context.childAsURIs((JAXBObject)_ItemDescription.get(idxUris++), "ItemDescription");
            context.endNamespaceDecls();
            int idxAttributes = idx2;
            context.childAsAttributes((JAXBObject)_ItemDescription.get(idxAttributes++), "ItemDescription");
            context.endAttributes();
            context.childAsBody((JAXBObject)_ItemDescription.get(idx2++), "ItemDescription");
            context.endElement();
        }
        context.startElement("", "status");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_Status, "Status");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int len2 = _ItemDescription.size();
        for (int idx2 = 0; idx2 != len2; idx2++)
            ;
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int len2 = _ItemDescription.size();
        for (int idx2 = 0; idx2 != len2; idx2++)
            ;
    }

    public Class getPrimaryInterface()
    {
        // Filled on first use; if two threads race here, the worst case is that both load the same
        // class.
        return TransferResultGeneratedImpl.transferResultGeneratedClass != null ? TransferResultGeneratedImpl.transferResultGeneratedClass : (TransferResultGeneratedImpl.transferResultGeneratedClass = loadClass("gov.rallaren.dsd.scishare.elements.xml.TransferResultGenerated"));
    }

    public DocumentDeclaration createRawValidator()
    {
        // The deserialized grammar is cached, but each call still wraps it in a new
        // REDocumentDeclaration.
        if (schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error, so a missing class shows up at the point
            // of first use, not as a checked failure the caller must handle.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static 
    {
        // Runs when the class is loaded, so a missing JAXBVersion class makes this class fail to
        // initialize.
        version = (jaxbVersionClass == null ? (jaxbVersionClass = loadClass("gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion")) : jaxbVersionClass);
    }

    // State machine over SAX events: fileName, destination, itemDescription*, status.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return TransferResultGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // States follow the element order. A start tag moves 0 to 1 for fileName, 3 to 4 for
            // destination, 6 or 9 to 7 for itemDescription, and 6 or 9 to 10 for status. State 9
            // allows itemDescription to repeat, and going from 6 straight to 10 allows zero items.
            // Names are compared with ==, so they match only when they are the same string
            // instances as the literals.
            switch (state) {
			case (0):
				if ((("fileName" == ___local) && ("" == ___uri))) {
					context.pushAttributes(__atts, true);
					state = 1;
					return;
				}
				break;
			case (3):
				if ((("destination" == ___local) && ("" == ___uri))) {
					context.pushAttributes(__atts, true);
					state = 4;
					return;
				}
				break;
			case (6):
			case (9):
				if ((("itemDescription" == ___local) && ("" == ___uri))) {
					context.pushAttributes(__atts, false);
					state = 7;
					return;
				} else {
					if ((("status" == ___local) && ("" == ___uri))) {
						context.pushAttributes(__atts, true);
						state = 10;
						return;
					}
				}
				break;
			case (12):
				// State 12 means status has closed, so any further event goes back to the parent
				// handler.
				revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
				return;
			case (7):
				// In state 7 an itemDescription has opened but no child handler has been made yet.
				// Consuming its type attribute lets a child be created, and the event is then
				// passed to whatever handler is current.
				int attIdx;
				attIdx = context.getAttribute("", "type");
				if (attIdx >= 0) {
					context.consumeAttribute(attIdx);
					context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
					return ;
				}
				break;
            	default:
            		break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
        	int attIdx;
            // End tags close the element that the matching start state opened: 2 to 3, 5 to 6, 8
            // to 9 and 11 to 12.
            switch (state) {
			case (2):
				if ((("fileName" == ___local) && ("" == ___uri))) {
					context.popAttributes();
					state = 3;
					return;
				}
				break;
			case (5):
				if ((("destination" == ___local) && ("" == ___uri))) {
					context.popAttributes();
					state = 6;
					return;
				}
				break;
			case (11):
				if ((("status" == ___local) && ("" == ___uri))) {
					context.popAttributes();
					state = 12;
					return;
				}
				break;
			case (12):
				revertToParentFromLeaveElement(___uri, ___local, ___qname);
				return;
			case (8):
				if ((("itemDescription" == ___local) && ("" == ___uri))) {
					context.popAttributes();
					state = 9;
					return;
				}
				break;
			case (7):
				attIdx = context.getAttribute("", "type");
				if (attIdx >= 0) {
					context.consumeAttribute(attIdx);
					context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
					return ;
				}
				break;
            	default:
            		break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
			case (12):
				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
				return;
			case (7):
				if ((("type" == ___local) && ("" == ___uri))) {
					((_ItemDescription)).add(((ItemDescriptionTypeGeneratedImpl) spawnChildFromEnterAttribute((((itemDescriptionTypeGeneratedImplClass == null)?(itemDescriptionTypeGeneratedImplClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl")):itemDescriptionTypeGeneratedImplClass)), (8), ___uri, ___local, ___qname)));
					return ;
				}
				break;
            	default:
            		break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
			case (12):
				revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
				return;
			case (7):
				attIdx = context.getAttribute("", "type");
				if (attIdx >= 0) {
					context.consumeAttribute(attIdx);
					context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
					return ;
				}
				break;
            	default:
            		break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                // Text is accepted only in states 1, 4 and 10, where it sets fileName, destination
                // or status and moves to the following state. In state 7 with no type attribute,
                // and in every other state, text is dropped without error.
                switch (state) {
					case (12):
						revertToParentFromText(value);
						return;
					case (4):
						eatText1(value);
						state = 5;
						return;
					case (10):
						eatText2(value);
						state = 11;
						return;
					case (1):
						eatText3(value);
						state = 2;
						return;
					case (7):
						attIdx = context.getAttribute("", "type");
						if (attIdx >= 0) {
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().text(value);
							return ;
						}
						return;
					default:
						return;
                }
            } catch (RuntimeException e) {
                // Any runtime failure while storing text goes to the base handler, together with
                // the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            // Overrides the state set by the one-argument constructor, so a caller can start
            // parsing partway through the sequence.
            state = startState;
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "-------------");
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // Stores the text as-is, with no conversion. eatText2 and eatText3 below do the
                // same for status and file name.
                _Destination = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

		private	void eatText2(String value) throws SAXException {
			try {
				_Status = value;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		private	void eatText3(String value) throws SAXException {
			try {
				_FileName = value;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}
    }
}
