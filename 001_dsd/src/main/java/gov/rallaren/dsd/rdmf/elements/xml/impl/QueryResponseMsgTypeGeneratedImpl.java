/*
 * Holds one query response made of a list of envelope children, an optional query scope and a list
 * of service description children, and converts it to and from XML. serializeBody writes the
 * children in that fixed order, and the inner Unmarshaller accepts them in the same order. The
 * Unmarshaller is a numbered state machine driven by SAX-style enter, leave and text events. It
 * pushes attributes on each wrapper start tag and pops them on the matching end tag. It creates
 * child objects for nested content and appends them straight into the same fields the getters
 * expose.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgTypeGenerated;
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

public class QueryResponseMsgTypeGeneratedImpl implements QueryResponseMsgTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The getter returns this list itself, so callers and the unmarshaller both add to and read
     * from the one shared instance.
     */
    protected ListImpl _Envelope = new ListImpl(new java.util.ArrayList());
    protected QueryScopeTypeGenerated _QueryScope;
    protected ListImpl _ServiceDescription = new ListImpl(new java.util.ArrayList());
    /**
     * Loading the version class here runs when the class is initialised, so a missing class
     * surfaces as a NoClassDefFoundError at that point.
     */
    public final static java.lang.Class version = (QueryResponseMsgTypeGeneratedImpl.jaxbVersionClass == null ? (QueryResponseMsgTypeGeneratedImpl.jaxbVersionClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")) : QueryResponseMsgTypeGeneratedImpl.jaxbVersionClass);

    /**
     * Fills the static class cache on first use and then returns the cached value;
     * getPrimaryInterface repeats the same lookup.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return queryResponseMsgTypeGeneratedClass == null ? queryResponseMsgTypeGeneratedClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgTypeGenerated") : queryResponseMsgTypeGeneratedClass;
    }

    /**
     * The live list comes back, so an element added by a caller is written on the next
     * serializeBody call.
     */
    public List getEnvelope() {
        return _Envelope;
    }

    public QueryScopeTypeGenerated getQueryScope() {
        return _QueryScope;
    }

    public void setQueryScope(QueryScopeTypeGenerated value) {
        _QueryScope = value;
    }

    public List getServiceDescription() {
        return _ServiceDescription;
    }

    /**
     * Each call makes a fresh handler bound to this instance, so parsed children land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new QueryResponseMsgTypeGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Both lengths are read once before the loops, so the number of elements written is fixed
        // by the list sizes at entry.
        int envelopeIdx = 0;
        final int envelopeLen = _Envelope.size();
        int serviceDescriptionIdx = 0;
        final int serviceDescriptionLen = _ServiceDescription.size();
        // For each child, the call order (start tag, namespace URIs, end of namespace
        // declarations, attributes, end of attributes, body, end tag) is the sequence
        // XMLSerializer is driven in. Swapping the steps would put declarations or attributes
        // after content has begun.
        while (envelopeIdx!= envelopeLen) {
            context.startElement("", "envelope");
            context.childAsURIs(((JAXBObject) _Envelope.get(envelopeIdx)), "Envelope");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Envelope.get(envelopeIdx)), "Envelope");
            context.endAttributes();
            // The index is only advanced on the third read, so all three calls for one element use
            // the same child. For example, with two envelopes, indices 0 and 1 are each used three
            // times before the loop ends at 2.
            context.childAsBody(((JAXBObject) _Envelope.get(envelopeIdx++)), "Envelope");
            context.endElement();
        }
        // A null scope writes no queryScope element at all, matching the optional branch in the
        // unmarshaller.
        if (_QueryScope!= null) {
            context.startElement("", "queryScope");
            context.childAsURIs(((JAXBObject) _QueryScope), "QueryScope");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _QueryScope), "QueryScope");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _QueryScope), "QueryScope");
            context.endElement();
        }
        while (serviceDescriptionIdx!= serviceDescriptionLen) {
            context.startElement("", "serviceDescription");
            context.childAsURIs(((JAXBObject) _ServiceDescription.get(serviceDescriptionIdx)), "ServiceDescription");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _ServiceDescription.get(serviceDescriptionIdx)), "ServiceDescription");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _ServiceDescription.get(serviceDescriptionIdx++)), "ServiceDescription");
            context.endElement();
        }
    }

    /**
     * The loops only count through the lists and never call the context, so this type writes no
     * attributes of its own.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int envelopeIdx = 0;
        final int envelopeLen = _Envelope.size();
        int serviceDescriptionIdx = 0;
        final int serviceDescriptionLen = _ServiceDescription.size();
        while (envelopeIdx!= envelopeLen) {
            envelopeIdx += 1;
        }
        while (serviceDescriptionIdx!= serviceDescriptionLen) {
            serviceDescriptionIdx += 1;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int envelopeIdx = 0;
        final int envelopeLen = _Envelope.size();
        int serviceDescriptionIdx = 0;
        final int serviceDescriptionLen = _ServiceDescription.size();
        while (envelopeIdx!= envelopeLen) {
            envelopeIdx += 1;
        }
        while (serviceDescriptionIdx!= serviceDescriptionLen) {
            serviceDescriptionIdx += 1;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return queryResponseMsgTypeGeneratedClass == null ? queryResponseMsgTypeGeneratedClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgTypeGenerated") : queryResponseMsgTypeGeneratedClass;
    }

    /**
     * The grammar is built once and kept in a static field; every later call wraps the same
     * grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Grammar schemaFragment;
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class queryResponseMsgTypeGeneratedClass;
    static java.lang.Class queryScopeTypeGeneratedImplClass;
    static java.lang.Class envelopeTypeGeneratedImplClass;
    static java.lang.Class serviceDescriptionTypeGeneratedImplClass;

    /**
     * Turns the checked ClassNotFoundException into an Error, so static field initialisers and
     * getters can call this without a throws clause.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * An inner class, so each handler reaches the enclosing instance's fields directly through
     * QueryResponseMsgTypeGeneratedImpl.this.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * The state is set after the main constructor runs, so it overrides whatever starting
         * state that constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Reports the object being filled, the enclosing instance.
         */
        public java.lang.Object owner() {
            return QueryResponseMsgTypeGeneratedImpl.this;
        }

        /**
         * Names are compared with ==, so a match needs the same String instance, not just equal
         * text.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // The loop reruns the switch after a state change that says continue. This lets an
            // optional item that is absent pass the same event on to the next state without
            // waiting for another event.
            do {
                switch (state) {
                    // State 0 only accepts an envelope start tag, so the response must begin with
                    // at least one envelope.
                    case  0:
                        if ((("envelope" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1:
                        if ((("query" == ___local)&&("" == ___uri))) {
                            // The class is loaded lazily into the static cache. The 2 passed here
                            // is the state the handler is in when the envelope end tag arrives,
                            // which is where leaveElement case 2 expects it.
                            QueryResponseMsgTypeGeneratedImpl.this._Envelope.add(((EnvelopeTypeGeneratedImpl) spawnChildFromEnterElement((envelopeTypeGeneratedImplClass == null? (envelopeTypeGeneratedImplClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.EnvelopeTypeGeneratedImpl")): envelopeTypeGeneratedImplClass), 2, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  6:
                        if ((("serviceDescription" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    // After an envelope, another envelope goes back to state 1, a queryScope moves
                    // to state 4, and anything else skips to the service description states.
                    case  3:
                        if ((("envelope" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        if ((("queryScope" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // Example: a serviceDescription start tag right after an envelope moves to
                        // 6 and is then matched there on the next pass of the loop.
                        state = 6;
                        continue;
                    // State 7 is entered only after a serviceDescription start tag. A nested
                    // protocol element starts a ServiceDescriptionTypeGeneratedImpl, and the
                    // handler resumes at 8.
                    case  7:
                        if ((("protocol" == ___local)&&("" == ___uri))) {
                            QueryResponseMsgTypeGeneratedImpl.this._ServiceDescription.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement((serviceDescriptionTypeGeneratedImplClass == null? (serviceDescriptionTypeGeneratedImplClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl")): serviceDescriptionTypeGeneratedImplClass), 8, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    // State 9 allows any number of further service descriptions. Any other element
                    // ends this object and is handed back to the parent handler.
                    case  9:
                        if ((("serviceDescription" == ___local)&&("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  4:
                        if ((("attribute" == ___local)&&("" == ___uri))) {
                            // Unlike the list fields, this assignment replaces any earlier scope,
                            // so only one is kept.
                            QueryResponseMsgTypeGeneratedImpl.this._QueryScope = ((QueryScopeTypeGeneratedImpl) spawnChildFromEnterElement((queryScopeTypeGeneratedImplClass == null? (queryScopeTypeGeneratedImplClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl")): queryScopeTypeGeneratedImplClass), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                break;
            } while (true);
            // Events that no state accepts reach the base class handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Each end tag pops the attributes pushed by the start tag that opened it, keeping the
         * attribute stack balanced.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            do {
                switch (state) {
                    case  2:
                        if ((("envelope" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5:
                        if ((("queryScope" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    // States 3 and 6 have no end tag of their own, so they step forward until
                    // state 9 can hand the end tag to the parent.
                    case  3:
                        state = 6;
                        continue;
                    case  8:
                        if ((("serviceDescription" == ___local)&&("" == ___uri))) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case  6:
                        state = 9;
                        continue;
                    default:
                        break;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes are not part of this type's content. Any state that may end the object (3, 6
         * or 9) advances to 9 and hands the attribute to the parent.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            do {
                switch (state) {
                    case  9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6:
                        state = 9;
                        continue;
                    case  3:
                        state = 6;
                        continue;
                    default:
                        break;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Follows the same forwarding path as enterAttribute.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            do {
                switch (state) {
                    case  9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6:
                        state = 9;
                        continue;
                    case  3:
                        state = 6;
                        continue;
                    default:
                        break;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is handled like attributes: states 3 and 6 advance to 9, and state 9 passes the
         * text to the parent.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                do {
                    switch (state) {
                        case  9:
                            revertToParentFromText(value);
                            return ;
                        case  6:
                            state = 9;
                            continue;
                        case  3:
                            state = 6;
                            continue;
                        default:
                            break;
                    }
                    break;
                } while (true);
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
