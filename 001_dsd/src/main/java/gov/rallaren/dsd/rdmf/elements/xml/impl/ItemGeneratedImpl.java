/*
 * Maps an XML element named item, with an empty namespace, onto the database item content
 * inherited from DatabaseItemTypeGeneratedImpl. Writing emits the item start tag, passes namespace
 * declarations, attributes and body content to the superclass, then closes the tag. Reading runs
 * through the inner Unmarshaller, a state machine: state 0 expects the item start tag, state 1
 * hands an itemDescription child to the superclass's unmarshaller and resumes in state 2, state 2
 * waits for the item end tag, and state 3 returns later events to the parent handler. Class
 * objects are loaded by name on first need and cached in static fields.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import gov.rallaren.dsd.rdmf.elements.xml.ItemGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemGeneratedImpl extends DatabaseItemTypeGeneratedImpl implements ItemGenerated, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Resolved while the class initializes; if JAXBVersion cannot be found, loadClass raises
     * NoClassDefFoundError and initialization fails.
     */
    public final static Class version = (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.jaxbVersionClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.jaxbVersionClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.jaxbVersionClass;

    /**
     * Shared by all instances and filled on the first createRawValidator call.
     */
    private static Grammar schemaFragment;

    static java.lang.Class jaxbVersionClass;
    static java.lang.Class itemGeneratedClass;

    /**
     * Uses the same itemGeneratedClass cache as getPrimaryInterface, so whichever runs first loads
     * the interface and the other reuses it.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.itemGeneratedClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.itemGeneratedClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.ItemGenerated")):gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.itemGeneratedClass;
    }

    /**
     * Together with the local name below, this is the element name that serializeBody writes and
     * the Unmarshaller matches.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "item";
    }

    /**
     * Each call returns a new handler bound to this instance, so parsed content is stored in this
     * object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer needs this order: start tag, namespace declarations, attributes, content,
        // end tag.
        context.startElement("", "item");
        // Calls the superclass versions because this class's own serializeURIs and
        // serializeAttributes write nothing.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * The item element adds no attributes of its own; inherited ones are written through super in
     * serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {

    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {

    }

    public java.lang.Class getPrimaryInterface() {
        return (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.itemGeneratedClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.itemGeneratedClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.ItemGenerated")):gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl.itemGeneratedClass;
    }

    /**
     * The grammar is built once and cached; each call wraps the cached grammar in a new
     * declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Rethrows a missing class as an Error, so callers such as static initializers need not handle
     * a checked exception.
     */
    static java.lang.Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Sets the state after the main constructor has run, so a handler can start partway
         * through the element.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing ItemGeneratedImpl is the object this handler fills in.
         */
        public Object owner() {
            return ItemGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int ____vv = state;
            switch (____vv) {
                case 1:
                    // The == tests compare references, so they match only when the caller passes
                    // the very same string instances as these literals.
                    if (("itemDescription" == ___local)&&("" == ___uri)) {
                        // Parses the itemDescription subtree with the superclass's handler on this
                        // same object; when that handler finishes, this one resumes in state 2.
                        spawnHandlerFromEnterElement(((DatabaseItemTypeGeneratedImpl) ItemGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case 3:
                    // State 3 means the item element is complete, so the event is passed back to
                    // the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 0:
                    if (("item" == ___local)&&("" == ___uri)) {
                        // The attributes stay on the context stack until the closing item tag pops
                        // them in state 2.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            // Any event that matches no case falls through to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ____vv = state;
            switch (____vv) {
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 2:
                    // Only the closing item tag ends state 2; other end tags go to the base
                    // handler.
                    if (("item" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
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
            int ____vv = state;
            // After the element ends, attribute events also go back to the parent handler.
            if (____vv == 3) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ____vv = state;
            if (____vv == 3) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                int ____vv = state;
                // Only state 3 handles text; in any other state the text is dropped and the base
                // handler never sees it.
                switch (____vv) {
                    case 3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A runtime failure while handling text is reported through the base handler
                // instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
