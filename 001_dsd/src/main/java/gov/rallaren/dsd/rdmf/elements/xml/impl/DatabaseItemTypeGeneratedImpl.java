/*
 * Holds one database item and moves it to and from XML: an optional resourceName string, one item
 * description and a live list of attribute children. serializeAttributes writes resourceName onto
 * an element that is already open. serializeBody writes the child elements, running the URI,
 * attribute and body phases for each child in that order. Reading runs through the inner
 * Unmarshaller, a state machine fed by SAX-style events. It fills this instance's fields, hands
 * each itemDescription and attribute element to a child object, and returns control to its parent
 * handler once the item content ends.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.DatabaseItemTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>Implementation of <code>DatabaseItemTypeGenerated</code>: attribute resourceName, then the
 * itemDescription element and any number of attribute elements.</p>
 */
public class DatabaseItemTypeGeneratedImpl implements DatabaseItemTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Optional: when null, serializeAttributes leaves the resourceName attribute out.
     */
    protected String _ResourceName;
    protected ItemDescriptionTypeGenerated _ItemDescription;
    /**
     * Created empty in the constructor and returned as is by getAttribute, so callers change the
     * content through that list. serializeBody writes one attribute element per entry, in list
     * order.
     */
    protected ListImpl _Attribute;
    /**
     * Evaluated during class initialization. If the named class cannot be loaded, classForName
     * throws NoClassDefFoundError and this class fails to initialize.
     */
    public final static Class version = ((DatabaseItemTypeGeneratedImpl.jaxbVersionClass == null)?(DatabaseItemTypeGeneratedImpl.jaxbVersionClass = DatabaseItemTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):DatabaseItemTypeGeneratedImpl.jaxbVersionClass);
    /**
     * Filled on the first createRawValidator call and reused by every later call, for all
     * instances.
     */
    private static Grammar schemaFragment;
    /**
     * These Class fields start null and are filled by name the first time they are needed, then
     * reused.
     */
    static Class jaxbVersionClass;
    static Class databaseItemTypeGeneratedClass;
    static Class itemDescriptionTypeGeneratedImplClass;
    static Class attributeTypeGeneratedImplClass;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ((databaseItemTypeGeneratedClass == null)?(databaseItemTypeGeneratedClass = DatabaseItemTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.DatabaseItemTypeGenerated")):databaseItemTypeGeneratedClass);
    }

    /**
     * Starts with an empty list, so size() and add() in serializeBody and the unmarshaller have a
     * list to work on for a new instance.
     */
    public DatabaseItemTypeGeneratedImpl() {
        _Attribute = new ListImpl(new ArrayList());
    }

    public ItemDescriptionTypeGenerated getItemDescription() {
        return _ItemDescription;
    }

    public void setItemDescription(ItemDescriptionTypeGenerated value) {
        _ItemDescription = value;
    }

    /**
     * Returns the live list, not a copy. serializeBody casts every entry to JAXBObject, so entries
     * added here must be of that kind.
     */
    public List getAttribute() {
        return _Attribute;
    }

    public String getResourceName() {
        return _ResourceName;
    }

    public void setResourceName(String value) {
        _ResourceName = value;
    }

    /**
     * Each call makes a new Unmarshaller bound to this instance, so the values it reads land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DatabaseItemTypeGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes itemDescription first, then one attribute element per list entry. For each element
     * the serializer gets namespace URIs, then attributes, then body, and each phase is closed
     * before the next starts.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        context.startElement("", "itemDescription");
        context.childAsURIs(((JAXBObject) _ItemDescription), "ItemDescription");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _ItemDescription), "ItemDescription");
        context.endAttributes();
        context.childAsBody(((JAXBObject) _ItemDescription), "ItemDescription");
        context.endElement();
        while (idx != len) {
            context.startElement("", "attribute");
            // idx_0 and idx_1 are throwaway copies, so the URI and attribute passes read the same
            // entry as the body pass, and only the body pass advances idx. With two entries, the
            // first pass reads entry 0 three times and leaves idx at 1.
            int idx_0 = idx;
            context.childAsURIs(((JAXBObject) _Attribute.get(idx_0 ++)), "Attribute");
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes(((JAXBObject) _Attribute.get(idx_1 ++)), "Attribute");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Attribute.get(idx ++)), "Attribute");
            context.endElement();
        }
    }

    /**
     * Writes resourceName only when it is set. A failure while printing the value goes to
     * Util.handlePrintConversionException instead of leaving this method from inside the try.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        if (_ResourceName!= null) {
            context.startAttribute("", "resourceName");
            try {
                context.text(((String) _ResourceName), "ResourceName");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx != len) {
            idx += 1;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        while (idx != len) {
            idx += 1;
        }
    }

    /**
     * Reports DatabaseItemTypeGenerated as the interface this implementation serves.
     */
    public Class getPrimaryInterface() {
        return (DatabaseItemTypeGenerated.class);
    }

    /**
     * Builds the grammar only on the first call and keeps it in the static field. Every call then
     * wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (DatabaseItemTypeGeneratedImpl.schemaFragment == null) {
            DatabaseItemTypeGeneratedImpl.schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(DatabaseItemTypeGeneratedImpl.schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static
     * initializers and lazy lookups that call this need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * State-machine driven unmarshaller for the item content: optional resourceName attribute,
     * itemDescription, then the attribute list.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller start the machine at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object whose fields this handler fills.
         */
        public java.lang.Object owner() {
            return DatabaseItemTypeGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // One event can pass through several states: state 0 moves to 3 and retries the event
            // with continue outer. Any element not allowed in the current state breaks out to
            // super.enterElement.
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // If resourceName is still pending in the context, it is consumed before
                        // anything else, and the same event is then handed to whichever handler is
                        // current. Without that attribute, the machine moves to state 3 and
                        // retries the event there.
                        attIdx = context.getAttribute("", "resourceName");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  3 :
                        // itemDescription is required at this point; any other element breaks out
                        // to the base handler. Its attributes are pushed so that state 4 can look
                        // up its type attribute.
                        if ((("itemDescription" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        else {
                            break outer;
                        }
                    case  4 :
                        // State 4 waits for the itemDescription type attribute. Without it, the
                        // element event is not accepted here.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            break outer;
                        }
                    case  6 :
                        // Another attribute element starts a new list entry. Anything else means
                        // the item content is over, and the event goes back to the parent handler.
                        if ((("attribute" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  7 :
                        // Each attribute element must open with a name element. That event starts
                        // an AttributeTypeGeneratedImpl child, which is added to the list at once.
                        // No case assigns state 8 directly; it is the value passed to this spawn.
                        if ((("name" == ___local)&&("" == ___uri))) {
                            DatabaseItemTypeGeneratedImpl.this._Attribute.add(((AttributeTypeGeneratedImpl) spawnChildFromEnterElement((((attributeTypeGeneratedImplClass == null)?(attributeTypeGeneratedImplClass = DatabaseItemTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl")):attributeTypeGeneratedImplClass)), 8, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        else {
                            break outer;
                        }
                    default:
                        break outer;
                }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "resourceName");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  4 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break outer;
                        }
                    case  5 :
                        // Closing itemDescription pops the attributes pushed when it opened, then
                        // moves on to the attribute list.
                        if ((("itemDescription" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        else {
                            break outer;
                        }
                    case  6 :
                        // In state 6 the item content is complete, so an end tag belongs to the
                        // parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  8 :
                        // Closing an attribute element returns to state 6, ready for another
                        // attribute or for the end of the item.
                        if ((("attribute" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        else {
                            break outer;
                        }
                    default:
                        break outer;
                }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // resourceName moves to state 1, so the next text event is taken as its
                        // value. Any other attribute in state 0 skips the optional attribute and
                        // is retried in state 3.
                        if ((("resourceName" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  4 :
                        if ((("type" == ___local)&&("" == ___uri))) {
                            // The type attribute starts an ItemDescriptionTypeGeneratedImpl child,
                            // which becomes _ItemDescription. No case assigns state 5 directly; it
                            // is the value passed to this spawn.
                            DatabaseItemTypeGeneratedImpl.this._ItemDescription = ((ItemDescriptionTypeGeneratedImpl) spawnChildFromEnterAttribute((((itemDescriptionTypeGeneratedImplClass == null)?(itemDescriptionTypeGeneratedImplClass = DatabaseItemTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl")):itemDescriptionTypeGeneratedImplClass)), 5, ___uri, ___local, ___qname));
                            return ;
                        }
                        else {
                            break outer;
                        }
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "resourceName");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 3;
                        continue outer;
                    case  2 :
                        // Ends the resourceName attribute and opens the itemDescription step.
                        if ((("resourceName" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        else {
                            break outer;
                        }
                    case  4 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            break outer;
                        }
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break outer;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "resourceName");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 3;
                            continue outer;
                        case  1 :
                            // Stores the attribute text as the resource name. For example,
                            // enterAttribute resourceName, then text db1, then leaveAttribute
                            // passes through states 1, 2 and 3 and leaves _ResourceName as db1.
                            DatabaseItemTypeGeneratedImpl.this._ResourceName = value;
                            state = 2;
                            return ;
                        case  4 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                // Text seen in state 4 with no pending type attribute is dropped,
                                // while element events in that case break out to the base handler.
                                return ;
                            }
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            // Text in any other state is ignored.
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime exceptions raised while handling text go to
                // handleUnexpectedTextException instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
