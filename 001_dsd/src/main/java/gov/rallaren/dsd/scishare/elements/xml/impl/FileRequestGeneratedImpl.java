/*
 * Binds the fileRequest element: an object of this class writes itself as that element around the
 * content handled by FileRequestTypeGeneratedImpl, and its nested Unmarshaller rebuilds it from
 * SAX-style events. The Unmarshaller is a state machine with four stages. It accepts the
 * fileRequest start tag, then hands the fileHash child to the superclass's own unmarshaller bound
 * to this same object. It then accepts the closing tag, and after that it returns every later
 * event to its parent handler. Class objects for the version and the primary interface are looked
 * up by name once and cached in static fields, and the validator grammar is built on first use and
 * shared by every instance.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

public class FileRequestGeneratedImpl
    extends gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestTypeGeneratedImpl
    implements gov.rallaren.dsd.scishare.elements.xml.FileRequestGenerated, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject
{

    /**
     * Initialized once when the class loads. Static fields initialize in textual order, so
     * jaxbVersionClass is still null at this point, and JAXBVersion is loaded by name through
     * classForName and cached; a missing class surfaces as NoClassDefFoundError during class
     * initialization.
     */
    public static final java.lang.Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.jaxbVersionClass == null) ? (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.jaxbVersionClass = gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.classForName("gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion")) : gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.jaxbVersionClass;
    /**
     * Grammar for createRawValidator, deserialized on its first call and reused afterwards.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class fileRequestGeneratedClass;

    /**
     * Resolves the FileRequestGenerated interface by name on first call and caches it in
     * fileRequestGeneratedClass; getPrimaryInterface fills the same field the same way, so
     * whichever runs first does the lookup.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.fileRequestGeneratedClass == null) ? (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.fileRequestGeneratedClass = gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.classForName("gov.rallaren.dsd.scishare.elements.xml.FileRequestGenerated")) : gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.fileRequestGeneratedClass;
    }

    /**
     * Together with the local name, this gives the element's name as the RI element interface
     * reports it; it is the same URI that serializeBody writes and that the Unmarshaller compares
     * against for fileRequest.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "fileRequest";
    }

    public gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler createUnmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context) {
        return new gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes the whole element: the start tag, then the superclass's namespace declarations, then
     * the superclass's attributes, then its content, then the end tag. The serializer receives
     * declarations, attributes and content in that order, and each phase is closed by its end call
     * before the next begins.
     */
    public void serializeBody(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "fileRequest");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty, because this element's attributes and namespace declarations go out inside
     * serializeBody, within its own start tag; an enclosing element that calls these adds nothing
     * to its own tag.
     */
    public void serializeAttributes(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.fileRequestGeneratedClass == null) ? (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.fileRequestGeneratedClass = gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.classForName("gov.rallaren.dsd.scishare.elements.xml.FileRequestGenerated")) : gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.fileRequestGeneratedClass;
    }

    /**
     * Builds a new REDocumentDeclaration on each call over the static grammar, which is
     * deserialized only while schemaFragment is still null.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.schemaFragment == null) {
            gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.schemaFragment);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the static initializer and the
     * getters need no checked-exception handling.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * State 0 is before the fileRequest start tag, and state 1 is inside it, awaiting fileHash.
     * State 2 comes after the child unmarshaller has handled the fileHash content, and state 3
     * after the closing tag, when every event is given back to the parent. Events that match no
     * case go to the base class handler.
     */
    public class Unmarshaller
        extends gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume the machine at a given state instead of 0; the state is assigned
         * after the public constructor has run.
         */
        protected Unmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        /**
         * The object the unmarshalled values are stored into: this enclosing
         * FileRequestGeneratedImpl.
         */
        public java.lang.Object owner() {
            return gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (this.state) {
                case  0 :
                    // == compares references, so the tag matches only when the name passed in is
                    // the same String instance as the literal, as interned strings are; an equal
                    // but distinct string falls through to the base class.
                    if ((("fileRequest" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        this.state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if ((("fileHash" == ___local)&&("" == ___uri))) {
                        // The cast makes the qualified new create FileRequestTypeGeneratedImpl's
                        // own Unmarshaller rather than this one, bound to this same object, so the
                        // fileHash content lands in the inherited fields. The value 2 is passed
                        // along: it is the state in which leaveElement then expects the closing
                        // fileRequest tag.
                        spawnHandlerFromEnterElement((((gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestTypeGeneratedImpl) gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is complete, the event belongs to whatever follows it, so
                    // control goes back to the parent handler together with the event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (this.state) {
                case  2 :
                    // Closing the element pops the attributes pushed in state 0, which keeps the
                    // context's attribute stack balanced.
                    if ((("fileRequest" == ___local)&&("" == ___uri))) {
                        this.context.popAttributes();
                        this.state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (this.state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (this.state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // Text outside state 3, such as whitespace between tags, is dropped; a
            // RuntimeException from handing text back is reported through
            // handleUnexpectedTextException.
            try {
                switch (this.state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
