/*
 * Holds one item description (a type attribute, a name, an optional description, and lists of
 * attribute and service-description children) and converts it to and from XML. Writing goes
 * through serializeAttributes for the type attribute and serializeBody for child elements, always
 * in the order name, description, attribute entries, serviceDescription entries. Reading goes
 * through the inner Unmarshaller, a state machine whose state advances on each enter, leave and
 * text event, storing text into the fields and spawning child objects for list entries. When it
 * meets content that doesn't fit after the last position, it hands control back to its parent
 * handler. createRawValidator supplies a cached schema fragment for validation.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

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
 * Both lists are created in the constructor, so getAttribute and getServiceDescription never
 * return null, while the three String fields start as null until set or unmarshalled.
 */
public class ItemDescriptionTypeGeneratedImpl implements ItemDescriptionTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Filled from the "type" attribute by eatText1, either eagerly from the pushed attribute set
     * or through the enterAttribute/handleText/leaveAttribute path.
     */
    protected String _Type;
    /**
     * Holds AttributeTypeGeneratedImpl objects; serializeBody casts each entry to JAXBObject, so
     * anything added through getAttribute must be one.
     */
    protected ListImpl _Attribute;
    protected String _Description;
    protected String _Name;
    /**
     * Holds ServiceDescriptionTypeGeneratedImpl objects added by the unmarshaller; serializeBody
     * casts each entry to JAXBObject.
     */
    protected ListImpl _ServiceDescription;
    /**
     * Resolved once during class initialisation through classForName; if that class is absent,
     * loading this class fails with NoClassDefFoundError.
     */
    public final static Class version = (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.jaxbVersionClass == null) ? (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.jaxbVersionClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")) : gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.jaxbVersionClass;
    /**
     * Shared by all instances and filled on the first createRawValidator call; later calls reuse
     * it.
     */
    private static Grammar schemaFragment;
    /**
     * These static Class slots cache lookups made by classForName, so each name is resolved at
     * most once per slot, apart from races between threads that both see null.
     */
    static Class jaxbVersionClass;
    static Class itemDescriptionTypeGeneratedClass;
    static Class attributeTypeGeneratedImplClass;
    static Class serviceDescriptionTypeGeneratedImplClass;

    /**
     * Uses the same lazy cache as getPrimaryInterface: the first call loads the interface and
     * stores it, later calls return the stored Class.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.itemDescriptionTypeGeneratedClass == null) ? (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.itemDescriptionTypeGeneratedClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated")) : gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.itemDescriptionTypeGeneratedClass;
    }

    public String getType() {
        return _Type;
    }

    public void setType(String value) {
        _Type = value;
    }

    /**
     * Returns the live backing list rather than a copy, so callers add or remove entries directly
     * and the next serialization sees the change.
     */
    public List getAttribute() {
        return _Attribute;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    /**
     * Also the live list; serializeBody emits one serviceDescription element per entry, in list
     * order.
     */
    public List getServiceDescription() {
        return _ServiceDescription;
    }

    /**
     * Each list is wrapped in a ListImpl over a fresh ArrayList per instance, so objects never
     * share list storage.
     */
    public ItemDescriptionTypeGeneratedImpl() {
        _Attribute = new ListImpl(new ArrayList());
        _ServiceDescription = new ListImpl(new ArrayList());
    }

    /**
     * Each call returns a new handler bound to this object, so the parsed values land in this
     * instance's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.Unmarshaller(context);
    }

    /**
     * The serializer requires a fixed call order for each element: startElement, namespace
     * declarations, endNamespaceDecls, attributes, endAttributes, body, endElement. Reordering
     * these calls would break the produced XML.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        int idx_1 = 0;
        int len_1 = 0;
        // The name element is written unconditionally, even when _Name is null. Any exception from
        // the text conversion is passed to Util.handlePrintConversionException instead of ending
        // serialization.
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(((String) _Name), "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Description is optional: when null, no description element is written at all, which
        // matches the unmarshaller skipping from state 6 to 9.
        if (_Description!= null) {
            context.startElement("", "description");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(((String) _Description), "Description");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Writes one "attribute" element per entry; with an empty list the loop body never runs
        // and no element appears.
        len = _Attribute.size();
        idx = 0;
        while (idx!= len) {
            context.startElement("", "attribute");
            // idx_0 and idx_2 are throwaway copies, so the URI and attribute passes read the same
            // entry as the body pass; only get(idx++) on the body call moves to the next entry.
            int idx_0 = idx;
            context.childAsURIs(((JAXBObject) _Attribute.get(idx_0++)), "Attribute");
            context.endNamespaceDecls();
            int idx_2 = idx;
            context.childAsAttributes(((JAXBObject) _Attribute.get(idx_2++)), "Attribute");
            context.endAttributes();
            // The child writes its own content inside the "attribute" element, so the child object
            // decides the inner structure.
            context.childAsBody(((JAXBObject) _Attribute.get(idx++)), "Attribute");
            context.endElement();
        }
        // Same per-entry sequence as the attribute loop, using idx_3/idx_4 copies and advancing
        // only on the body call.
        len_1 = _ServiceDescription.size();
        idx_1 = 0;
        while (idx_1!= len_1) {
            context.startElement("", "serviceDescription");
            int idx_3 = idx_1;
            context.childAsURIs(((JAXBObject) _ServiceDescription.get(idx_3++)), "ServiceDescription");
            context.endNamespaceDecls();
            int idx_4 = idx_1;
            context.childAsAttributes(((JAXBObject) _ServiceDescription.get(idx_4++)), "ServiceDescription");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _ServiceDescription.get(idx_1++)), "ServiceDescription");
            context.endElement();
        }
    }

    /**
     * Writes the "type" attribute on the item's own element, always, even when _Type is null;
     * conversion failures go to Util.handlePrintConversionException.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        int idx_1 = 0;
        int len_1 = 0;
        context.startAttribute("", "type");
        try {
            context.text(((String) _Type), "Type");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        len = _Attribute.size();
        idx = 0;
        while (idx!= len) {
            idx = idx+ 1;
        }
        len_1 = _ServiceDescription.size();
        idx_1 = 0;
        while (idx_1!= len_1) {
            idx_1 = idx_1+ 1;
        }
    }

    /**
     * Declares no namespace URIs for this element itself; the children's URIs are emitted inside
     * serializeBody through childAsURIs.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        int idx_1 = 0;
        int len_1 = 0;
        len = _Attribute.size();
        idx = 0;
        while (idx!= len) {
            idx = idx+ 1;
        }
        len_1 = _ServiceDescription.size();
        idx_1 = 0;
        while (idx_1!= len_1) {
            idx_1 = idx_1+ 1;
        }
    }

    /**
     * Lazily loads and caches the interface Class in the same static slot that
     * PRIMARY_INTERFACE_CLASS uses.
     */
    public Class getPrimaryInterface() {
        return (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.itemDescriptionTypeGeneratedClass == null) ? (gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.itemDescriptionTypeGeneratedClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated")) : gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.itemDescriptionTypeGeneratedClass;
    }

    /**
     * The grammar is deserialized only on the first call and kept in the static field, but every
     * call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the static
     * initialisers and lazy lookups need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Expects, in order: the "type" attribute, a "name" element, an optional "description", then
     * zero or more "attribute" and zero or more "serviceDescription" elements. An attribute
     * element met after a serviceDescription is not accepted here; state 15 passes it to the
     * parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Starts in state 0, from which the type attribute is the first thing looked for.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------");
        }

        /**
         * Lets a handler resume mid-sequence: this(context) runs first and sets up the handler,
         * then state is overwritten with startState.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, the object whose fields this handler fills.
         */
        public Object owner() {
            return gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.this;
        }

        /**
         * Each event runs through a switch on state. A "continue GOTO" re-dispatches the same
         * event in a new state, which is how optional parts are skipped. Example: in state 6,
         * entering "attribute" sets state 9, then 9 matches "attribute", pushes its attributes and
         * moves to 10.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
// Element names are compared with ==, so a match needs the incoming name to be the same String
// instance as the literal, as with interned strings.
GOTO: while (true) {
                switch (state) {
                    // If the type attribute is already available in the context, it is consumed
                    // here (eatAttribute) and stored, then the event is retried in state 3, where
                    // the name element is expected.
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue GOTO;
                        }
                        break;
                    // Inside an "attribute" element, the nested "name" start is handed to a new
                    // AttributeTypeGeneratedImpl child. Control comes back in state 11, and the
                    // child is added to _Attribute.
                    case  10 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            _Attribute.add(((AttributeTypeGeneratedImpl) spawnChildFromEnterElement((gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.attributeTypeGeneratedImplClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.attributeTypeGeneratedImplClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl")):gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.attributeTypeGeneratedImplClass, 11, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  3 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    // No description element: state jumps to 9 and the same start tag is checked
                    // as a possible "attribute".
                    case  6 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue GOTO;
                    // After one attribute entry, another "attribute" repeats the loop,
                    // "serviceDescription" starts that list, and anything else falls through to
                    // state 15.
                    case  12 :
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        if (("serviceDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue GOTO;
                    // In the end state, only another serviceDescription is accepted; any other
                    // element ends this object and is replayed to the parent handler.
                    case  15 :
                        if (("serviceDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  9 :
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue GOTO;
                    // A "protocol" start inside serviceDescription spawns a
                    // ServiceDescriptionTypeGeneratedImpl child that returns in state 14; the new
                    // child is appended to _ServiceDescription.
                    case  13 :
                        if (("protocol" == ___local)&&("" == ___uri)) {
                            _ServiceDescription.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement((gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.serviceDescriptionTypeGeneratedImplClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.serviceDescriptionTypeGeneratedImplClass = gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl")):gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl.serviceDescriptionTypeGeneratedImplClass, 14, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                }
                // Reached when no case consumed the event; the base handler deals with the
                // unexpected element.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Stores the type attribute's value unchanged; any exception goes to
         * handleParseConversionException.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Type = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End tags pop the attribute set pushed by the matching start tag, so pushes and pops must
         * stay paired for the context's attribute stack to stay aligned.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
GOTO: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue GOTO;
                        }
                        break;
                    // The name element's text has been taken in state 4, so its end tag moves on
                    // to the optional description.
                    case  5 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  8 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  11 :
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  14 :
                        if (("serviceDescription" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    // An end tag while still in an optional state (for example an item with only a
                    // name) skips through 9 and 12 to 15 and then returns control to the parent.
                    case  6 :
                        state = 9;
                        continue GOTO;
                    case  12 :
                        state = 15;
                        continue GOTO;
                    // The item's own end tag arrives here; revertToParentFromLeaveElement passes
                    // it up so the parent can finish.
                    case  15 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  9 :
                        state = 12;
                        continue GOTO;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Only "type" is accepted as an attribute, and only in state 0; states 6, 9 and 12 skip
         * forward to 15, where the attribute goes to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
GOTO: while (true) {
                switch (state) {
                    // Going into state 1 makes the next handleText call store the value as _Type.
                    case  0 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue GOTO;
                    case  12 :
                        state = 15;
                        continue GOTO;
                    case  15 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue GOTO;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * State 0 again tries the pushed attribute set first, the same as in enterElement and
         * leaveElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
GOTO: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue GOTO;
                        }
                        break;
                    // Closes the type attribute opened in state 1; its text moved the state to 2,
                    // and the name element is expected next.
                    case  2 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  15 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue GOTO;
                    case  9 :
                        state = 12;
                        continue GOTO;
                    case  12 :
                        state = 15;
                        continue GOTO;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Text is only consumed in states 1, 4 and 7 (type, name, description). Any
         * RuntimeException while handling it is passed with the text to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
GOTO: while (true) {
                    switch (state) {
                        // Name text: stored in _Name, then state 5 waits for the name end tag.
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 3;
                                continue GOTO;
                            }
                            break;
                        case  15 :
                            revertToParentFromText(value);
                            return ;
                        case  9 :
                            state = 12;
                            continue GOTO;
                        // Attribute-value text received through the enterAttribute path; state 2
                        // waits for leaveAttribute.
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  12 :
                            state = 15;
                            continue GOTO;
                        case  6 :
                            state = 9;
                            continue GOTO;
                    }
                    // Text in any state without a case, and any state 0 case where the type
                    // attribute is not in the context, ends here without changing state or calling
                    // the base handler.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the name text unchanged; any exception goes to handleParseConversionException.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Name = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the description text unchanged; called only from state 7, after a description
         * start tag.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                _Description = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
