/*
 * Binds the element "scishareExpression" to the content model inherited from
 * ScishareExpressionTypeGeneratedImpl, and adds the element wrapper used when writing, reading and
 * validating it. On output, serializeBody opens the element and has the superclass write namespace
 * declarations, then attributes, then body, before closing it. On input, the inner Unmarshaller is
 * a state machine: state 0 waits for the start tag, state 1 passes all content to a superclass
 * unmarshaller, state 2 waits for the closing tag, and state 3 hands further events back to the
 * parent handler. createRawValidator builds a validator over a schema grammar cached in a static
 * field.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScishareExpressionGeneratedImpl
    extends gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl
    implements gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionGenerated, RIElement, JAXBObject, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Shared by every instance; it stays null until the first createRawValidator call fills it,
     * and later calls reuse it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionGenerated.class;
    }

    /**
     * This namespace and the local name below are the same strings the Unmarshaller matches
     * against, so changing one means changing the other.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "scishareExpression";
    }

    /**
     * Each call returns a new handler bound to this instance, so the parsed content is stored into
     * this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context) {
        return new ScishareExpressionGeneratedImpl.Unmarshaller(context);
    }

    /**
     * The start, namespace-end, attribute-end and end calls must come in this order, with
     * namespaces before attributes and attributes before child content.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "scishareExpression");
        // The super versions are called explicitly because this class overrides serializeURIs and
        // serializeAttributes as empty; without these calls the inherited namespaces and
        // attributes would never be written.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so that a caller writing this object's attributes adds nothing to its own tag;
     * the inherited attributes are written inside this element by serializeBody instead.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Empty for the same reason as serializeAttributes: inherited namespace declarations are
     * emitted only inside serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionGenerated.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once, on first use, and then kept in the static field.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        // A new declaration object is built on each call, while the grammar under it is shared.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing in a given state; the delegated constructor runs first, and
         * its state is then overwritten.
         */
        protected Unmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object this handler fills.
         */
        public Object owner() {
            return ScishareExpressionGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int ___state = state;
            switch (___state) {
                case  0 :
                    // Only the start tag of this element is accepted in state 0; other tags fall
                    // through to the base handler at the end of the method.
                    if (("scishareExpression" == ___local)&&("" == ___uri)) {
                        // The start tag's attributes stay on the context so the superclass handler
                        // can read them; leaveElement pops them again at the matching end tag.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        // Each recognised child element is handed to a new superclass
                        // unmarshaller, and when that handler finishes, this one continues in
                        // state 2.
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("description" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("modifiedBefore" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("modifiedAfter" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("lengthLessThan" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("lengthGreaterThan" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("hash" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Any other element is delegated in the same way, leaving the superclass
                    // handler to accept or reject it.
                    spawnHandlerFromEnterElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                case  3 :
                    // State 3 means this element is complete, so any further event belongs to the
                    // parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // States and tags not handled above, such as an unexpected start tag in state 0, go to
            // the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___state = state;
            switch (___state) {
                case  1 :
                    // An end tag directly after the start tag, meaning empty content, is still
                    // routed through the superclass handler so it can finish with no children
                    // before state 2 checks the closing tag.
                    spawnHandlerFromLeaveElement((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // In state 2 the closing tag pops the attributes pushed in state 0 and marks
                    // the element finished.
                    if (("scishareExpression" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___state = state;
            switch (___state) {
                case  1 :
                    // Attributes seen in state 1 belong to the inherited type, so they are also
                    // routed to the superclass handler.
                    spawnHandlerFromEnterAttribute((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int ___state = state;
            switch (___state) {
                case  1 :
                    // Mirrors enterAttribute: the end of an attribute in state 1 is delegated, and
                    // in state 3 it is returned to the parent.
                    spawnHandlerFromLeaveAttribute((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                    return ;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // A RuntimeException thrown while text is handled is passed, together with the
            // offending text, to handleUnexpectedTextException rather than escaping.
            try {
                int ___state = state;
                switch (___state) {
                    case  1 :
                        // Text in state 1 is element content of the inherited type and is
                        // delegated like child elements.
                        spawnHandlerFromText((((ScishareExpressionTypeGeneratedImpl) ScishareExpressionGeneratedImpl.this).new Unmarshaller(context)), 2, value);
                        return ;
                    case  3 :
                        // In state 3 the text is not this element's own, so it is passed back to
                        // the parent handler.
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
