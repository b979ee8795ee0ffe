/*
 * Converts a file request between XML and Java objects. The request holds a file hash, an optional
 * offset and length, and a user identity. serializeBody writes them as child elements in that
 * fixed order, and a SAX-driven state machine reads them back. The setters and the parser both
 * raise the has_ flags for offset and length, and only flagged values are written, so an unset int
 * stays distinct from an explicit zero. The inner Unmarshaller writes straight into the enclosing
 * instance's fields and hands user identity content to a child UserIdentityTypeGeneratedImpl
 * handler. Class references and the validation grammar are looked up lazily and cached in static
 * fields.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.FileRequestTypeGenerated;

import java.math.BigInteger;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FileRequestTypeGeneratedImpl implements FileRequestTypeGenerated,
        JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Unbounded integer hash written as the first child element; it has no has_ flag, so
     * serializeBody always emits it.
     */
    protected BigInteger _FileHash;
    protected UserIdentityTypeGenerated _UserIdentity;
    /**
     * Raised by setLength or by a successful parse and never cleared here, so once set, the length
     * element is written on every later serialization.
     */
    protected boolean has_Length;
    /**
     * getLength returns 0 when no length was ever given; only has_Length tells that apart from an
     * explicit zero.
     */
    protected int _Length;
    /**
     * Same rule as has_Length: raised by setOffset or a successful parse, and never reset in this
     * class.
     */
    protected boolean has_Offset;
    protected int _Offset;
    public final static Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then shared by every instance.
     */
    private static Grammar schemaFragment;
    /**
     * Resolves the interface by name and caches it in primaryInterfaceClass, the same lazy lookup
     * getPrimaryInterface performs.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return FileRequestTypeGeneratedImpl.primaryInterfaceClass = (FileRequestTypeGeneratedImpl.primaryInterfaceClass==null)?(FileRequestTypeGeneratedImpl.primaryInterfaceClass = FileRequestTypeGeneratedImpl.loadClass("gov.rallaren.dsd.scishare.elements.xml.FileRequestTypeGenerated")):FileRequestTypeGeneratedImpl.primaryInterfaceClass;
    }

    public BigInteger getFileHash() {
        return _FileHash;
    }

    public void setFileHash(BigInteger value) {
        _FileHash = value;
    }

    public UserIdentityTypeGenerated getUserIdentity() {
        return _UserIdentity;
    }

    public void setUserIdentity(UserIdentityTypeGenerated value) {
        _UserIdentity = value;
    }

    public int getLength() {
        return _Length;
    }

    /**
     * Also marks the length as present, so serializeBody will write a length element even when the
     * value is 0.
     */
    public void setLength(int value) {
        _Length = value;
        has_Length = true;
    }

    public int getOffset() {
        return _Offset;
    }

    /**
     * Also marks the offset as present, which is the only way, besides parsing, to make
     * serializeBody emit it.
     */
    public void setOffset(int value) {
        _Offset = value;
        has_Offset = true;
    }

    /**
     * Each call builds a fresh handler starting in state 0, tied to this instance so that parsed
     * values land in its fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new FileRequestTypeGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
            throws SAXException {
        // The element order here (fileHash, offset, length, userIdentity) matches the order the
        // Unmarshaller states accept; changing one without the other breaks round trips.
        context.startElement("", "fileHash");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is routed to Util.handlePrintConversionException instead of
            // escaping this method directly.
            context.text(DatatypeConverter.printInteger(_FileHash), "FileHash");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Skipped entirely when has_Offset is false, so an unset offset produces no element at all
        // rather than a 0.
        if (has_Offset) {
            context.startElement("", "offset");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printInt(_Offset), "Offset");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (has_Length) {
            context.startElement("", "length");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printInt(_Length), "Length");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        // The child contributes its namespace URIs before endNamespaceDecls, its attributes before
        // endAttributes, and then its content, matching the phase order used for every element
        // here. The casts require the stored identity to also implement JAXBObject.
        context.startElement("", "userIdentity");
        context.childAsURIs(((JAXBObject) _UserIdentity), "UserIdentity");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _UserIdentity), "UserIdentity");
        context.endAttributes();
        context.childAsBody(((JAXBObject) _UserIdentity), "UserIdentity");
        context.endElement();
    }

    /**
     * The request has no attributes of its own, so this phase writes nothing.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
    }

    /**
     * No namespace URIs are declared at this level, so this phase writes nothing.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
    }

    /**
     * Looks the interface up by name on the first call and caches it in the static field; later
     * calls return the cached Class.
     */
    public Class getPrimaryInterface() {
        return (FileRequestTypeGeneratedImpl.primaryInterfaceClass = (FileRequestTypeGeneratedImpl.primaryInterfaceClass==null)?(FileRequestTypeGeneratedImpl.primaryInterfaceClass = FileRequestTypeGeneratedImpl.loadClass("gov.rallaren.dsd.scishare.elements.xml.FileRequestTypeGenerated")):FileRequestTypeGeneratedImpl.primaryInterfaceClass);
    }

    /**
     * The grammar is deserialized only once and kept in a static field, but each call wraps it in
     * a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * State 0 expects fileHash, and 1 and 2 are inside it. State 3 may start offset, with 4 and 5
     * inside it. State 6 may start length, with 7 and 8 inside it. State 9 expects userIdentity,
     * 10 and 11 are inside it, and 12 means the request is complete.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a caller resume parsing mid-sequence; for example, start state 3 skips the fileHash
         * steps.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            // Assigned after the delegated constructor runs, so the given start state replaces
            // whatever state that constructor left.
            this.state = startState;
        }

        public Object owner() {
            // Parsed values are stored into this enclosing instance, not into a new object.
            return FileRequestTypeGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            // The loop lets optional states pass an event on without consuming it. In state 3, a
            // non-offset element moves to 6 and is examined again. If it is not length either, it
            // moves to 9, where only userIdentity is accepted. For example, fileHash followed
            // directly by userIdentity goes 3, 6, 9, then 10.
            outer:
            while (true) {
                switch (this.state) {
                    case  0:
                        if (("fileHash" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  3:
                        if (("offset" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        this.state = 6;
                        continue outer;
                    case  6:
                        if (("length" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        this.state = 9;
                        continue outer;
                    case  9:
                        if (("userIdentity" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return ;
                        }
                        break;
                    case  10:
                        // Inside userIdentity, the type attribute is consumed and the start tag is
                        // forwarded to whatever handler the context now reports as current.
                        // Without that attribute, the event falls through to the superclass.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  12:
                        // Once userIdentity has closed, any further element belongs to the
                        // enclosing content, so the event is handed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached for any element the current state does not accept, such as something
                // other than fileHash in state 0.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (this.state) {
                    case  2:
                        if (("fileHash" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  3:
                        // An end tag that arrives where offset or length could start advances
                        // through 6 to 9. State 9 has no end-tag case, so the event then goes to
                        // the superclass.
                        this.state = 6;
                        continue outer;
                    case  5:
                        if (("offset" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6:
                        this.state = 9;
                        continue outer;
                    case  8:
                        if (("length" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  10:
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  11:
                        if (("userIdentity" == ___local)&&("" == ___uri)) {
                            // Pops the attributes pushed when userIdentity opened and marks the
                            // whole request as finished.
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            outer:
            while (true) {
                switch (this.state) {
                    case  3:
                        // Attribute events skip the optional offset and length steps the same way
                        // element events do.
                        this.state = 6;
                        continue outer;
                    case  6:
                        this.state = 9;
                        continue outer;
                    case  10:
                        if (("type"== ___local)&&("" == ___uri)) {
                            // The type attribute is what creates the child handler. A
                            // UserIdentityTypeGeneratedImpl is spawned and stored as
                            // _UserIdentity, and 11 is passed as the state this handler continues
                            // from.
                            _UserIdentity = ((UserIdentityTypeGeneratedImpl) spawnChildFromEnterAttribute((FileRequestTypeGeneratedImpl.userIdentityImplClass = (FileRequestTypeGeneratedImpl.userIdentityImplClass==null)?(FileRequestTypeGeneratedImpl.userIdentityImplClass = FileRequestTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl")):FileRequestTypeGeneratedImpl.userIdentityImplClass), 11, ___uri, ___local, ___qname));
                            return ;
                        }
                        break;
                    case  12:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (this.state) {
                    case  3:
                        this.state = 6;
                        continue outer;
                    case  6:
                        this.state = 9;
                        continue outer;
                    case  10:
                        // As with element events inside userIdentity, the type attribute is
                        // consumed and the event is forwarded to the current handler.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  12:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(String value)
                throws SAXException {
            int attIdx;
            try {
                outer:
                while (true) {
                    // Text in states 1, 4 and 7 is the content of fileHash, offset and length;
                    // states 3 and 6 skip ahead as they do for elements. Text in any state without
                    // a case, or in state 10 without a type attribute, is dropped silently.
                    switch (this.state) {
                        case  1:
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3:
                            this.state = 6;
                            continue outer;
                        case  4:
                            eatText3(value);
                            state = 5;
                            return ;
                        case  6:
                            this.state = 9;
                            continue outer;
                        case  7:
                            eatText2(value);
                            state = 8;
                            return ;
                        case  10:
                            attIdx = context.getAttribute("", "type");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            return ;
                        case  12:
                            revertToParentFromText(value);
                            return ;
                    }
                    return ;
                }
            } catch (RuntimeException e) {
                // Runtime failures while dispatching text go to handleUnexpectedTextException
                // instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
                throws SAXException {
            try {
                // Whitespace is collapsed first, so " 42 " parses to 42; a non-numeric value goes
                // to handleParseConversionException and leaves _FileHash unchanged.
                _FileHash = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(String value)
                throws SAXException {
            try {
                // parseInt rejects values outside the int range, such as "3000000000". The
                // exception then skips the flag line, so has_Length and _Length keep their
                // previous values.
                _Length = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Length = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
                throws SAXException {
            try {
                // Same rule as for length: has_Offset is raised only after parseInt succeeds.
                _Offset = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_Offset = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    // Lazily resolved class references.
    static Class primaryInterfaceClass;
    /**
     * Cached the first time a type attribute spawns a user identity child.
     */
    static Class userIdentityImplClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a class missing at runtime
     * surfaces from the lazy lookups as an unchecked Error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className );
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
