/*
 * Holds an expression made of seven optional criteria (a name, a description, two date bounds, two
 * length bounds and a hash) and converts it to and from XML child elements in one fixed order.
 * Getters and setters hold the values. serializeBody writes one child element for each value that
 * is present. The inner Unmarshaller rebuilds the same fields from SAX events by walking a
 * numbered state machine. The two int bounds use separate has_ flags to mark presence, because an
 * int has no null, and the name value is a nested object whose own unmarshaller is spawned as a
 * child and hands control back when it is done.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.datatype.xsd.DateTimeType;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.NameTypeGenerated;
import gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated;

import java.math.BigInteger;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writing and reading both follow the order name, description, modifiedBefore, modifiedAfter,
 * lengthLessThan, lengthGreaterThan, hash; an element that appears after a later one has already
 * been passed is handed to the parent instead of being read into these fields.
 */
public class ScishareExpressionTypeGeneratedImpl
    implements ScishareExpressionTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Null means no hash element is written; parsing uses DatatypeConverter.parseInteger, so
     * values beyond the range of long are kept exactly.
     */
    protected BigInteger _Hash;
    /**
     * Lower date bound, written and read as xsd:dateTime text through the MSV DateTimeType; null
     * omits the element.
     */
    protected Calendar _ModifiedAfter;
    protected String _Description;
    /**
     * True once a value was set through setLengthLessThan or parsed from XML; serializeBody tests
     * this flag, not the value, so a stored 0 is still written.
     */
    protected boolean has_LengthLessThan;
    /**
     * Meaningful only while has_LengthLessThan is true; otherwise it holds the int default 0.
     */
    protected int _LengthLessThan;
    /**
     * Child object for the name element; its namespace declarations, attributes and content come
     * from its own JAXBObject methods, not from this class.
     */
    protected NameTypeGenerated _Name;
    /**
     * Presence flag for _LengthGreaterThan, kept the same way as has_LengthLessThan.
     */
    protected boolean has_LengthGreaterThan;
    protected int _LengthGreaterThan;
    /**
     * Upper date bound, handled exactly like _ModifiedAfter but written before it.
     */
    protected Calendar _ModifiedBefore;
    /**
     * Public reference to the JAXBVersion class in this package.
     */
    public final static Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Parsed schema, cached on the first createRawValidator call and shared by all instances.
     */
    private static Grammar schemaFragment;
    /**
     * Cache for the interface Class, filled lazily by PRIMARY_INTERFACE_CLASS and
     * getPrimaryInterface.
     */
    static Class primaryInterfaceClass;
    /**
     * Cache for the name implementation Class, filled the first time the Unmarshaller spawns a
     * name child.
     */
    static Class nameTypeGeneratedImplClass;

    /**
     * Loads the interface class by name on the first call and stores it in primaryInterfaceClass;
     * later calls return the cached reference.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (primaryInterfaceClass = ((primaryInterfaceClass == null)?(primaryInterfaceClass = classForName("gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated")):primaryInterfaceClass));
    }

    public BigInteger getHash() {
        return _Hash;
    }

    public void setHash(BigInteger value) {
        _Hash = value;
    }

    public Calendar getModifiedAfter() {
        return _ModifiedAfter;
    }

    public void setModifiedAfter(Calendar value) {
        _ModifiedAfter = value;
    }

    public String getDescription() {
        return _Description;
    }

    public void setDescription(String value) {
        _Description = value;
    }

    public int getLengthLessThan() {
        return _LengthLessThan;
    }

    /**
     * Also sets has_LengthLessThan, so even a value of 0 makes the element appear on output.
     */
    public void setLengthLessThan(int value) {
        _LengthLessThan = value;
        has_LengthLessThan = true;
    }

    public NameTypeGenerated getName() {
        return _Name;
    }

    public void setName(NameTypeGenerated value) {
        _Name = value;
    }

    public int getLengthGreaterThan() {
        return _LengthGreaterThan;
    }

    /**
     * Also sets has_LengthGreaterThan, so the element is written from now on whatever the value.
     */
    public void setLengthGreaterThan(int value) {
        _LengthGreaterThan = value;
        has_LengthGreaterThan = true;
    }

    public Calendar getModifiedBefore() {
        return _ModifiedBefore;
    }

    public void setModifiedBefore(Calendar value) {
        _ModifiedBefore = value;
    }

    /**
     * Each call builds a new state machine bound to this instance, so the values it parses are
     * written into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ScishareExpressionTypeGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes each present field as an unqualified child element with an empty namespace URI,
     * skipping null references and unset int flags. For example, with only description "a" and
     * lengthGreaterThan 3 set, the output is a description element holding a, followed by a
     * lengthGreaterThan element holding 3.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The calls run in the serializer's phase order: the child's namespace URIs, end of
        // declarations, the child's attributes, end of attributes, then the child's body.
        if (_Name!= null) {
            context.startElement("", "name");
            context.childAsURIs(((JAXBObject) _Name), "Name");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Name), "Name");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Name), "Name");
            context.endElement();
        }
        // Leaf elements carry no declarations or attributes of their own, so both phases are
        // closed at once before the text.
        if (_Description!= null) {
            context.startElement("", "description");
            context.endNamespaceDecls();
            context.endAttributes();
            // Any exception from conversion or output is passed to
            // Util.handlePrintConversionException together with this object and the serializer,
            // rather than propagating directly from here.
            try {
                context.text(_Description, "Description");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_ModifiedBefore!= null) {
            context.startElement("", "modifiedBefore");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // DateTimeType turns the Calendar into dateTime text; its second argument is
                // passed as null here.
                context.text(DateTimeType.theInstance.serializeJavaObject(_ModifiedBefore, null), "ModifiedBefore");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_ModifiedAfter!= null) {
            context.startElement("", "modifiedAfter");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DateTimeType.theInstance.serializeJavaObject(_ModifiedAfter, null), "ModifiedAfter");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Presence is decided by the flag because _LengthLessThan is a primitive with no null
        // state.
        if (has_LengthLessThan) {
            context.startElement("", "lengthLessThan");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printInt((_LengthLessThan)), "LengthLessThan");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (has_LengthGreaterThan) {
            context.startElement("", "lengthGreaterThan");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printInt((_LengthGreaterThan)), "LengthGreaterThan");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_Hash!= null) {
            context.startElement("", "hash");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // printInteger writes the BigInteger in decimal form, for example 255 as "255".
                context.text(DatatypeConverter.printInteger(_Hash), "Hash");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * This type declares no attributes of its own; the name child's attributes are emitted inside
     * serializeBody through childAsAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * No namespace declarations of its own; the name child's declarations come through childAsURIs
     * in serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Same lazy lookup as PRIMARY_INTERFACE_CLASS, sharing the same static cache.
     */
    public Class getPrimaryInterface() {
        return (primaryInterfaceClass = ((primaryInterfaceClass == null)?(primaryInterfaceClass = classForName("gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated")):primaryInterfaceClass));
    }

    /**
     * The schema fragment is deserialized once and cached in the static field; each call then
     * wraps it in a fresh REDocumentDeclaration, so every caller gets its own declaration object.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
     * the lazy lookups can sit inside expressions without a throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // State machine that fills the enclosing object from SAX events.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------------");
        }

        /**
         * Lets a caller resume parsing at a chosen state instead of the initial one, after the
         * base setup done by the public constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, the object that every eatText method fills.
         */
        public Object owner() {
            return ScishareExpressionTypeGeneratedImpl.this;
        }

        /**
         * States come in groups of three per element: an entry state that waits for the start tag
         * (0, 3, 6, 9, 12, 15, 18), a state after the start tag, and a state after the content
         * that waits for the end tag; 21 means all seven have been passed. When a start tag does
         * not match, the loop jumps to the next group and retries, which is how each element stays
         * optional. Example: a hash start tag in state 0 steps through 3, 6, 9, 12 and 15, matches
         * at 18 and moves to 19.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // Names are compared with ==, so a match needs the caller to pass the same
                        // String instances as these literals.
                        if (("name" == ___local)&&("" == ___uri)) {
                            // The element's attributes are pushed so the name child can find its
                            // constraint attribute; leaveElement pops them when the matching end
                            // tag arrives.
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  1 :
                        // Inside name with a constraint attribute still pending: the attribute is
                        // consumed, and the same start tag is re-sent to the context's current
                        // handler instead of being handled here.
                        attIdx = context.getAttribute("", "constraint");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // Breaking out of the switch hands the event to the base class after the
                        // loop.
                        break;
                    case  3 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("modifiedBefore" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        if (("modifiedAfter" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 10;
                            return ;
                        }
                        state = 12;
                        continue;
                    case  12 :
                        if (("lengthLessThan" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15 :
                        if (("lengthGreaterThan" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 16;
                            return ;
                        }
                        state = 18;
                        continue;
                    case  18 :
                        if (("hash" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 19;
                            return ;
                        }
                        state = 21;
                        continue;
                    case  21 :
                        // All seven groups are past, so the start tag belongs to the parent, and
                        // control goes back to it with the same event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * End tags match only in the waiting states (2, 5, 8, 11, 14, 17, 20), which pop the
         * attributes pushed at the start tag and move to the next entry state. Entry states skip
         * forward as in enterElement, so the parent's end tag still reaches 21. Example: after
         * description ends in state 5 the machine is in 6; the parent's end tag then steps through
         * 9, 12, 15 and 18 to 21 and reverts.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  1 :
                        attIdx = context.getAttribute("", "constraint");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // State 2 is reached when the name child hands control back after its content.
                    case  2 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue;
                    case  5 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        state = 9;
                        continue;
                    case  8 :
                        if (("modifiedBefore" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        state = 12;
                        continue;
                    case  11 :
                        if (("modifiedAfter" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        state = 15;
                        continue;
                    case  14 :
                        if (("lengthLessThan" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return ;
                        }
                        break;
                    case  15 :
                        state = 18;
                        continue;
                    case  17 :
                        if (("lengthGreaterThan" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return ;
                        }
                        break;
                    case  18 :
                        state = 21;
                        continue;
                    case  20 :
                        if (("hash" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 21;
                            return ;
                        }
                        break;
                    case  21 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Only the constraint attribute in state 1 is taken here; entry states skip ahead, ending
         * at 21, where the attribute is passed back to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  1 :
                        if (("constraint" == ___local)&&("" == ___uri)) {
                            // Spawns a NameTypeGeneratedImpl child, stored in _Name, which takes
                            // over the events and returns to this handler in state 2; the
                            // implementation Class is looked up once and then cached.
                            _Name = ((NameTypeGeneratedImpl) spawnChildFromEnterAttribute(((nameTypeGeneratedImplClass == null)?(nameTypeGeneratedImplClass = classForName("gov.rallaren.dsd.scishare.elements.xml.impl.NameTypeGeneratedImpl")):nameTypeGeneratedImplClass), 2, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  15 :
                        state = 18;
                        continue;
                    case  18 :
                        state = 21;
                        continue;
                    case  21 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Mirrors enterAttribute: a pending constraint attribute inside name is consumed and the
         * event is forwarded, while other states skip forward to 21 and hand the event to the
         * parent.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  1 :
                        attIdx = context.getAttribute("", "constraint");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  15 :
                        state = 18;
                        continue;
                    case  18 :
                        state = 21;
                        continue;
                    case  21 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * In each content state (4, 7, 10, 13, 16, 19) the text is stored by the matching eatText
         * method, and the state moves to the one that waits for the end tag. Runtime exceptions
         * thrown while converting are caught at the bottom and passed with the text to
         * handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            state = 3;
                            continue;
                        // Text inside name: if the constraint attribute is still pending, it is
                        // consumed and the text is forwarded to the current handler; otherwise a
                        // name child is spawned directly from the text and returns in state 2.
                        case  1 :
                            attIdx = context.getAttribute("", "constraint");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                _Name = ((NameTypeGeneratedImpl) spawnChildFromText(((nameTypeGeneratedImplClass == null)?(nameTypeGeneratedImplClass = classForName("gov.rallaren.dsd.scishare.elements.xml.impl.NameTypeGeneratedImpl")):nameTypeGeneratedImplClass), 2, value));
                                return ;
                            }
                        case  3 :
                            state = 6;
                            continue;
                        case  4 :
                            eatText3(value);
                            state = 5;
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        case  7 :
                            eatText4(value);
                            state = 8;
                            return ;
                        case  9 :
                            state = 12;
                            continue;
                        case  10 :
                            eatText2(value);
                            state = 11;
                            return ;
                        case  12 :
                            state = 15;
                            continue;
                        case  13 :
                            eatText5(value);
                            state = 14;
                            return ;
                        case  15 :
                            state = 18;
                            continue;
                        case  16 :
                            eatText6(value);
                            state = 17;
                            return ;
                        case  18 :
                            state = 21;
                            continue;
                        case  19 :
                            eatText1(value);
                            state = 20;
                            return ;
                        case  21 :
                            revertToParentFromText(value);
                            return ;
                        // Other states, such as those waiting for an end tag, take no action on
                        // text.
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Collapses whitespace before parsing, so " 12  " becomes "12" and then the BigInteger 12;
         * a parse failure goes to handleParseConversionException and leaves _Hash as it was.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Hash = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The collapsed text is parsed as xsd:dateTime by the MSV DateTimeType, with null as the
         * second argument, and the result is cast to Calendar.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _ModifiedAfter = ((Calendar) DateTimeType.theInstance.createJavaObject(WhiteSpaceProcessor.collapse(value), null));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the text exactly as received, without the whitespace collapse the other fields
         * get.
         */
        private void eatText3(String value)
            throws SAXException
        {
            try {
                _Description = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same parsing as eatText2, but the result goes to the upper bound _ModifiedBefore.
         */
        private void eatText4(String value)
            throws SAXException
        {
            try {
                _ModifiedBefore = ((Calendar) DateTimeType.theInstance.createJavaObject(WhiteSpaceProcessor.collapse(value), null));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The flag is set only after parseInt succeeds, so text such as "abc" leaves
         * has_LengthLessThan as it was and goes to handleParseConversionException, while "  7 "
         * collapses to "7" and stores 7.
         */
        private void eatText5(String value)
            throws SAXException
        {
            try {
                _LengthLessThan = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_LengthLessThan = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same steps as eatText5 for the lower length bound, setting has_LengthGreaterThan only
         * after a successful parse.
         */
        private void eatText6(String value)
            throws SAXException
        {
            try {
                _LengthGreaterThan = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_LengthGreaterThan = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
