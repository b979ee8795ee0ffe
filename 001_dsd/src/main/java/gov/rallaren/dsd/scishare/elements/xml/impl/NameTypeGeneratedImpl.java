/*
 * Holds a name value with an optional constraint, and converts it to and from XML through the
 * runtime's serializer and unmarshalling interfaces. On output, the value is written as element
 * text, and the constraint becomes the "constraint" attribute only when it has been set. On input,
 * the inner Unmarshaller is a small state machine fed by SAX-style events. It first takes the
 * constraint attribute, either from attributes the context still holds or from explicit attribute
 * events. It then stores the element text as the value and finally passes later events back to the
 * parent handler.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.NameConstraintType;
import gov.rallaren.dsd.scishare.elements.xml.NameTypeGenerated;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NameTypeGeneratedImpl implements NameTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the element; it stays null until setValue or unmarshalling assigns it.
     */
    protected String _Value;
    /**
     * Null means no constraint attribute was present; getConstraint then reports a default, but
     * serialization writes nothing.
     */
    protected NameConstraintType _Constraint;
    public final static Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances, filled on the first createRawValidator call and reused
     * afterwards.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (gov.rallaren.dsd.scishare.elements.xml.NameTypeGenerated.class);
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Falls back to CONTAINS while the field is null, so callers never receive null. For example,
     * after unmarshalling an element with no constraint attribute, this returns CONTAINS while
     * serializeAttributes still omits the attribute.
     */
    public NameConstraintType getConstraint() {
        if (_Constraint == null) {
            return NameConstraintType.CONTAINS;
        }
        return _Constraint;
    }

    public void setConstraint(NameConstraintType value) {
        _Constraint = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new NameTypeGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Emits _Value as character data; a conversion failure goes to
     * Util.handlePrintConversionException rather than escaping from this method.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Tests the field, not getConstraint, so the CONTAINS default is never written out unless it
     * was set explicitly.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (_Constraint!= null) {
            context.startAttribute("", "constraint");
            try {
                context.text(_Constraint.toString(), "Constraint");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * This type declares no namespace URIs, so nothing is registered here.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (gov.rallaren.dsd.scishare.elements.xml.NameTypeGenerated.class);
    }

    /**
     * The first call deserializes and caches schemaFragment, and every call wraps that cached
     * grammar in a new validator.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // States: 0 = start, 1/2 = inside the constraint attribute, 3 = expecting the text value, 4 = done.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-----");
        }

        /**
         * Lets a caller resume this handler in a chosen state instead of the one the superclass
         * sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return NameTypeGeneratedImpl.this;
        }

        /**
         * In state 0, any event first checks the context for an unconsumed constraint attribute,
         * parses it if found, moves to state 3 and loops to reprocess the same event. State 3 has
         * no case here, so a child element falls through to the superclass, while state 4 hands
         * the element to the parent.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            LOOP:
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "constraint");
                        if (attIdx>= 0) {
                            String tmpValue = context.eatAttribute(attIdx);
                            // Parsing goes through NameConstraintType.fromString; a failure is
                            // routed to handleParseConversionException instead of being thrown.
                            eatText1(tmpValue);
                            state = 3;
                            continue LOOP;
                        }
                        state = 3;
                        continue LOOP;
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText1(final String value)
            throws SAXException
        {
            try {
                _Constraint = NameConstraintType.fromString(value);;
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        /**
         * Uses the same state-0 attribute prelude as enterElement; in state 4, the end tag belongs
         * to the parent, so control reverts there.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            LOOP:
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "constraint");
                        if (attIdx>= 0) {
                            String tmpValue = context.eatAttribute(attIdx);
                            eatText1(tmpValue);
                            state = 3;
                            continue LOOP;
                        }
                        state = 3;
                        continue LOOP;
                    case  4 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * A constraint attribute event in state 0 moves to state 1 to await its text. Any other
         * attribute means the constraint is absent, so the handler skips to state 3 and retries
         * this event.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            LOOP:
            do {
                switch (state) {
                    case  0 :
                        if ((("constraint" == ___local)&&("" == ___uri))) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue LOOP;
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Case 2 is reached after the constraint text has been eaten. Closing that attribute moves
         * to state 3, while any other attribute breaks out to the superclass.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            LOOP:
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "constraint");
                        if (attIdx>= 0) {
                            String tmpValue = context.eatAttribute(attIdx);
                            eatText1(tmpValue);
                            state = 3;
                            continue LOOP;
                        }
                        state = 3;
                        continue LOOP;
                    case  2 :
                        if ((("constraint" == ___local)&&("" == ___uri))) {
                            state = 3;
                            return;
                        }
                        break;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1 is the constraint attribute's value, text in state 3 is the element
         * content, and text in state 4 belongs to the parent. For example, with constraint="x"
         * held by the context and text "abc", the call starts in state 0, eats "x", moves to state
         * 3, loops, stores "abc" and ends in state 4. A RuntimeException raised along the way is
         * reported through handleUnexpectedTextException.
         */
        public void handleText(final String value)
            throws SAXException
        {
            int attIdx;
            try {
                LOOP:
                do {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "constraint");
                            if (attIdx>= 0) {
                                String tmpValue = context.eatAttribute(attIdx);
                                eatText1(tmpValue);
                                state = 3;
                                continue LOOP;
                            }
                            state = 3;
                            continue LOOP;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return;
                        case  3 :
                            eatText2(value);
                            state = 4;
                            return;
                        case  4 :
                            revertToParentFromText(value);
                            return;
                    }
                    break;
                } while (true);
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text unchanged with no conversion, so surrounding whitespace or an empty
         * string is kept as received.
         */
        private void eatText2(final String value)
            throws SAXException
        {
            try {
                _Value = value;;
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

    }

}
