/*
 * Converts a service description between Java fields and XML. The description holds a protocol, an
 * address, an optional port, an optional resource, and then any number of attribute entries.
 * serializeBody writes those child elements in exactly that order. The inner Unmarshaller is a
 * state machine that reads them back in the same order and fills the fields of its enclosing
 * instance. The has_Port flag is set by setPort or by a parsed port element, and it decides
 * whether a port is written at all, because an int field cannot be null. The Class objects for the
 * version marker, the interface and the attribute implementation are looked up by name on first
 * use and cached in static fields.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;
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

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ServiceDescriptionTypeGeneratedImpl
    implements ServiceDescriptionTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected String _Resource;
    /**
     * Backs getAttribute, which hands out this list itself, so callers and the Unmarshaller both
     * add AttributeTypeGeneratedImpl entries to the same storage.
     */
    protected ListImpl _Attribute = new ListImpl(new ArrayList());
    protected String _Protocol;
    protected String _Address;
    /**
     * Marks whether _Port holds a real value. It starts false, becomes true through setPort or a
     * parsed port element, and nothing in this class resets it.
     */
    protected boolean has_Port;
    protected int _Port;
    /**
     * Resolved during class initialisation, so a missing JAXBVersion class makes loading this
     * class fail with NoClassDefFoundError from loadClass.
     */
    public final static Class version = ((ServiceDescriptionTypeGeneratedImpl.jaxbVersionClass == null)?(ServiceDescriptionTypeGeneratedImpl.jaxbVersionClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):ServiceDescriptionTypeGeneratedImpl.jaxbVersionClass);
    /**
     * Built once by createRawValidator and then shared by every validator it returns.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class serviceDescriptionTypeClass;
    static Class attributeTypeImplClass;

    /**
     * Shares the serviceDescriptionTypeClass cache with getPrimaryInterface, so whichever runs
     * first performs the lookup.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return ((serviceDescriptionTypeClass == null)?(serviceDescriptionTypeClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated")):serviceDescriptionTypeClass);
    }

    /**
     * Gets the value of the resource property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     */
    public String getResource() {
        return this._Resource;
    }

    /**
     * Sets the value of the resource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     */
    public void setResource(String value) {
        this._Resource = value;
    }

    /**
     * Gets the value of the attribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttributeTypeGeneratedImpl }
     * 
     * 
     */
    public List getAttribute() {
        return this._Attribute;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProtocol() {
        return _Protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProtocol(String value) {
        this._Protocol = value;
    }

    /**
     * Gets the value of the address property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAddress() {
        return _Address;
    }

    /**
     * Sets the value of the address property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAddress(String value) {
        this._Address = value;
    }

    /**
     * Gets the value of the port property.
     * 
     */
    public int getPort() {
        // Returns 0 when no port was ever set or parsed; check has_Port-backed output rather than
        // this value to tell the two cases apart.
        return _Port;
    }

    /**
     * Sets the value of the port property.
     * 
     */
    public void setPort(int value) {
        this._Port = value;
        // Setting any value, including 0, makes serializeBody emit a port element.
        has_Port = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The list size is read once before writing. Entries added to the live list during
        // serialization are therefore not written, and removing entries would make get fail.
        int idx = 0;
        int len = this._Attribute.size();
        // Protocol and address are written unconditionally, whereas port and resource below are
        // guarded.
        context.startElement("", "protocol");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Protocol, "Protocol");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        context.startElement("", "address");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Address, "Address");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (has_Port) {
            context.startElement("", "port");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // printInt turns the int into its lexical form, for example 8080 becomes "8080".
                context.text(DatatypeConverter.printInt(_Port), "Port");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // A null resource omits the element entirely, which matches the Unmarshaller treating
        // resource as optional.
        if (_Resource!= null) {
            context.startElement("", "resource");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Resource, "Resource");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // Writes one attribute element per list entry in list order. Each entry gets three passes,
        // for namespace URIs, XML attributes and body, around the element's start and end markers.
        while (idx!= len) {
            context.startElement("", "attribute");
            // idx_1 and idx_2 are throwaway copies, so the URI and attribute passes read the same
            // entry as the body pass. Only the body pass advances idx to the next entry.
            int idx_1 = idx;
            context.childAsURIs(((JAXBObject) this._Attribute.get(idx_1++)), "Attribute");
            context.endNamespaceDecls();
            int idx_2 = idx;
            context.childAsAttributes(((JAXBObject) this._Attribute.get(idx_2++)), "Attribute");
            context.endAttributes();
            context.childAsBody(((JAXBObject) this._Attribute.get(idx++)), "Attribute");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = this._Attribute.size();
        while (idx!= len) {
            idx += 1;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = this._Attribute.size();
        while (idx!= len) {
            idx += 1;
        }
    }

    public Class getPrimaryInterface() {
        return ((serviceDescriptionTypeClass == null)?(serviceDescriptionTypeClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated")):serviceDescriptionTypeClass);
    }

    /**
     * The schema fragment is deserialized on the first call only. Each call then wraps the cached
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error rather than a checked exception,
     * so callers such as static initializers need no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The states run as follows. 0 waits for protocol, 1 takes its text and 2 waits for its end. 3
     * to 5 do the same for address. 6 is the optional port, with 7 and 8 inside it. 9 is the
     * optional resource, with 10 and 11 inside it. 12 is the first attribute, 13 is inside an
     * attribute, 14 waits for an attribute's end, and 15 repeats the attribute or hands control
     * back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------");
        }

        /**
         * The state is assigned after this(context) so that it overrides whatever start state the
         * base constructor chose.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // The enclosing object is the one being filled, so every eatText method writes
            // straight into its fields.
            return ServiceDescriptionTypeGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int ____state = state;
            switch (____state) {
                // In states 0 and 3 the element is required; any other element falls to the base
                // class handler below.
                case  0 :
                    if (("protocol" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    if (("address" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    if (("port" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 7;
                        return ;
                    }
                    // The port is absent, so control deliberately falls through to test the same
                    // element as a possible resource. For example, a resource element arriving in
                    // state 6 moves through state 9 and ends in state 10.
                    state = 9;
                case  9 :
                    if (("resource" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 10;
                        return ;
                    }
                    // The resource is absent too, so the element is tested as the first attribute
                    // entry.
                    state = 12;
                case  12 :
                    if (("attribute" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 13;
                        return ;
                    }
                    // Neither a further optional element nor an attribute matched. State 15 either
                    // starts another attribute or gives the element back to the parent handler.
                    state = 15;
                case  15 :
                    if (("attribute" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 13;
                        return ;
                    }
                    // An unrecognised element after the attributes ends this object's content and
                    // passes the event to the enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  13 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        // A name element inside an attribute creates a new
                        // AttributeTypeGeneratedImpl, appends it to _Attribute and delegates the
                        // subtree to it. The value 14 is passed as the state in which to resume
                        // here.
                        _Attribute.add(((AttributeTypeGeneratedImpl)spawnChildFromEnterElement((((attributeTypeImplClass == null)?(attributeTypeImplClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl")):attributeTypeImplClass)), 14, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
            }
            // Events not matched by any case, such as a wrong element in a required state, go to
            // the base class handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ____state = state;
            switch (____state) {
                case  2 :
                    if (("protocol" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  5 :
                    if (("address" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                // An end tag seen while waiting for the optional parts means port, resource and
                // attributes are all missing. The fall-through records that and returns control to
                // the parent.
                case  6 :
                    state = 9;
                case  9 :
                    state = 12;
                case  12 :
                    state = 15;
                case  15 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // The port end tag is accepted only after its text was consumed in state 7, since
                // handleText moves 7 to 8.
                case  8 :
                    if (("port" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                case  11 :
                    if (("resource" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 12;
                        return ;
                    }
                    break;
                case  14 :
                    if (("attribute" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 15;
                        return ;
                    }
                    break;
            }
            // The base class gets any end tag that is unexpected for the current state.
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ____state = state;
            switch (____state) {
                // XML attributes are never read as properties of this object. When they arrive in
                // the optional region the state skips to 15 and the event goes to the parent.
                case  6 :
                    state = 9;
                case  9 :
                    state = 12;
                case  12 :
                    state = 15;
                case  15 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ____state = state;
            switch (____state) {
                // Mirrors enterAttribute: in any optional state the attribute belongs to the
                // parent.
                case  6 :
                    state = 9;
                case  9 :
                    state = 12;
                case  12 :
                    state = 15;
                case  15 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is consumed only in states 1, 4, 7 and 10, and each advances to the matching
         * end-tag state. Text in the optional region is handed to the parent. In other states the
         * switch has no case and the text is ignored here.
         */
        public void handleText(String value) throws SAXException {
            int ____state = state;
            try {
                switch (____state) {
                    case  1 :
                        eatText4(value);
                        state = 2;
                        return ;
                    case  4 :
                        eatText3(value);
                        state = 5;
                        return ;
                    case  6 :
                        state = 9;
                    case  9 :
                        state = 12;
                    case  12 :
                        state = 15;
                    case  15 :
                        revertToParentFromText(value);
                        return ;
                    case  7 :
                        eatText2(value);
                        state = 8;
                        return ;
                    case  10 :
                        eatText1(value);
                        state = 11;
                        return ;
                }
            } catch (RuntimeException e) {
                // Conversion failures inside the eatText methods that surface as RuntimeException
                // are routed to the base class's text error handling.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The resource text is stored exactly as received, with no whitespace processing, unlike
         * the port.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Resource = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so "  8080 " yields 8080. has_Port is
                // set only after parseInt succeeds, so bad input such as "abc" leaves the flag
                // unchanged and goes to handleParseConversionException.
                _Port = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Port = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                // The address text is stored verbatim.
                _Address = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(String value)
            throws SAXException
        {
            try {
                // The protocol text is stored verbatim.
                _Protocol = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
