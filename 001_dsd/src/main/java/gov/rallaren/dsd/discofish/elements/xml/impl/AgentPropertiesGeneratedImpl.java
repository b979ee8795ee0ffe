/*
 * Maps the agentProperties element to and from XML by wrapping the attributes and content that
 * AgentPropertiesTypeGeneratedImpl handles inside that element's own tags. serializeBody writes
 * the start tag, then calls the superclass for namespaces, attributes and content, then writes the
 * end tag. Reading runs through the inner Unmarshaller, a state machine that consumes the start
 * tag, hands all content to the superclass's Unmarshaller, then consumes the end tag and returns
 * control to its parent. A schema fragment for validation is built on first use and shared by
 * every instance through a static field.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl;

public class AgentPropertiesGeneratedImpl
    extends gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl
    implements gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesGenerated, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable, gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (gov.rallaren.dsd.discofish.elements.xml.impl.JAXBVersion.class);
    /**
     * Null until the first createRawValidator call, then reused by every instance of this class.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesGenerated.class;
    }

    /**
     * The namespace and local name returned by these two methods match the ones written in
     * serializeBody and matched in the Unmarshaller, so a rename must change all of them together.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "agentProperties";
    }

    /**
     * Each call returns a fresh handler bound to this object, so values read from the XML land in
     * this instance.
     */
    public gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler createUnmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context) {
        return new gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Calls follow the serializer's sequence: namespace declarations are closed before
        // attributes are written, and attributes are closed before body content.
        context.startElement("", "agentProperties");
        // The superclass methods are called directly because this class overrides serializeURIs
        // and serializeAttributes with empty bodies.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because this element's own attributes are already written inside serializeBody
     * through the superclass, so a caller that invokes this separately adds nothing twice.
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
        return gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesGenerated.class;
    }

    /**
     * The fragment is deserialized once and cached, but each call wraps it in a new
     * REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // States: 0 = expecting start tag, 1 = inside the element (content is delegated),
    // 2 = content done, expecting end tag, 3 = finished.
    public class Unmarshaller
        extends gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller create a handler that resumes partway through the element, at the given
         * state, instead of at the constructor's default.
         */
        protected Unmarshaller(gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object this handler fills.
         */
        public java.lang.Object owner() {
            return gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // The state is read once so that every branch below tests the value as it stood when
            // the event arrived.
            int ___state = state;
            if (___state == 0) {
                if ((("agentProperties" == ___local)&&("" == ___uri))) {
                    // The attributes pushed here stay available while the content is read, and are
                    // popped again when the matching end tag is reached in state 2.
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                }
            }
            if (___state == 1) {
                // All three branches in state 1 do the same thing: they start the type's
                // Unmarshaller and continue in state 2 afterwards. For example, with
                // <agentProperties><networkDescription/>…, the networkDescription start tag
                // arrives in state 1 and is passed to that handler together with the event itself.
                if ((("networkDescription" == ___local)&&("" == ___uri))) {
                    spawnHandlerFromEnterElement((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                if ((("queryResponseDescription" == ___local)&&("" == ___uri))) {
                    spawnHandlerFromEnterElement((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                spawnHandlerFromEnterElement((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
            // In state 3 this element is finished, so the event belongs to the parent handler and
            // is passed back to it.
            if (___state == 3) {
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            // Any event not matched above, such as a different start tag in state 0, goes to the
            // base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___state = state;
            if (___state == 1) {
                // An end tag in state 1 means there was no child content, as in
                // <agentProperties/>. The type's handler is still started, with 2 as the state to
                // continue in, so that the end tag can then be matched there.
                spawnHandlerFromLeaveElement((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                return ;
            }
            if (___state == 2) {
                if ((("agentProperties" == ___local)&&("" == ___uri))) {
                    // This undoes the push made when the start tag was read in state 0.
                    context.popAttributes();
                    state = 3;
                    return ;
                }
            }
            if (___state == 3) {
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___state = state;
            if (___state == 1) {
                // Attributes met in state 1 go to the type's handler. Events in states 0 and 2 go
                // to the base class.
                spawnHandlerFromEnterAttribute((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                return ;
            }
            if (___state == 3) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            } else {
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___state = state;
            if (___state == 1) {
                spawnHandlerFromLeaveAttribute((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                return ;
            }
            if (___state == 3) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            } else {
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int ___state = state;
            // Text in state 0 or state 2 matches no branch and is dropped without an error.
            try {
                if (___state == 1) {
                    spawnHandlerFromText((((gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl) gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl.this).new Unmarshaller(context)), 2, value);
                    return ;
                }
                if (___state == 3) {
                    revertToParentFromText(value);
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A RuntimeException thrown while the text is handed on is passed, together with
                // the text, to the base class handler.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
