/*
 * Holds an XML element value made of two string attributes, type and naturalLanguage, plus an
 * ordered mixed list of text strings and child objects, and moves it to and from XML through the
 * JAXB runtime classes in the impl.runtime package. Writing is driven by an XMLSerializer through
 * the three serialize methods: serializeAttributes emits the two attributes, serializeBody emits
 * the list in order, and serializeURIs only walks the list. Reading goes through the inner
 * Unmarshaller, a state machine fed with SAX-style events by the unmarshalling context, which
 * fills the enclosing object's fields directly: type first, then naturalLanguage, then any mix of
 * text and child elements. Validation uses a grammar parsed on first use into a static field and
 * reused by later calls.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import gov.rallaren.dsd.rdmf.elements.xml.ExpressionGenerated;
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
 * The fields are protected and the inner Unmarshaller writes them directly, so the getters return
 * whatever the last unmarshal or setter stored.
 */
public class ExpressionGeneratedImpl implements ExpressionGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Text and child objects stay interleaved in document order; getContent hands out this live
     * list, so edits by callers change what serializeBody writes. Entries must be a String or a
     * JAXBObject, and a null entry makes each serialize loop throw the type mismatch exception.
     */
    protected ListImpl _Content = new ListImpl(new ArrayList());
    protected String _Type;
    protected String _NaturalLanguage;
    /**
     * Resolved through class$ when the class initializes, so a missing JAXBVersion class makes
     * initialization fail with NoClassDefFoundError.
     */
    public final static java.lang.Class version = class$("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion");

    public List getContent() {
        return this._Content;
    }

    public java.lang.String getType() {
        return _Type;
    }

    public void setType(java.lang.String value) {
        _Type = value;
    }

    public java.lang.String getNaturalLanguage() {
        return _NaturalLanguage;
    }

    public void setNaturalLanguage(java.lang.String value) {
        _NaturalLanguage = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so unmarshalling fills this object
     * rather than creating another.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new gov.rallaren.dsd.rdmf.elements.xml.impl.ExpressionGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    // The index advances only inside the branches, through get(idx++), so each branch must consume
    // exactly one entry or the loop would never reach len.
    int idx = 0;
    int len = this._Content.size();
    while (idx!= len) {
        {
            Object o = this._Content.get(idx);
            // A text entry becomes character data; a conversion failure goes to
            // Util.handlePrintConversionException instead of propagating directly.
            if (o instanceof String) {
                try {
                    context.text(((String) this._Content.get(idx++)), "Content");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                continue;
            }
            // Any non-null entry that is not a String is cast to JAXBObject and written as a
            // nested body. Example: the list ["a", child, "b"] writes text a, the child's body,
            // then text b; only a null entry falls through to the exception.
            if (o instanceof Object) {
                context.childAsBody(((JAXBObject) this._Content.get(idx++)), "Content");
                continue;
            }
            throw new SAXException("type mismatch error");
        }
    }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    // Attributes are written type first, then naturalLanguage, each bracketed by startAttribute
    // and endAttribute with an empty namespace URI.
    context.startAttribute("", "type");
    try {
        context.text(this._Type, "Type");
    } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
    }
    context.endAttribute();
    context.startAttribute("", "naturalLanguage");
    try {
        context.text(this._NaturalLanguage, "NaturalLanguage");
    } catch (Exception e) {
        Util.handlePrintConversionException(this, e, context);
    }
    context.endAttribute();
    // This loop writes nothing: it steps over each content entry and throws only when it meets a
    // null.
    int idx = 0;
    int len = this._Content.size();
    while (idx!= len) {
        {
            Object o = this._Content.get(idx);
            if (o instanceof String) {
                try {
                    idx++;
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                continue;
            }
            if (o instanceof Object) {
                idx++;
                continue;
            }
            throw new SAXException("type mismatch error");
        }
    }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    // Same walk as in serializeAttributes; the content contributes no namespace URIs here, so each
    // entry is skipped and a null is still rejected.
    int idx = 0;
    int len = this._Content.size();
    while (idx!= len) {
        {
            Object o = this._Content.get(idx);
            if (o instanceof String) {
                try {
                    idx++;
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                continue;
            }
            if (o instanceof Object) {
                idx++;
                continue;
            }
            throw new SAXException("type mismatch error");
        }
    }
    }

    public Class getPrimaryInterface() {
        return ExpressionGenerated.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static schemaFragment shared
     * by all instances; each call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.rdmf.elements.xml.ExpressionGenerated.class;
    }

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError, so it can be called from a static field initializer.
     */
    static java.lang.Class class$(String name) {
            try {
                return java.lang.Class.forName(name);

            } catch (java.lang.ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * States: 0 waits for type, 1 and 2 are inside the type attribute before and after its text, 3
     * waits for naturalLanguage, 4 and 5 are inside that attribute, and 6 reads content. Each
     * event method first tries to pull a pending attribute from the context, so the two attributes
     * are consumed in this fixed order whichever event arrives first.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Sets the state after the public constructor has run, so the given start state replaces
         * whatever that constructor left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, the object this handler fills.
         */
        public Object owner() {
            return ExpressionGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // Example: for an element with type="t" and naturalLanguage="n" holding one child,
            // entering the child in state 0 eats type and moves to 3, loops, eats naturalLanguage
            // and moves to 6, loops again, then spawns a handler for the child.
            while (true) {
                switch(state) {
                    case  3 :
                        attIdx = context.getAttribute("", "naturalLanguage");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 6;
                            continue;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 3;
                            continue;
                        }
                        break;
                    case  6 :
                        {
                            Object child;
                            // State 6 accepts any child element through spawnWildcard; a non-null
                            // result is appended after any text read so far, which keeps document
                            // order.
                            child = this.spawnWildcard(6, ___uri, ___local, ___qname, __atts);
                            if (child!= null) {
                                _Content.add(child);
                            }
                            return ;
                        }
                }
                break;
            }
            // Reached when an expected attribute is missing in state 0 or 3; the event then goes
            // to the base class handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the naturalLanguage value as given, with no conversion.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _NaturalLanguage = value;
            } catch (Exception e) {
                super.handleParseConversionException(e);
            }
        }

        /**
         * Stores the type value as given, with no conversion.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Type = value;
            } catch (Exception e) {
                super.handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch(state) {
                    case  3 :
                        attIdx = context.getAttribute("", "naturalLanguage");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 6;
                            continue;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 3;
                            continue;
                        }
                        break;
                    case  6 :
                        // Ending the element in state 6 hands control back to the parent handler.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state) {
                case  0 :
                    // The names are compared with ==, so a match needs the same interned instances
                    // the literals refer to; equal but distinct strings would not match.
                    if (("type" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    if (("naturalLanguage" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    // An attribute event in state 6 returns control to the parent handler.
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch(state) {
                    case  3 :
                        attIdx = context.getAttribute("", "naturalLanguage");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 6;
                            continue;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 3;
                            continue;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    // States 2 and 5 close the type and naturalLanguage attributes and move to 3
                    // and 6; with enterAttribute and handleText they form the path 0, 1, 2, 3, 4,
                    // 5, 6.
                    case  2 :
                        if (("type" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  5 :
                        if (("naturalLanguage" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            // A RuntimeException from any branch is reported through handleUnexpectedTextException
            // instead of being thrown.
            try {
                while (true) {
                    switch(state) {
                        case  3 :
                            attIdx = context.getAttribute("", "naturalLanguage");
                            if (attIdx >= 0) {
                                String tmp = context.eatAttribute(attIdx);
                                eatText1(tmp);
                                state = 6;
                                continue;
                            }
                            // With no naturalLanguage attribute pending in state 3, the text is
                            // returned from without being stored; state 0 does the same for type.
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                String tmp = context.eatAttribute(attIdx);
                                eatText2(tmp);
                                state = 3;
                                continue;
                            }
                            return ;
                        // States 1 and 4 receive the attribute's own value as a text event, then
                        // wait for leaveAttribute in state 2 or 5.
                        case  1 :
                            eatText2(value);
                            state = 2;
                            return ;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  6 :
                            // In state 6 each text event is appended as its own String entry, so
                            // adjacent chunks stay separate entries.
                            eatText3(value);
                            state = 6;
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Appends text to the same content list that enterElement adds children to, so text and
         * elements interleave.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                _Content.add(value);
            } catch (Exception e) {
                super.handleParseConversionException(e);
            }
        }

    }

}
