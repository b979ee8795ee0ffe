/*
 * Maps a record of seven values (name, ipAddress, description, minSize, maxSize, exact, timeStamp)
 * to and from XML child elements in no namespace. serializeBody writes them in a fixed order. The
 * inner Unmarshaller is a state machine fed by SAX-style events, and its eat methods write parsed
 * text straight into the outer instance's fields. Both directions use the same element order, so a
 * document written by serializeBody is read back by the state machine. createRawValidator lazily
 * builds a schema grammar into a static field shared by all instances and wraps it for validation.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.QueryInResultGenerated;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QueryInResultGeneratedImpl implements QueryInResultGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    protected String _MaxSize;
    protected String _IpAddress;
    protected String _Description;
    protected java.util.Calendar _TimeStamp;
    protected String _Name;
    protected String _MinSize;
    /**
     * The primitive _Exact defaults to false, so this flag separates "never set" from "set to
     * false". It is raised by setExact and eatExact, and it alone decides whether an exact element
     * is serialized.
     */
    protected boolean has_Exact;
    protected boolean _Exact;
    /**
     * Class reference to JAXBVersion, exposed as a public constant.
     */
    public final static java.lang.Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Cached grammar, filled on the first call to createRawValidator and reused by every instance
     * afterwards.
     */
    private static Grammar schemaFragment;

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.scishare.elements.xml.QueryInResultGenerated.class;
    }

    /**
     * Gets the value of the maxSize property.
     * 
     */
    public String getMaxSize() {
        return _MaxSize;
    }

    /**
     * Sets the value of the maxSize property.
     * 
     */
    public void setMaxSize(String value) {
        _MaxSize = value;
    }

    /**
     * Gets the value of the ipAddress property.
     * 
     */
    public String getIpAddress() {
        return _IpAddress;
    }

    /**
     * Sets the value of the ipAddress property.
     * 
     */
    public void setIpAddress(String value) {
        _IpAddress = value;
    }

    /**
     * Gets the value of the description property.
     * 
     */
    public String getDescription() {
        return _Description;
    }

    /**
     * Sets the value of the description property.
     * 
     */
    public void setDescription(String value) {
        _Description = value;
    }

    /**
     * Gets the value of the timeStamp property.
     * 
     */
    public java.util.Calendar getTimeStamp() {
        return _TimeStamp;
    }

    /**
     * Sets the value of the timeStamp property.
     * 
     */
    public void setTimeStamp(java.util.Calendar value) {
        _TimeStamp = value;
    }

    /**
     * Gets the value of the name property.
     * 
     */
    public String getName() {
        return _Name;
    }

    /**
     * Sets the value of the name property.
     * 
     */
    public void setName(String value) {
        _Name = value;
    }

    /**
     * Gets the value of the minSize property.
     * 
     */
    public String getMinSize() {
        return _MinSize;
    }

    /**
     * Sets the value of the minSize property.
     * 
     */
    public void setMinSize(String value) {
        _MinSize = value;
    }

    /**
     * Gets the value of the exact property.
     * 
     */
    public boolean isExact() {
        return _Exact;
    }

    /**
     * Sets the value of the exact property.
     * 
     */
    public void setExact(boolean value) {
        _Exact = value;
        // Once raised, nothing shown clears the flag, so from then on serializeBody always emits
        // exact, even if the value is false.
        has_Exact = true;
    }

    /**
     * Each call returns a new state machine bound to this instance, so unmarshalled values land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new QueryInResultGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Emits child elements in the order the Unmarshaller expects: name, ipAddress, description,
     * minSize, maxSize, exact, timeStamp. For each element the calls run in the order
     * startElement, endNamespaceDecls, endAttributes, text, endElement. A conversion failure is
     * passed to Util.handlePrintConversionException, so one bad value does not abandon the rest of
     * the body.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Optional element: it is skipped when null, and the Unmarshaller likewise lets it be
        // absent.
        if (_Name!= null) {
            context.startElement("", "name");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
            	context.text(_Name, "Name");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        	// Written with no null check, matching the Unmarshaller, which has no path that skips
        	// ipAddress.
        	context.startElement("", "ipAddress");
        	context.endNamespaceDecls();
        	context.endAttributes();
        	try {
        		context.text(_IpAddress, "IpAddress");
        	} catch (Exception e) {
        		Util.handlePrintConversionException(this, e, context);
        	}
        	context.endElement();
        if (_Description!= null) {
            context.startElement("", "description");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
            	context.text(_Description, "Description");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_MinSize!= null) {
            context.startElement("", "minSize");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
            	context.text(_MinSize, "MinSize");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_MaxSize!= null) {
            context.startElement("", "maxSize");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
            	context.text(_MaxSize, "MaxSize");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Keyed on has_Exact rather than on the value, so an explicit false is still written,
        // while a never-set flag is omitted.
        if (has_Exact) {
            context.startElement("", "exact");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
            	// printBoolean turns the primitive into its XML schema lexical form, for example
            	// true becomes "true".
            	context.text(DatatypeConverter.printBoolean(_Exact), "Exact");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        	// Like ipAddress, timeStamp is written whether or not it is null. State 18 of the
        	// Unmarshaller also requires it.
        	context.startElement("", "timeStamp");
        	context.endNamespaceDecls();
        	context.endAttributes();
        	try {
        		// DateTimeType's shared instance formats the Calendar as an XML dateTime string.
        		context.text(((com.sun.msv.datatype.xsd.DateTimeType) com.sun.msv.datatype.xsd.DateTimeType.theInstance).serializeJavaObject(_TimeStamp, null), "TimeStamp");
        	} catch (Exception e) {
        		Util.handlePrintConversionException(this, e, context);
        	}
        	context.endElement();
    }

    /**
     * Writes nothing, because every value is carried as a child element in serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes nothing, because this type declares no namespace URIs of its own.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Each child element uses three consecutive states: N waits for its start tag, N+1 waits for
     * text, and N+2 waits for its end tag. The following element starts at N+3. Optional elements
     * (name 0, description 6, minSize 9, maxSize 12, exact 15) fall through to the next group on
     * any non-matching event. Required ones (ipAddress 3, timeStamp 18) hand a mismatch to the
     * superclass. State 21 means all children are done, and control returns to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------------");
        }

        /**
         * Lets a caller resume the machine at a given state instead of at 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Identifies the object being filled: the enclosing instance, not the handler.
         */
        public Object owner() {
            return QueryInResultGeneratedImpl.this;
        }

        /**
         * Element names are compared with ==, by reference, so a match needs the context to pass
         * the same String instances as these literals. Trace with no name element present: state 0
         * sees "ipAddress" and moves to 3, then continue re-tests it, it matches, attributes are
         * pushed, and the state becomes 4.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case  0 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        // The pushed attributes are popped by leaveElement when the matching end
                        // tag arrives, so pushes and pops stay paired.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    } else {
                        // Name is optional, so the same start tag is re-examined as a possible
                        // ipAddress.
                        state = 3;
                        continue;
                    }
                case  3 :
                    if (("ipAddress" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    // A start tag other than ipAddress here leaves the switch and reaches
                    // super.enterElement.
                    break;
                case  6 :
                    if (("description" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    } else {
                        state = 9;
                        continue;
                    }
                case  9 :
                    if (("minSize" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    } else {
                        state = 12;
                        continue;
                    }
                case  12 :
                    if (("maxSize" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 13;
                        return ;
                    } else {
                        state = 15;
                        continue;
                    }
                case  15 :
                    if (("exact" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 16;
                        return ;
                    } else {
                        state = 18;
                        continue;
                    }
                case  18 :
                    if (("timeStamp" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 19;
                        return ;
                    }
                    break;
                case  21 :
                    // All seven groups are finished, so a sibling or outer start tag belongs to
                    // the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                // Reached only when no case returned, that is, an event this state does not
                // accept.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * In the optional-element start states, an end tag means the element was skipped, so the
         * machine advances group by group and re-tests. For example, from 6 an end tag passes
         * through 9, 12 and 15 and settles at 18, where, with no case for 18, it falls to
         * super.leaveElement.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case  0 :
                    state = 3;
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
                case  21 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        // Pops the attributes pushed for name in enterElement and moves on to the
                        // ipAddress group.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  5 :
                    if (("ipAddress" == ___local)&&("" == ___uri)) {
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
                    if (("minSize" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break;
                case  14 :
                    if (("maxSize" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 15;
                        return ;
                    }
                    break;
                case  17 :
                    if (("exact" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 18;
                        return ;
                    }
                    break;
                case  20 :
                    if (("timeStamp" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        // Closing timeStamp completes the record. The next event in state 21 is
                        // handed back to the parent.
                        state = 21;
                        return ;
                    }
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Attributes advance past optional elements in the same way as end tags. This handler
         * never matches an attribute itself, so one in a required state reaches the superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case  0 :
                    state = 3;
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
                case  21 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Mirrors enterAttribute: optional start states skip forward, state 21 reverts to the
         * parent, and the rest defer to the superclass.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case  0 :
                    state = 3;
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
                case  21 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in a waiting-for-text state (1, 4, 7, 10, 13, 16, 19) is stored by the matching eat
         * method and moves the machine to the waiting-for-end-tag state. In optional start states,
         * text skips forward as other events do. In any other state, including 3, 5 and 18, the
         * loop returns and the text is dropped silently.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                    case  0 :
                        state = 3;
                        continue;
                    case  9 :
                        state = 12;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  12 :
                        state = 15;
                        continue;
                    case  15 :
                        state = 18;
                        continue;
                    case  1 :
                        eatName(value);
                        state = 2;
                        return ;
                    case  4 :
                        eatIpAddress(value);
                        state = 5;
                        return ;
                    case  21 :
                        revertToParentFromText(value);
                        return ;
                    case  7 :
                        eatDescription(value);
                        state = 8;
                        return ;
                    case  19 :
                        eatTimeStamp(value);
                        state = 20;
                        return ;
                    case  16 :
                        eatExact(value);
                        state = 17;
                        return ;
                    case  13 :
                        eatMaxSize(value);
                        state = 14;
                        return ;
                    case  10 :
                        eatMinSize(value);
                        state = 11;
                        return ;
                    }
                    // This covers states with no case, such as those between an element's text and
                    // its end tag, where extra text is ignored.
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures from the eat methods or state handling are routed here instead
                // of escaping to the SAX caller.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatMinSize(String value)
            throws SAXException
        {
            try {
                // The text is stored as is, with no whitespace processing, unlike exact and
                // timeStamp.
                _MinSize = ((String) value);
            } catch (java.lang.Exception e) {
                // The cast cannot fail on a String, so the handler is there for uniformity with
                // the typed fields.
                handleParseConversionException(e);
            }
        }

        private void eatExact(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so "  true " is read as true. Setting
                // has_Exact afterwards makes a parsed false re-serialize as well.
                _Exact = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_Exact = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatMaxSize(String value)
            throws SAXException
        {
            try {
                _MaxSize = ((String) value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatIpAddress(String value)
            throws SAXException
        {
            try {
                _IpAddress = ((String) value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatName(String value)
            throws SAXException
        {
            try {
                _Name = ((String) value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatTimeStamp(String value)
            throws SAXException
        {
            try {
                // The collapsed text is parsed by DateTimeType into an object cast to Calendar.
                // Parse errors go to handleParseConversionException, and _TimeStamp keeps its
                // previous value.
                _TimeStamp = (((java.util.Calendar)((com.sun.msv.datatype.xsd.DateTimeType) com.sun.msv.datatype.xsd.DateTimeType.theInstance).createJavaObject(WhiteSpaceProcessor.collapse(value), null)));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatDescription(String value)
            throws SAXException
        {
            try {
                // Stored verbatim. Unlike serializeBody, nothing here checks for null.
                _Description = ((String) value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    public java.lang.Class getPrimaryInterface() {
        return gov.rallaren.dsd.scishare.elements.xml.QueryInResultGenerated.class;
    }

    /**
     * Returns a fresh instance of the schema derived validator implementation class.
     * 
     */
    public DocumentDeclaration createRawValidator() {
        // The null check runs without locking, so concurrent first calls may each deserialize the
        // grammar. The last assignment wins, and any of the results can be used.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        // A new REDocumentDeclaration is made on every call, while the grammar beneath it is
        // shared.
        return new REDocumentDeclaration(schemaFragment);
    }

}
