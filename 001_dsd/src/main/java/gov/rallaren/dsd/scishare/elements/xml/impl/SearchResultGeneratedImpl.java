/*
 * Binds a search result made of a status string and an item description to and from XML. The
 * getters and setters hold the two fields. serializeBody writes them as a status element followed
 * by an itemDescription element. The inner Unmarshaller fills the same fields from SAX events by
 * moving through numbered states. When a type attribute appears, it hands the item description to
 * a child ItemDescriptionTypeGeneratedImpl handler, and control comes back in state 5. Validation
 * uses a grammar that is deserialized on first use and cached in a static field shared by every
 * instance.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.SearchResultGenerated;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchResultGeneratedImpl implements SearchResultGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Filled by setStatus, or by the unmarshaller from the text read in state 1; serializeBody
     * writes it out unchanged.
     */
    protected String _Status;
    /**
     * Besides setItemDescription, this is assigned the child object that enterAttribute spawns
     * when the type attribute is seen in state 4.
     */
    protected ItemDescriptionTypeGenerated _ItemDescription;
    /**
     * Null until the first createRawValidator call; after that it is reused by every instance.
     */
    private static Grammar schemaFragment;
    /**
     * Returns the same class as getPrimaryInterface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return SearchResultGenerated.class;
    }

    public String getStatus() {
        return _Status;
    }

    public void setStatus(String value) {
        _Status = value;
    }

    public ItemDescriptionTypeGenerated getItemDescription() {
        return _ItemDescription;
    }

    public void setItemDescription(ItemDescriptionTypeGenerated value) {
        _ItemDescription = value;
    }

    /**
     * Each call builds a fresh handler bound to this instance, starting in state 0, so the parsed
     * values land in this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new SearchResultGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Opening the element, ending namespace declarations and ending attributes must happen in
        // this order before any text is written.
        context.startElement("", "status");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A failed text conversion goes to Util.handlePrintConversionException instead of
            // propagating, and the status element is still closed on the next step.
            context.text(((String) _Status), "Status");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "itemDescription");
        // The child's namespace URIs, attributes and body are written in separate passes. Each
        // pass comes before the matching end call, because the serializer takes declarations, then
        // attributes, then content.
        context.childAsURIs(((JAXBObject) _ItemDescription), "ItemDescription");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _ItemDescription), "ItemDescription");
        context.endAttributes();
        context.childAsBody(((JAXBObject) _ItemDescription), "ItemDescription");
        context.endElement();
    }

    /**
     * Empty because this type puts no attributes of its own on its element; all its content is in
     * child elements.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Declares no namespace URIs of its own; the only URIs written come from the item description
     * in serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return SearchResultGenerated.class;
    }

    /**
     * The grammar is deserialized only once, but each call wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // State machine over the <status> and <itemDescription> child elements.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller start the handler at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the enclosing object as the one being filled.
         */
        public Object owner() {
            return SearchResultGeneratedImpl.this;
        }

        /**
         * The expected sequence is: status in state 0 moves to state 1, and itemDescription in
         * state 3 moves to state 4. In state 6 the element belongs to the parent.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int action = 0;
            switch (state) {
                case  0 :
                    // The names are compared with ==, so a match needs the same String instances
                    // as these literals, not just equal text.
                    if (("status" == ___local)&&("" == ___uri)) {
                        action = -1;
                        break ;
                    }
                    break;
                case  6 :
                    action = 1;
                    break;
                case  3 :
                    if (("itemDescription" == ___local)&&("" == ___uri)) {
                        action = 2;
                        break ;
                    }
                    break;
                case  4 :
                    int attIdx;
                    // If a type attribute is pending, it is consumed first. The same start-element
                    // event is then sent again to whichever handler the context now reports as
                    // current.
                    if ((attIdx = context.getAttribute("", "type"))>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement((___uri), (___local), (___qname), (__atts));
                        return ;
                    }
                    break;
            }
            switch (action) {
                case  0 :
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    break;
                case  1 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    break;
                case  2 :
                    context.pushAttributes(__atts, false);
                    state = 4;
                    break;
                default:
                    // Action -1 from state 0 reaches this default branch.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    break;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action = 0;
            switch (state) {
                // Closing status after its text moves on to state 3 to wait for itemDescription.
                case  2 :
                    if (("status" == ___local)&&("" == ___uri)) {
                        action = 1;
                        break ;
                    }
                    break;
                case  6 :
                    action = 2;
                    break;
                // State 5 is the return state the child handler was given. Closing itemDescription
                // here ends this object's content in state 6.
                case  5 :
                    if (("itemDescription" == ___local)&&("" == ___uri)) {
                        action = 3;
                        break ;
                    }
                    break;
                case  4 :
                    int attIdx;
                    if ((attIdx = context.getAttribute("", "type"))>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement((___uri), (___local), (___qname));
                        return ;
                    }
                    break;
            }
            switch (action) {
                case  0 :
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
                case  1 :
                    context.popAttributes();
                    state = 3;
                    break;
                case  3 :
                    context.popAttributes();
                    state = 6;
                    break;
                // Action 2 from state 6 lands here, so any end tag after the content is handed
                // back to the parent.
                default:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action = 0;
            switch (state) {
                case  4 :
                    // The type attribute on itemDescription is the trigger that starts parsing the
                    // item description.
                    if (("type" == ___local)&&("" == ___uri)) {
                        action = 1;
                        break ;
                    }
                    break;
                case  6 :
                    action = 2;
                    break;
            }
            switch (action) {
                case  0 :
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
                case  1 :
                    // The child handler is created with return state 5. That is why leaveElement
                    // expects the end of itemDescription in state 5.
                    _ItemDescription = ((ItemDescriptionTypeGeneratedImpl) spawnChildFromEnterAttribute((ItemDescriptionTypeGeneratedImpl.class), 5, ___uri, ___local, ___qname));
                    break;
                default:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int action = 0;
            switch (state) {
                case  4 :
                    int attIdx;
                    // As in enterElement, a pending type attribute is consumed before the event is
                    // sent again to the current handler.
                    if ((attIdx = context.getAttribute("", "type"))>= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute((___uri), (___local), (___qname));
                        return ;
                    }
                    break;
                case  6 :
                    action = 1;
                    break;
            }
            switch (action) {
                case  0 :
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
                default:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * Only state 1 stores text. In state 4 text is sent again after consuming the type
         * attribute, and in state 6 it goes to the parent. In every other state the text is
         * dropped without any error.
         */
        public void handleText(String value)
            throws SAXException
        {
            int action = 0;
            try {
                switch (state) {
                    case  1 :
                        action = 1;
                        break;
                    case  6 :
                        action = 2;
                        break;
                    case  4 :
                        int attIdx;
                        if ((attIdx = context.getAttribute("", "type"))>= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text((value));
                            return ;
                        }
                        break;
                }
                switch (action) {
                    case  1 :
                        eatText1(value);
                        // After the status text is stored, state 2 waits for the end of the status
                        // element.
                        state = 2;
                        break;
                    case  2 :
                        revertToParentFromText(value);
                        break;
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling text are reported through
                // handleUnexpectedTextException instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The text is stored as it is, with no trimming or type conversion. Any exception is
         * reported through handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Status = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Holds the JAXBVersion class from this package.
     */
    public final static Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);

}
