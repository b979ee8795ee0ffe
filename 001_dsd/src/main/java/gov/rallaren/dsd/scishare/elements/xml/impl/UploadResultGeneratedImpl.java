/*
 * Holds one upload result (file name, state, user identity, IP address, timestamp and trusted
 * flag) and converts it to and from XML. serializeBody writes the six values as child elements in
 * a fixed order, and the nested Unmarshaller accepts them only in that same order, storing each
 * value straight into the enclosing object's fields. The four string values are stored verbatim,
 * while the timestamp and the flag are whitespace-collapsed and parsed; conversion failures go to
 * the runtime's exception handlers. The validator grammar is static, built on first use and
 * shared.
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
import gov.rallaren.dsd.scishare.elements.xml.UploadResultGenerated;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>Implementation of <code>UploadResultGenerated</code>: the elements fileName, state,
 * userIdentity, ipAddress, timeStamp and trusted, in this order.</p>
 */
public class UploadResultGeneratedImpl implements UploadResultGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The backing fields are protected, and serializeBody and the Unmarshaller read and write them
     * directly, bypassing the setters.
     */
    protected String _FileName;
    protected String _State;
    protected String _UserIdentity;
    protected String _IpAddress;
    protected java.util.Calendar _TimeStamp;
    /**
     * Becomes true once a trusted value has been set, either by setTrusted or by a successful
     * parse in eatTrusted; no method here clears it. serializeBody writes _Trusted whether or not
     * this flag is set.
     */
    protected boolean has_Trusted;
    protected boolean _Trusted;
    public final static java.lang.Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Deserialized by createRawValidator on its first call; it is static, so every instance
     * validates against the same grammar.
     */
    private static Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.scishare.elements.xml.UploadResultGenerated.class;
    }

    /**
     * Gets the value of the fileName property.
     * 
     */
    public String getFileName() {
        return _FileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     */
    public void setFileName(String value) {
        _FileName = value;
    }

    /**
     * Gets the value of the state property.
     * 
     */
    public String getState() {
        return _State;
    }

    /**
     * Sets the value of the state property.
     * 
     */
    public void setState(String value) {
        _State = value;
    }

    /**
     * Gets the value of the userIdentity property.
     * 
     */
    public String getUserIdentity() {
        return _UserIdentity;
    }

    /**
     * Sets the value of the userIdentity property.
     * 
     */
    public void setUserIdentity(String value) {
        _UserIdentity = value;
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
     * Gets the value of the trusted property.
     * 
     */
    public boolean isTrusted() {
        return _Trusted;
    }

    /**
     * Sets the value of the trusted property.
     * 
     */
    public void setTrusted(boolean value) {
        // Also marks the value as present; code that assigns _Trusted directly, as eatTrusted
        // does, must set has_Trusted itself.
        _Trusted = value;
        has_Trusted = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new UploadResultGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes each value as a child element with no attributes, in the sequence start tag,
     * endNamespaceDecls, endAttributes, text, end tag. A conversion failure in one value is passed
     * to Util.handlePrintConversionException, and if that handler returns, the element's end tag
     * is still written, so the following elements keep their order.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "fileName");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_FileName, "FileName");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "state");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_State, "State");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "userIdentity");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_UserIdentity, "UserIdentity");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "ipAddress");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_IpAddress, "IpAddress");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "timeStamp");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // The Calendar is formatted through MSV's xsd:dateTime type; any exception raised
            // while formatting goes to the handler below.
            context.text(((com.sun.msv.datatype.xsd.DateTimeType) com.sun.msv.datatype.xsd.DateTimeType.theInstance).serializeJavaObject(_TimeStamp, null), "TimeStamp");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "trusted");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Written even when has_Trusted is false, in which case it prints the default false.
            context.text(DatatypeConverter.printBoolean(_Trusted), "Trusted");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty: none of these child elements carries attributes or namespace declarations of its own.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Each of the six elements uses three states starting at 3k, where k is its position from 0.
     * At 3k the start tag moves to 3k+1, at 3k+1 the text is stored and moves to 3k+2, and at 3k+2
     * the end tag moves to 3k+3. For timeStamp, k is 4: the start tag goes 12 to 13, the text 13
     * to 14, the end tag 14 to 15. State 18 follows the closing trusted tag and hands every event
     * back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------------");
        }

        /**
         * Starts the machine at a chosen state, assigned after the public constructor has run.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return UploadResultGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // A start tag is accepted only in the state reserved for it, so a missing, repeated or
            // out-of-order element reaches super.enterElement instead.
            switch (state) {
            case  0 :
                // == compares references, so the tag matches only when the name is the same String
                // instance as the literal, as interned strings are.
                if (("fileName" == ___local)&&("" == ___uri)) {
                    // Each accepted start tag pushes its attributes and the matching leaveElement
                    // pops them, which keeps the context's attribute stack balanced.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                if (("state" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return ;
                }
                break;
            case  6 :
                if (("userIdentity" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 7;
                    return ;
                }
                break;
            case  9 :
                if (("ipAddress" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 10;
                    return ;
                }
                break;
            case  12 :
                if (("timeStamp" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 13;
                    return ;
                }
                break;
            case  15 :
                if (("trusted" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 16;
                    return ;
                }
                break;
            case  18 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // An end tag is matched only in the state after the text, so a closing tag reached in
            // 3k+1, with no handleText call in between, falls to super.leaveElement.
            switch (state) {
            case  2 :
                if (("fileName" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  5 :
                if (("state" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 6;
                    return ;
                }
                break;
            case  8 :
                if (("userIdentity" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 9;
                    return ;
                }
                break;
            case  11 :
                if (("ipAddress" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 12;
                    return ;
                }
                break;
            case  14 :
                if (("timeStamp" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 15;
                    return ;
                }
                break;
            case  17 :
                if (("trusted" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    state = 18;
                    return ;
                }
                break;
            case  18 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // None of the elements has attributes. An attribute event goes back to the parent only
            // once the whole result has been read; any other goes to the base class.
            if (state == 18) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            if (state == 18) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text in a state with no case here, for example 3 between fileName and state, is
            // discarded. A RuntimeException from storing or reverting is passed to
            // handleUnexpectedTextException.
            try {
                switch (state) {
                case  1 :
                    eatFileName(value);
                    state = 2;
                    return ;
                case  4 :
                    eatState(value);
                    state = 5;
                    return ;
                case  7 :
                    eatUserIdentity(value);
                    state = 8;
                    return ;
                case  10 :
                    eatIpAddress(value);
                    state = 11;
                    return ;
                case  13 :
                    eatTimeStamp(value);
                    state = 14;
                    return ;
                case  16 :
                    eatTrusted(value);
                    state = 17;
                    return ;
                case  18 :
                    revertToParentFromText(value);
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * String values are stored exactly as received, with no trimming or collapsing, so " a "
         * keeps its spaces; the cast cannot fail.
         */
        private void eatFileName(String value)
            throws SAXException
        {
            try {
                _FileName = ((String) value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatState(String value)
            throws SAXException
        {
            try {
                _State = ((String) value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatUserIdentity(String value)
            throws SAXException
        {
            try {
                _UserIdentity = ((String) value);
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

        private void eatTimeStamp(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so a value padded with spaces or line
                // breaks still parses. A malformed dateTime goes to
                // handleParseConversionException, and _TimeStamp keeps its previous value because
                // the assignment never happens.
                _TimeStamp = (((java.util.Calendar)((com.sun.msv.datatype.xsd.DateTimeType) com.sun.msv.datatype.xsd.DateTimeType.theInstance).createJavaObject(WhiteSpaceProcessor.collapse(value), null)));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatTrusted(String value)
            throws SAXException
        {
            try {
                // has_Trusted is set only after parseBoolean returns, so a value that fails to
                // parse leaves both fields as they were.
                _Trusted = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                has_Trusted = true;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    public java.lang.Class getPrimaryInterface() {
        return gov.rallaren.dsd.scishare.elements.xml.UploadResultGenerated.class;
    }

    /**
     * Returns a new REDocumentDeclaration on each call, over the grammar that is deserialized into
     * schemaFragment only once.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

}
