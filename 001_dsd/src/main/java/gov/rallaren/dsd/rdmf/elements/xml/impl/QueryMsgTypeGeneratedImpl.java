/*
 * Binds a query message element to objects: its children are held as three lists (query,
 * userIdentity, serviceDescription) and one single value (queryScope). serializeBody writes the
 * children in the order query, userIdentity, queryScope, serviceDescription, and the nested
 * Unmarshaller reads them back in that same order. The Unmarshaller is a state machine driven by
 * SAX-style events. On each recognised child it pushes attributes, spawns a child object of the
 * matching implementation class, stores it in the field, and resumes at a state that waits for the
 * child's end tag. Implementation classes are resolved by name through loadClass and cached in
 * static fields, and validation wraps a schema grammar kept in a static field.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import gov.rallaren.dsd.rdmf.elements.xml.QueryMsgTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Each getter returns the field itself, so list edits made through getQuery and the other list
 * getters are exactly what serializeBody later writes.
 */
public class QueryMsgTypeGeneratedImpl implements QueryMsgTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    protected ListImpl _Query;
    protected ListImpl _UserIdentity;
    protected QueryScopeTypeGenerated _QueryScope;
    protected ListImpl _ServiceDescription;
    /**
     * Resolved once while the class initialises; if the named class is missing, loadClass turns
     * the failure into NoClassDefFoundError, so initialising this class fails as well.
     */
    public final static Class version = ((QueryMsgTypeGeneratedImpl.jaxbVersionClass == null)?(QueryMsgTypeGeneratedImpl.jaxbVersionClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):QueryMsgTypeGeneratedImpl.jaxbVersionClass);
    /**
     * Filled on the first createRawValidator call and then shared by every instance.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * These class handles start null and are filled by loadClass the first time the Unmarshaller
     * spawns a child of that kind; later spawns reuse the cached value.
     */
    static Class serviceDescriptionTypeGeneratedImplClass;
    static Class queryScopeTypeGeneratedImplClass;
    static Class queryTypeGeneratedImplClass;
    static Class userIdentityTypeGeneratedImplClass;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (gov.rallaren.dsd.rdmf.elements.xml.QueryMsgTypeGenerated.class);
    }

    /**
     * All three lists start empty and queryScope starts null, so a fresh object serializes to an
     * element with no children.
     */
    public QueryMsgTypeGeneratedImpl() {
        super();
        _ServiceDescription = new ListImpl(new java.util.ArrayList());
        _QueryScope = null;
        _UserIdentity = new ListImpl(new java.util.ArrayList());
        _Query = new ListImpl(new java.util.ArrayList());
    }

    public List getQuery() {
        return _Query;
    }

    public List getUserIdentity() {
        return _UserIdentity;
    }

    public QueryScopeTypeGenerated getQueryScope() {
        return _QueryScope;
    }

    /**
     *
     * Sets the associated <code>_QueryScope</code> property.
     * <p>
     * See {@link QueryScopeTypeGenerated} for the information
     * associated with this property.
     *
     *
     */
    public void setQueryScope(QueryScopeTypeGenerated value) {
        // A null value makes serializeBody omit the queryScope element entirely.
        _QueryScope = value;
    }

    public List getServiceDescription() {
        return _ServiceDescription;
    }

    /**
     * Each call builds a new handler that writes into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes every query item, then every userIdentity item, then queryScope if it is set, then
     * every serviceDescription item; an empty list writes nothing for that name.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        int idx_Query = 0;
        int len_Query = _Query.size();
        int idx_UserIdentity = 0;
        int len_UserIdentity = _UserIdentity.size();
        int idx_ServiceDescription = 0;
        int len_ServiceDescription = _ServiceDescription.size();
        while (idx_Query != len_Query) {
            context.startElement("", "query");
            // The local idx is reset before the attribute pass, so the URI, attribute and body
            // passes all address the same item; only the body call advances idx_Query. For a list
            // of two, idx_Query goes 0, 1, 2 and the loop stops at len_Query 2.
            int idx = idx_Query;
            context.childAsURIs(((JAXBObject) _Query.get(idx++)), "Query");
            context.endNamespaceDecls();
            idx = idx_Query;
            context.childAsAttributes(((JAXBObject) _Query.get(idx++)), "Query");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Query.get(idx_Query++)), "Query");
            context.endElement();
        }
        while (idx_UserIdentity != len_UserIdentity) {
            context.startElement("", "userIdentity");
            int idx = idx_UserIdentity;
            context.childAsURIs(((JAXBObject) _UserIdentity.get(idx++)), "UserIdentity");
            context.endNamespaceDecls();
            idx = idx_UserIdentity;
            context.childAsAttributes(((JAXBObject) _UserIdentity.get(idx++)), "UserIdentity");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _UserIdentity.get(idx_UserIdentity++)), "UserIdentity");
            context.endElement();
        }
        // The value is cast to JAXBObject, so a value that does not implement it fails here with
        // ClassCastException.
        if (_QueryScope != null) {
            context.startElement("", "queryScope");
            context.childAsURIs(((JAXBObject) _QueryScope), "QueryScope");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _QueryScope), "QueryScope");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _QueryScope), "QueryScope");
            context.endElement();
        }
        while (idx_ServiceDescription != len_ServiceDescription) {
            context.startElement("", "serviceDescription");
            int idx = idx_ServiceDescription;
            context.childAsURIs(((JAXBObject) _ServiceDescription.get(idx++)), "ServiceDescription");
            context.endNamespaceDecls();
            idx = idx_ServiceDescription;
            context.childAsAttributes(((JAXBObject) _ServiceDescription.get(idx++)), "ServiceDescription");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _ServiceDescription.get(idx_ServiceDescription++)), "ServiceDescription");
            context.endElement();
        }
    }

    /**
     * Adds no attributes to the context: the loops only step counters up to each list's size.
     * Child attributes are written per element inside serializeBody through childAsAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int idx_Query = 0;
        int len_Query = _Query.size();
        int idx_UserIdentity = 0;
        int len_UserIdentity = _UserIdentity.size();
        int idx_ServiceDescription = 0;
        int len_ServiceDescription = _ServiceDescription.size();
        while (idx_Query != len_Query) {
            idx_Query += 1;
        }
        while (idx_UserIdentity != len_UserIdentity) {
            idx_UserIdentity += 1;
        }
        while (idx_ServiceDescription != len_ServiceDescription) {
            idx_ServiceDescription += 1;
        }
    }

    /**
     * Likewise declares no namespace URIs at this level; each child's URIs are sent from
     * serializeBody through childAsURIs.
     */
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int idx_Query = 0;
        int len_Query = _Query.size();
        int idx_UserIdentity = 0;
        int len_UserIdentity = _UserIdentity.size();
        int idx_ServiceDescription = 0;
        int len_ServiceDescription = _ServiceDescription.size();
        while (idx_Query != len_Query) {
            idx_Query += 1;
        }
        while (idx_UserIdentity != len_UserIdentity) {
            idx_UserIdentity += 1;
        }
        while (idx_ServiceDescription != len_ServiceDescription) {
            idx_ServiceDescription += 1;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (gov.rallaren.dsd.rdmf.elements.xml.QueryMsgTypeGenerated.class);
    }

    /**
     * The grammar is deserialized only once per class, but every call returns a new
     * REDocumentDeclaration wrapping it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, which lets
     * this run inside static initialisers and inline caching expressions.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // SAX-driven state machine; states follow the element order query, userIdentity, queryScope, serviceDescription.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the base class's starting
         * state.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing object, whose fields this handler fills.
         */
        public Object owner() {
            return QueryMsgTypeGeneratedImpl.this;
        }

        /**
         * Each case is a parse state. A matching start tag pushes its attributes and moves to the
         * state inside that element. States 3, 6 and 9 mark points where a child group may end: on
         * no match they retry the same event in the next state with continue outer, without
         * consuming it. Example: after one query (state 3), a serviceDescription start tag moves 3
         * to 6 to 9, then matches and gives state 10.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case (0):

                        // State 0 accepts only a query start tag; anything else goes to the base
                        // class handler.
                        if (("query" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    case (3):

                        if (("query" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        if (("userIdentity" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return;
                        }
                        // Neither another query nor a userIdentity, so the query group is over and
                        // the event is retried in state 6.
                        state = 6;
                        continue outer;
                    case (9):

                        if (("serviceDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return;
                        }
                        // No further serviceDescription here; state 12 decides whether control
                        // goes back to the parent.
                        state = 12;
                        continue outer;
                    case (6):

                        if (("userIdentity" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return;
                        }
                        if (("queryScope" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 7;
                            return;
                        }
                        // queryScope is optional, so without a match the event moves on to state
                        // 9.
                        state = 9;
                        continue outer;
                    case (4):

                        // A userIdentity child is keyed on its type attribute (see enterAttribute,
                        // state 4). Once that attribute is consumed, the event is replayed to the
                        // context's current handler rather than handled here.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    case (1):

                        // Inside a query, its id child starts the nested query object; that child
                        // handles events up to the query end tag, and control comes back here in
                        // state 2.
                        if (("id" == ___local)&&("" == ___uri)) {
                            _Query.add(((QueryTypeGeneratedImpl) spawnChildFromEnterElement(((queryTypeGeneratedImplClass == null)?(queryTypeGeneratedImplClass = QueryMsgTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl")):queryTypeGeneratedImplClass), 2, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case (10):

                        // protocol opens the nested service description, which returns control in
                        // state 11.
                        if (("protocol" == ___local)&&("" == ___uri)) {
                            _ServiceDescription.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement(((serviceDescriptionTypeGeneratedImplClass == null)?(serviceDescriptionTypeGeneratedImplClass = QueryMsgTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl")):serviceDescriptionTypeGeneratedImplClass), 11, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case (7):

                        // attribute opens the nested scope object, which returns in state 8; the
                        // result is assigned to the single field rather than added to a list.
                        if (("attribute" == ___local)&&("" == ___uri)) {
                            _QueryScope = ((QueryScopeTypeGeneratedImpl) spawnChildFromEnterElement(((queryScopeTypeGeneratedImplClass == null)?(queryScopeTypeGeneratedImplClass = QueryMsgTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl")):queryScopeTypeGeneratedImplClass), 8, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        break;
                    case (12):

                        if (("serviceDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 10;
                            return;
                        }
                        // Any other start tag after the last serviceDescription belongs to the
                        // parent, so the event is handed back to the parent's handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;

                }
                // Reached only when the current state did not match; the base class handles the
                // unexpected element.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * End tags close what enterElement opened: states 2, 5, 8 and 11 pop the attributes pushed
         * there and move to the state after that element, while states 3, 6 and 9 pass the event
         * forward as in enterElement. Example: closing a query in state 2 gives state 3, where
         * another query, a userIdentity or anything later may follow.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                    switch (state) {
                    case (3):

                        state = 6;
                        continue outer;
                    case (9):

                        state = 12;
                        continue outer;
                    case (6):

                        state = 9;
                        continue outer;
                    case (4):

                        // A userIdentity whose type attribute is still unconsumed is handed to the
                        // current handler, the same way enterElement does it.
                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case (2):

                        if (("query" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                        break;
                    case (11):

                        if (("serviceDescription" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return;
                        }
                        break;
                    case (8):

                        if (("queryScope" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    case (5):

                        if (("userIdentity" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                    case (12):

                        // In state 12 any end tag is the parent's own, so it is returned to the
                        // parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;

                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            outer:
            while (true) {
                    switch (state) {
                    case (3):

                        state = 6;
                        continue outer;
                    case (9):

                        state = 12;
                        continue outer;
                    case (6):

                        state = 9;
                        continue outer;
                    case (4):

                        // The type attribute is what creates the userIdentity child: it is spawned
                        // here and added to the list, and control returns in state 5, where the
                        // userIdentity end tag is awaited.
                        if (("type" == ___local)&&("" == ___uri)) {
                            _UserIdentity.add(((UserIdentityTypeGeneratedImpl) spawnChildFromEnterAttribute(((userIdentityTypeGeneratedImplClass == null)?(userIdentityTypeGeneratedImplClass = QueryMsgTypeGeneratedImpl.loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl")):userIdentityTypeGeneratedImplClass), 5, ___uri, ___local, ___qname)));
                            return;
                        }
                        break;
                    case (12):

                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;

                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Mirrors the state moves of enterAttribute; in state 4 the pending type attribute is
         * consumed and the event is forwarded to the current handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            outer:
            while (true) {
                    switch (state) {
                    case (3):

                        state = 6;
                        continue outer;
                    case (9):

                        state = 12;
                        continue outer;
                    case (6):

                        state = 9;
                        continue outer;
                    case (4):

                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case (12):

                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;

                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Text is acted on only in states 3, 6, 9 and 12, which pass it forward or to the parent,
         * and in state 4. State 4 forwards it after consuming the type attribute, or drops it when
         * that attribute is absent. In every other state the switch falls to the final break, and
         * the text is dropped without calling the base class.
         */
        public void handleText(String value)
                throws SAXException {
            try {
                int attIdx;
                outer:
                while (true) {

                    switch (state) {
                    case (3):

                        state = 6;
                        continue outer;
                    case (9):

                        state = 12;
                        continue outer;
                    case (6):

                        state = 9;
                        continue outer;
                    case (4):

                        attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                        }
                        return;
                    case (12):

                        revertToParentFromText(value);
                        return;

                }
                    break;
            }
                } catch (RuntimeException e) {
                // A RuntimeException raised while handling the text is passed, together with the
                // text, to handleUnexpectedTextException instead of propagating from here.
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
