/*
 * Maps an XML fragment made of a "name" element with text and then a "value" element with mixed
 * content onto Java objects, and writes it back out. AttributeTypeGeneratedImpl holds the name
 * string and a ValueTypeImpl. Its inner Unmarshaller is a state machine driven by SAX-style
 * events: it reads the name text, then hands the value element's content to a
 * ValueTypeImpl.Unmarshaller. That child keeps appending text and wildcard child objects to a list
 * until the closing tag. It then gives control back, and the outer machine reverts to its own
 * parent. Serialization walks the same structure in the same order, and both classes can build a
 * validator from a lazily cached grammar.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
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

public class AttributeTypeGeneratedImpl
    implements AttributeTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Set only through setValue or by the unmarshaller, which stores whatever ValueTypeImpl the
     * spawn call returns.
     */
    protected AttributeTypeGenerated.ValueType _Value;
    protected java.lang.String _Name;
    /**
     * Evaluated during class initialization, so a missing JAXBVersion class surfaces as a
     * NoClassDefFoundError (via classForName) when this class is first loaded.
     */
    public final static java.lang.Class version = ((AttributeTypeGeneratedImpl.jaxbVersionClass == null)?(AttributeTypeGeneratedImpl.jaxbVersionClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):AttributeTypeGeneratedImpl.jaxbVersionClass);
    /**
     * Built on the first createRawValidator call and then reused by every later call on this
     * class.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * The Class fields below are lazily filled caches, looked up by name the first time an
     * expression needs them and reused afterwards.
     */
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class attributeTypeGeneratedClass;
    static java.lang.Class attributeTypeGeneratedImplValueTypeImplClass;
    static java.lang.Class attributeTypeGeneratedValueTypeClass;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        // Looks the interface up by name only when the cache field is still null.
        return ((attributeTypeGeneratedClass == null)?(attributeTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated")):attributeTypeGeneratedClass);
    }

    public AttributeTypeGenerated.ValueType getValue() {
        return this._Value;
    }

    public void setValue(AttributeTypeGenerated.ValueType _Value) {
        this._Value = _Value;
    }

    public java.lang.String getName() {
        return this._Name;
    }

    public void setName(java.lang.String _Name) {
        this._Name = _Name;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the name element and then the value element, in that fixed order, because the
     * unmarshaller's states expect name before value.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "name");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Conversion failures while printing the name are routed to Util instead of
            // propagating, so serialization of the value element still proceeds.
            context.text(AttributeTypeGeneratedImpl.this._Name, "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "value");
        // For the value element the serializer receives the child's namespace URIs, then its
        // attributes, then its body, each phase closed before the next starts; this mirrors the
        // serializer's declaration-then-attribute-then-content order.
        context.childAsURIs(((JAXBObject) AttributeTypeGeneratedImpl.this._Value), "Value");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) AttributeTypeGeneratedImpl.this._Value), "Value");
        context.endAttributes();
        context.childAsBody(((JAXBObject) AttributeTypeGeneratedImpl.this._Value), "Value");
        context.endElement();
    }

    /**
     * Neither this method nor serializeURIs emits anything, because every field of this type is
     * written as element content in serializeBody.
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
        return (AttributeTypeGenerated.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            // Deserialized once and cached in the static field; each call still wraps it in a
            // fresh REDocumentDeclaration.
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookups can sit inside field initializers and ternary expressions.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * States: 0 waits for the name start tag, 1 takes its text, 2 waits for the name end tag, 3
     * waits for the value start tag, 4 spawns the ValueTypeImpl child, 5 waits for the value end
     * tag, and 6 hands every further event back to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Runs the public constructor, then replaces its state with the given one, so a handler
         * can resume mid-sequence instead of at state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Exposes the enclosing instance as the object this handler populates.
         */
        public Object owner() {
            return AttributeTypeGeneratedImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  0 :
                        // The names are compared with ==, so a match requires the very same String
                        // instance as the literal, such as an interned one, not just equal text.
                        if ((( "name" ) == ___local)&&(( "" ) == ___uri)) {
                            // Attributes of the name element are pushed here and popped when the
                            // name element closes, keeping the context's attribute stack balanced.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  3 :
                        if ((( "value" ) == ___local)&&(( "" ) == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        break;
                    case  4 :
                        // Any start tag inside value creates the child, with 5 as the follow-up
                        // state, the one that expects the closing value tag; the cast relies on
                        // the spawned object being a ValueTypeImpl.
                        AttributeTypeGeneratedImpl.this._Value = ((ValueTypeImpl) spawnChildFromEnterElement((((attributeTypeGeneratedImplValueTypeImplClass == null)?(attributeTypeGeneratedImplValueTypeImplClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl$ValueTypeImpl")) :AttributeTypeGeneratedImpl.attributeTypeGeneratedImplValueTypeImplClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    case  6 :
                        // Once value has closed, a further start tag belongs to the enclosing
                        // structure, so the event is passed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default :
                        break;
                }
                // Events that match no case, for example a value start tag while in state 0, go to
                // the base class's handling.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  2 :
                        // Only the closing name tag moves from 2 to 3; any other end tag in state
                        // 2 falls through to the base class.
                        if ((( "name" ) == ___local)&&(( "" ) == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  4 :
                        // An empty value element ends while still in state 4, so the child is
                        // created from the end tag itself and _Value is set even when there is no
                        // content.
                        AttributeTypeGeneratedImpl.this._Value = ((ValueTypeImpl) spawnChildFromLeaveElement((((attributeTypeGeneratedImplValueTypeImplClass == null)?(attributeTypeGeneratedImplValueTypeImplClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl$ValueTypeImpl")) :AttributeTypeGeneratedImpl.attributeTypeGeneratedImplValueTypeImplClass)), 5, ___uri, ___local, ___qname));
                        return ;
                    case  5 :
                        // Reached after the child reverts control; popping here matches the push
                        // done when the value element started.
                        if ((( "value" ) == ___local)&&(( "" ) == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default :
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  4 :
                        // An attribute event on the value element also creates the child, so it
                        // receives its own attribute events.
                        AttributeTypeGeneratedImpl.this._Value = ((ValueTypeImpl) spawnChildFromEnterAttribute((((attributeTypeGeneratedImplValueTypeImplClass == null)?(attributeTypeGeneratedImplValueTypeImplClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl$ValueTypeImpl")) :AttributeTypeGeneratedImpl.attributeTypeGeneratedImplValueTypeImplClass)), 5, ___uri, ___local, ___qname));
                        return ;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default :
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  4 :
                        // Same child creation as in enterAttribute, for the case where the first
                        // event the value element sees is an attribute ending.
                        AttributeTypeGeneratedImpl.this._Value = ((ValueTypeImpl) spawnChildFromLeaveAttribute((((attributeTypeGeneratedImplValueTypeImplClass == null)?(attributeTypeGeneratedImplValueTypeImplClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl$ValueTypeImpl")) :AttributeTypeGeneratedImpl.attributeTypeGeneratedImplValueTypeImplClass)), 5, ___uri, ___local, ___qname));
                        return ;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default :
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                outer : while (true) {
                    switch (state) {
                        case  4 :
                            // Text directly inside value, for example "abc" in <value>abc</value>,
                            // is the first event seen in state 4, so it creates the child and the
                            // text goes to it.
                            AttributeTypeGeneratedImpl.this._Value = ((ValueTypeImpl) spawnChildFromText((((attributeTypeGeneratedImplValueTypeImplClass == null)?(attributeTypeGeneratedImplValueTypeImplClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl$ValueTypeImpl")) :AttributeTypeGeneratedImpl.attributeTypeGeneratedImplValueTypeImplClass)), 5, value));
                            return ;
                        case  1 :
                            // Text inside the name element is stored, and the machine then waits
                            // for the closing name tag in state 2.
                            eatText1(value);
                            state = 2;
                            break outer;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    // Text in states 0, 2, 3 and 5, such as whitespace between elements, matches
                    // no case and is dropped here without error.
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling text are passed to the base class's handler
                // instead of escaping from the SAX callback.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try {
                // The cast does not convert anything; the text is stored exactly as delivered, and
                // any exception goes to the parse-conversion handler.
                AttributeTypeGeneratedImpl.this._Name = ((java.lang.String)(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    /**
     * Holds mixed content: a single list in which String entries are text and any other entry is a
     * child object.
     */
    public static class ValueTypeImpl
        implements AttributeTypeGenerated.ValueType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
    {

        /**
         * Starts as an empty list, so a value element with no content yields a list of size 0
         * rather than null.
         */
        protected ListImpl _Content = new ListImpl(new ArrayList());
        public final static java.lang.Class version = ((AttributeTypeGeneratedImpl.jaxbVersionClass == null)?(AttributeTypeGeneratedImpl.jaxbVersionClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):AttributeTypeGeneratedImpl.jaxbVersionClass);
        private static com.sun.msv.grammar.Grammar schemaFragment;

        private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
            return ((AttributeTypeGeneratedImpl.attributeTypeGeneratedValueTypeClass == null)?(AttributeTypeGeneratedImpl.attributeTypeGeneratedValueTypeClass = AttributeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated$ValueType")):AttributeTypeGeneratedImpl.attributeTypeGeneratedValueTypeClass);
        }

        /**
         * Returns the live field, so callers that add or remove entries change what serializeBody
         * will later write.
         */
        public List getContent() {
            return this._Content;
        }

        public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
            return new Unmarshaller(context);
        }

        public void serializeBody(XMLSerializer context)
            throws SAXException
        {
            // Writes each entry in list order; for example ["a", child, "b"] becomes the text "a",
            // the child's body and then the text "b".
            int idx = 0;
            int totalLen = this._Content.size();
            while (idx!= totalLen) {
                java.lang.Object obj = this._Content.get(idx);
                if (obj instanceof java.lang.String) {
                    try {
                        // The index is advanced inside the call, so a print-conversion failure
                        // caught below still moves past the entry and the loop cannot stall.
                        context.text(((java.lang.String) this._Content.get(idx++)), "Content");
                    } catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    continue;
                }
                // A non-String entry that is non-null passes this test and must be a JAXBObject,
                // or the cast fails; a null entry fails both instanceof checks and leads to the
                // SAXException below.
                if (obj instanceof java.lang.Object) {
                    context.childAsBody(((JAXBObject)this._Content.get(idx++)), "Content");
                    continue;
                }
                throw new SAXException("type mismatch error");
            }
        }

        /**
         * Walks the list only to advance past each entry and emits no attributes; as in
         * serializeBody, a null entry leads to the SAXException.
         */
        public void serializeAttributes(XMLSerializer context)
            throws SAXException
        {
            int idx = 0;
            int totalLen = this._Content.size();
            while (idx!= totalLen) {
                java.lang.Object obj = this._Content.get(idx);
                if (obj instanceof java.lang.String) {
                    try {
                        idx += 1;
                    } catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    continue;
                }
                if (obj instanceof java.lang.Object) {
                    idx += 1;
                    continue;
                }
                throw new SAXException("type mismatch error");
            }
        }

        /**
         * Same walk as serializeAttributes, emitting no namespace URIs while still raising the
         * SAXException for a null entry.
         */
        public void serializeURIs(XMLSerializer context)
            throws SAXException
        {
            int idx = 0;
            int totalLen = this._Content.size();
            while (idx!= totalLen) {
                java.lang.Object obj = this._Content.get(idx);
                if (obj instanceof java.lang.String) {
                    try {
                        idx += 1;
                    } catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                    continue;
                }
                if (obj instanceof java.lang.Object) {
                    idx += 1;
                    continue;
                }
                throw new SAXException("type mismatch error");
            }
        }

        public java.lang.Class getPrimaryInterface() {
            return (AttributeTypeGenerated.ValueType.class);
        }

        /**
         * Caches its own grammar in this nested class's static field, separate from the outer
         * class's cache.
         */
        public DocumentDeclaration createRawValidator() {
            if (schemaFragment == null) {
                schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
            }
            return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
        }

        /**
         * Uses only state 0: text and child elements are appended to _Content, and the first end
         * tag or attribute event that reaches it returns control to the parent.
         */
        public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
        {


            public Unmarshaller(UnmarshallingContext context) {
                super(context, "-");
            }

            /**
             * Like the outer class's constructor, it runs the public one and then replaces the
             * state with the one supplied.
             */
            protected Unmarshaller(UnmarshallingContext context, int startState) {
                this(context);
                state = startState;
            }

            /**
             * Returns the ValueTypeImpl being filled, not the outer AttributeTypeGeneratedImpl.
             */
            public Object owner() {
                return ValueTypeImpl.this;
            }

            public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
                throws SAXException
            {
                outer : while (true) {
                    switch (state) {
                        case  0 :
                            // Each start tag is handed to the wildcard mechanism; if it yields no
                            // object, nothing is added to _Content.
                            java.lang.Object co = spawnWildcard(0, ___uri, ___local, ___qname, __atts);
                            if (co!= null) {
                                _Content.add(co);
                            }
                            return ;
                        default :
                            break;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
            }

            public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException
            {
                outer : while (true) {
                    switch (state) {
                        default :
                            break;
                        case  0 :
                            // The end tag reaching this handler is the value element's own closing
                            // tag, because nested elements are handled by their spawned handlers;
                            // reverting lets the parent in state 5 consume it.
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return ;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return ;
                }
            }

            public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException
            {
                outer : while (true) {
                    switch (state) {
                        case  0 :
                            // An attribute event is handed back to the parent, so attributes never
                            // become entries of _Content.
                            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                            return ;
                        default :
                            break;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
                }
            }

            public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
                throws SAXException
            {
                outer : while (true) {
                    switch (state) {
                        case  0 :
                            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            return ;
                        default :
                            break;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
            }

            public void handleText(java.lang.String value)
                throws SAXException
            {
                try {
                    outer : while (true) {
                        switch (state) {
                            default :
                                break;
                            case  0 :
                                // The text is appended and the state stays 0, so consecutive text
                                // events become separate String entries in the list.
                                eatText1(value);
                                state = 0;
                                break outer;
                        }
                        return ;
                    }
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
            }

            private void eatText1(java.lang.String value)
                throws SAXException
            {
                try {
                    // Exceptions from the add are passed to handleParseConversionException instead
                    // of propagating to the SAX caller.
                    _Content.add(value);
                } catch (java.lang.Exception e) {
                    handleParseConversionException(e);
                }
            }

        }

    }

}
