/*
 * Maps a user identity XML element to an object with a type attribute, a name string and a list of
 * attribute children, and converts it in both directions. Reading goes through the inner
 * Unmarshaller, a state machine driven by SAX-style callbacks. It fills _Type, then _Name, then
 * _Attribute, and hands the content of each attribute element to a spawned
 * AttributeTypeGeneratedImpl handler. Writing goes through serializeURIs, serializeAttributes and
 * serializeBody, which an XMLSerializer calls to emit the type attribute, a name element and one
 * attribute element per list entry. Class objects used by both paths are loaded on first use by
 * loadClass and cached in static fields.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.UserType;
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

public class UserIdentityTypeGeneratedImpl implements UserIdentityTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Holds the value of the "type" attribute; serializeAttributes writes it out, and eatText1
     * fills it during unmarshalling.
     */
    protected UserType _Type;
    /**
     * Live list of attribute child objects. Unmarshalling appends one AttributeTypeGeneratedImpl
     * per attribute element, and serializeBody casts each entry to JAXBObject, so any other kind
     * of entry makes writing fail with ClassCastException.
     */
    protected ListImpl _Attribute = new ListImpl(new ArrayList());
    protected String _Name;
    /**
     * Resolved while the class initializes: jaxbVersionClass is still null at that point, so
     * loadClass loads the version class, stores it there, and both fields end up holding the same
     * Class.
     */
    public final static Class version = (gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.jaxbVersionClass == null) ? (gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.jaxbVersionClass = gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.jaxbVersionClass;
    /**
     * Cached grammar, built on the first createRawValidator call and shared by every instance
     * afterwards.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * Caches for the Class lookups done by PRIMARY_INTERFACE_CLASS, getPrimaryInterface and the
     * Unmarshaller; each stays null until it is first needed.
     */
    static Class primaryInterfaceClass;
    static Class attributeTypeClass;

    /**
     * Returns the UserIdentityTypeGenerated interface class, loading it through loadClass on the
     * first call and reusing the cached value after that; getPrimaryInterface performs the same
     * lookup.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.primaryInterfaceClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.primaryInterfaceClass = gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated")):gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.primaryInterfaceClass;
    }

    public UserType getType() {
        return _Type;
    }

    public void setType(UserType value) {
        _Type = value;
    }

    /**
     * Returns the backing list itself, so callers add or remove attribute entries through it and
     * serializeBody writes whatever it then holds.
     */
    public List getAttribute() {
        return _Attribute;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    /**
     * Each call yields a fresh handler bound to this instance; its state machine writes straight
     * into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes the element content: first a "name" element holding _Name, then one "attribute"
     * element per list entry in list order, so two entries give two attribute elements.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        // Each element follows the serializer's phase order: start, namespace declarations,
        // endNamespaceDecls, attributes, endAttributes, body text or children, endElement.
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Any exception from converting _Name to text is passed to
            // Util.handlePrintConversionException instead of propagating from here.
            context.text(_Name, "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        while (idx!= len) {
            context.startElement("", "attribute");
            // uriIdx and attIdx copy idx, so the same entry supplies the namespace URIs, the
            // attributes and the body; only the idx++ in the childAsBody call advances to the next
            // entry.
            int uriIdx = idx;
            context.childAsURIs(((JAXBObject) _Attribute.get(uriIdx++)), "Attribute");
            context.endNamespaceDecls();
            int attIdx = idx;
            context.childAsAttributes(((JAXBObject) _Attribute.get(attIdx++)), "Attribute");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Attribute.get(idx++)), "Attribute");
            context.endElement();
        }
    }

    /**
     * Writes the single "type" attribute of this element from _Type.toString().
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        context.startAttribute("", "type");
        try {
            // If _Type is null, toString throws NullPointerException, which the catch routes to
            // Util.handlePrintConversionException like any other conversion failure.
            context.text(_Type.toString(), "Type");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        while (idx!= len) {
            idx += 1;
        }
    }

    /**
     * This object contributes no namespace declarations; the loop only steps through the list
     * indices and emits nothing.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int len = _Attribute.size();
        int idx = 0;
        while (idx!= len) {
            idx += 1;
        }
    }

    public Class getPrimaryInterface() {
        return (gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.primaryInterfaceClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.primaryInterfaceClass = gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated")):gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.primaryInterfaceClass;
    }

    /**
     * Builds a validator from the cached grammar; the grammar is deserialized only while
     * schemaFragment is still null, then reused.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the static
     * initializer and the lazy lookups need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine reading the "type" attribute, the "name" element and the "attribute" elements.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Binds the handler to the shared unmarshalling context; the base class receives the
         * string argument as given.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Runs the public constructor and then overwrites state, so the machine can begin at any
         * state number instead of where the base constructor left it.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, the object whose fields this handler fills.
         */
        public Object owner() {
            return gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.this;
        }

        /**
         * Dispatches a start tag on the current state. Cases that change state and continue re-run
         * the switch for the same tag, and cases that break fall through to the base class
         * handler. The == tests compare references, so names match only when the context passes
         * interned strings like these literals.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // In state 0 the type may already sit in the pushed attribute set. When it
                        // is found, it is consumed, parsed into _Type, and the machine jumps to
                        // state 3 to re-handle this same tag; leaveElement, leaveAttribute and
                        // handleText repeat this step.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        break;
                    // State 6 follows the closing name tag: an "attribute" tag opens the first
                    // entry, and anything else moves to state 9 to be re-handled there.
                    case  6 :
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return;
                        }
                        state = 9;
                        continue;
                    case  7 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            // The "name" tag inside an attribute element starts the child's
                            // content, so a new AttributeTypeGeneratedImpl handler takes over from
                            // this tag and its object is appended to _Attribute at once. The value
                            // 8 is the state this machine continues from, which is where the
                            // closing attribute tag is handled.
                            _Attribute.add(((AttributeTypeGeneratedImpl) spawnChildFromEnterElement((gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.attributeTypeClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.attributeTypeClass = gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl")):gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl.attributeTypeClass, 8, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case  9 :
                        // State 9 loops back to 7 for each further "attribute" tag; any other tag
                        // belongs to the parent, so control reverts to the parent handler with the
                        // same event.
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    case  3 :
                        // After the type, the only accepted tag is "name"; its text is read in
                        // state 4.
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * Parses the type text with UserType.fromString; a conversion failure goes to
         * handleParseConversionException and _Type keeps its previous value.
         */
        private void eatText1(String $value)
            throws SAXException
        {
            try {
                _Type = UserType.fromString($value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Closing tags: state 5 ends the name element and moves to 6, state 8 ends an attribute
         * element and moves to 9, and state 9 hands the tag to the parent handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  5 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case  8 :
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    case  6 :
                        // A closing tag in state 6 means no attribute element followed the name;
                        // moving to 9 lets that tag go to the parent.
                        state = 9;
                        continue;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Attribute events: a "type" attribute in state 0 moves to state 1, where handleText reads
         * its value.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        break;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * State 2 closes the type attribute and moves to 3, where the name element is expected.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  2 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Text events: state 1 carries the type value and state 4 the name value. In states
         * without a case, the loop breaks and the text is dropped without error. Any
         * RuntimeException is reported through handleUnexpectedTextException.
         */
        public void handleText(String $value) throws SAXException {
            try {
                why:
                while (true) {
                    switch (state) {
                        case  0 :
                            int $attIdx = context.getAttribute("", "type");
                            if ($attIdx >= 0) {
                                String $value_ = context.eatAttribute($attIdx);
                                eatText1($value_);
                                state = 3;
                                // Re-dispatches the original text in state 3, which has no text
                                // case here, so that text is then dropped.
                                continue why;
                            }
                            break;
                        case  1 :
                            eatText1($value);
                            state = 2;
                            return;
                        case  4 :
                            eatText2($value);
                            state = 5;
                            return;
                        case  6 :
                            state = 9;
                            continue;
                        case  9 :
                            revertToParentFromText($value);
                            return;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException($value, e);
            }
        }

        /**
         * Stores the name text as given, with no conversion; the catch follows the same pattern as
         * eatText1.
         */
        private void eatText2(String $value)
            throws SAXException
        {
            try {
                _Name = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
