/*
 * Binds a scope element to a Java object and back; the element holds a repeated run of attribute
 * entries. On reading, the inner Unmarshaller state machine adds one AttributeTypeGeneratedImpl
 * child to the shared _Attribute list for each attribute element whose content starts with a name
 * element. On writing, serializeBody walks that same list to emit the entries again. Class objects
 * for the interface, the version marker and the child type are looked up by name through loadClass
 * on first use and then cached in static fields. createRawValidator builds a validator from a
 * grammar that is also loaded once and cached.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import java.util.List;

import org.xml.sax.SAXException;

public class QueryScopeTypeGeneratedImpl implements QueryScopeTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Holds the child objects in document order; the unmarshaller appends to it and serializeBody
     * reads it, so both directions share this one list.
     */
    protected com.sun.xml.bind.util.ListImpl _Attribute = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
    /**
     * Resolved when the class initialises; a cached class is reused, otherwise loadClass looks it
     * up and its result is stored in the cache.
     */
    public final static java.lang.Class version = gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedJAXBVersionClass == null ? gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedJAXBVersionClass = gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion") : gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedJAXBVersionClass;
    private static Grammar schemaFragment;
    static java.lang.Class cachedJAXBVersionClass;
    static java.lang.Class cachedQueryScopeTypeGeneratedClass;
    static java.lang.Class cachedAttributeTypeGeneratedImplClass;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        // Shares its cache field with getPrimaryInterface, so whichever runs first does the lookup
        // and the other reuses the result.
        return gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedQueryScopeTypeGeneratedClass == null ? gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedQueryScopeTypeGeneratedClass = gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated") : gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedQueryScopeTypeGeneratedClass;
    }

    /**
     * Returns the live backing list rather than a snapshot, so edits made by callers change what
     * serializeBody writes.
     */
    public List getAttribute() {
        return _Attribute;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new QueryScopeTypeGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Writes one attribute element, with no namespace, per list entry; two entries give two
        // elements. Each child is handed to the serializer in the order URIs, attributes, body,
        // with the matching end calls in between.
        int idx = 0;
        int len = _Attribute.size();
        while (idx!= len) {
            context.startElement("", "attribute");
            // idx_0 and idx_1 are throwaway copies, so only the childAsBody call moves idx
            // forward. All three calls therefore act on the same entry.
            int idx_0 = idx;
            context.childAsURIs(((JAXBObject) _Attribute.get(idx_0++)), "Attribute");
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes(((JAXBObject) _Attribute.get(idx_1 ++)), "Attribute");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Attribute.get(idx++)), "Attribute");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        while (idx!= len) {
            idx = (idx + 1);
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _Attribute.size();
        while (idx!= len) {
            idx = (idx + 1);
        }
    }

    public Class getPrimaryInterface() {
        return gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedQueryScopeTypeGeneratedClass == null ? gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedQueryScopeTypeGeneratedClass = gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated") : gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedQueryScopeTypeGeneratedClass;
    }

    /**
     * The grammar is deserialised only on the first call and kept in the static field, while each
     * call still wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.schemaFragment == null) {
            gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.schemaFragment);
    }

    static java.lang.Class loadClass(java.lang.String className) {
        try {
            // Turns a checked ClassNotFoundException into NoClassDefFoundError, so the static
            // initialisers and lazy lookups above need no try block.
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * A state machine over SAX events. State 0 awaits an attribute element, 1 awaits its name
     * child, 2 awaits the end of attribute, and 3 follows a finished entry.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts the machine in the given state instead of the one the one-argument constructor
         * sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            // The object being filled, which is the enclosing instance whose _Attribute list
            // receives the children.
            return (gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.this);
        }

        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // Names are compared with ==, so a match needs the very same String instance
                    // as the literal, not just equal text.
                    if (("attribute" == ___local)&&("" == ___uri)) {
                        // Pushes the attribute element's XML attributes onto the context;
                        // leaveElement pops them in state 2, which keeps the push and pop
                        // balanced.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        // Hands the name element to a new child unmarshaller and stores the
                        // returned child in the list. When control comes back here the state is 2,
                        // so the next expected event is the end of attribute.
                        _Attribute.add(((gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl) spawnChildFromEnterElement((gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedAttributeTypeGeneratedImplClass == null?(gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedAttributeTypeGeneratedImplClass = gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl")):gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl.cachedAttributeTypeGeneratedImplClass), 2, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                case  3 :
                    // After an entry, another attribute element starts the next entry by going
                    // back to state 1. Anything else ends this object and is passed back to the
                    // parent handler.
                    if (("attribute" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events that match no case above go to the base class handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    if (("attribute" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        // State 3 marks that at least one full entry has been read; from there the
                        // next event either loops or returns to the parent.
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

        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    // An attribute seen after a finished entry belongs to the parent, so the event
                    // is forwarded there instead of being handled here.
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
            }
        }

        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
            }
        }

        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  3 :
                        // A RuntimeException thrown while handing the text back to the parent is
                        // passed to handleUnexpectedTextException rather than escaping the method.
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
