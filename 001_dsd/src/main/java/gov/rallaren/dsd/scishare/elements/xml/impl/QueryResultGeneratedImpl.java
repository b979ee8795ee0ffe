/*
 * Holds a query result (one query expression, a list of search results and an integer query ID)
 * and converts it to and from XML. Serialization writes a query element wrapping the expression,
 * then one searchResult element per list entry, then a queryID element carrying the integer as
 * text, in that order. The inner Unmarshaller reads that same sequence as a state machine driven
 * by element, attribute and text events. It hands the query expression and each search result to
 * child unmarshallers and parses the query ID itself. The has_QueryID flag, set by setQueryID or
 * by parsing, is what all three serialize methods check before reporting a missing ID.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.SAXException;

// Implementation of gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated.
public class QueryResultGeneratedImpl
    implements gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Query expression written inside the query element; during unmarshalling it is filled by
     * whichever child the first event inside query spawns.
     */
    protected gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated _Query;
    /**
     * True once a query ID has been set or parsed; nothing here resets it, so until then a default
     * 0 in _QueryID counts as missing.
     */
    protected boolean has_QueryID;
    protected int _QueryID;
    /**
     * Backing list for getSearchResult; entries are cast to JAXBObject when serialized, and the
     * unmarshaller appends one SearchResultGeneratedImpl per status element.
     */
    protected ListImpl _SearchResult = new ListImpl(new ArrayList());
    public final static java.lang.Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated.class;
    }

    public gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated getQuery() {
        return _Query;
    }

    public void setQuery(gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated value) {
        _Query = value;
    }

    public int getQueryID() {
        return _QueryID;
    }

    /**
     * Also marks the ID as present, so a deliberately set 0 is told apart from an unset one by
     * has_QueryID rather than by the number.
     */
    public void setQueryID(int value) {
        _QueryID = value;
        has_QueryID = true;
    }

    /**
     * Returns the field itself rather than a copy, so callers add or remove search results by
     * changing this list directly.
     */
    public List getSearchResult() {
        return _SearchResult;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new QueryResultGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes the child elements in schema order: query, then each search result, then queryID.
     * Each child follows the serializer's sequence of start tag, namespace URIs, end of namespace
     * declarations, attributes, end of attributes, body and end tag.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        // A missing ID is reported through the context; if reportError returns, the queryID
        // element is still written below using the current _QueryID, which is 0 when never set.
        if (!has_QueryID) {
            context.reportError(Util.createMissingObjectError(this, "QueryID"));
        }
        int len1 = _SearchResult.size();
        context.startElement("", "query");
        context.childAsURIs(((JAXBObject) _Query), "Query");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _Query), "Query");
        context.endAttributes();
        context.childAsBody(((JAXBObject) _Query), "Query");
        context.endElement();
        while (idx!= len1) {
            context.startElement("", "searchResult");
            // idx_0 and idx_1 are copies, so the URI and attribute passes read the same entry as
            // the body pass, and only the body call advances idx. With two results the loop runs
            // for idx 0 and 1 and emits two searchResult elements, each from one list entry.
            int idx_0 = idx;
            context.childAsURIs(((JAXBObject) _SearchResult.get(idx_0++)), "SearchResult");
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes(((JAXBObject) _SearchResult.get(idx_1++)), "SearchResult");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _SearchResult.get(idx ++)), "SearchResult");
            context.endElement();
        }
        // queryID carries no attributes or namespace declarations, so both end calls come straight
        // after the start tag.
        context.startElement("", "queryID");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is passed to the runtime handler instead of propagating, and
            // the end tag is still written afterward.
            context.text(DatatypeConverter.printInt(_QueryID), "QueryID");
        } catch (Exception e) {
            gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Elements of this type add no attributes of their own; only the missing-ID check has an
     * effect, and the loop just walks the index up to the list size without output.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        if (!has_QueryID) {
            context.reportError(Util.createMissingObjectError(this, "QueryID"));
        }
        int len1 = _SearchResult.size();
        while (idx!= len1) {
            ++ idx;
        }
    }

    /**
     * Declares no namespace URIs itself; as in serializeAttributes, only the missing-ID check has
     * an effect.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        if (!has_QueryID) {
            context.reportError(Util.createMissingObjectError(this, "QueryID"));
        }
        int len1 = _SearchResult.size();
        while (idx!= len1) {
            ++ idx;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated.class;
    }

    /**
     * Grammar shared by all instances, loaded on the first createRawValidator call and reused
     * afterward.
     */
    private static Grammar schemaFragment;

    /**
     * Each call wraps the cached grammar in a new REDocumentDeclaration, so callers do not share a
     * declaration object between calls.
     */
    public DocumentDeclaration createRawValidator() {
        if (QueryResultGeneratedImpl.schemaFragment == null) {
            QueryResultGeneratedImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(QueryResultGeneratedImpl.schemaFragment);
    }

    /**
     * Resolves a class by name for the lazily filled class fields; a missing class surfaces as an
     * unchecked NoClassDefFoundError carrying the original message.
     */
    static java.lang.Class class$(java.lang.String typeName) {
        try {
            return java.lang.Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Lazily resolved class references, filled in through class$.
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class queryResultGeneratedClass;
    /**
     * Filled on the first status element seen in state 4.
     */
    static java.lang.Class searchResultGeneratedImplClass;
    /**
     * Filled on the first spawn of a query expression child in state 1.
     */
    static java.lang.Class scishareExpressionTypeGeneratedImplClass;

    /**
     * States: 0 expects query; 1 is inside query, where the next event of any kind starts the
     * expression child, which returns in state 2; 2 expects the end of query; 3 moves to 6 without
     * consuming the event; 4 is inside searchResult and expects status; 5 expects the end of
     * searchResult; 6 accepts another searchResult or queryID; 7 expects the ID text; 8 expects
     * the end of queryID; 9 hands every event back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Runs the public constructor first, then overrides the state it set, so unmarshalling can
         * resume at startState.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing QueryResultGeneratedImpl is the object whose fields these handlers fill.
         */
        public java.lang.Object owner() {
            return gov.rallaren.dsd.scishare.elements.xml.impl.QueryResultGeneratedImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes attrs)
            throws org.xml.sax.SAXException
        {
            // The loop lets a state that consumes nothing switch state and re-dispatch the same
            // event with continue outer. Each case either returns, continues, or breaks to the
            // base-class fallback.
            outer:
            while (true) {
                switch (state) {
                    case  3 : 
                        // Names are compared with ==, so a match requires the context to pass the
                        // same String instances as these literals, as interned strings would be.
                        if (("searchResult" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 4;
                            return ;
                        }
                        // Anything other than another searchResult falls through to state 6, so a
                        // result with zero search results goes straight on to queryID.
                        state = 6;
                        continue outer;
                    case  0 :
                        if (("query" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // Each named expression element spawns the same expression child with
                        // return state 2, and the child receives the triggering element event.
                        if (("name" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        if (("description" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        if (("modifiedBefore" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        if (("modifiedAfter" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        if (("lengthLessThan" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        if (("lengthGreaterThan" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        if (("hash" == ___local)&&("" == ___uri)) {
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        // An element not listed above also starts the expression child, so state 1
                        // never passes an element to the base handler.
                        _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname, attrs));
                        return ;
                    case  4 :
                        if (("status" == ___local)&&("" == ___uri)) {
                            // Each status element starts a new search result appended to the list;
                            // the child returns control in state 5, where only the end of
                            // searchResult is accepted.
                            _SearchResult.add(((SearchResultGeneratedImpl) spawnChildFromEnterElement((QueryResultGeneratedImpl.searchResultGeneratedImplClass == null)?(QueryResultGeneratedImpl.searchResultGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.SearchResultGeneratedImpl")):QueryResultGeneratedImpl.searchResultGeneratedImplClass, 5, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        break;
                    case  9 :
                        // After queryID ends, any further event belongs to the parent, so control
                        // goes back to it along with the event.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    case  6 :
                        if (("searchResult" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 4;
                            return ;
                        }
                        if (("queryID" == ___local)&&("" == ___uri)) {
                            // Unlike query and searchResult, the attributes are pushed with true
                            // here; the ID text is then read in state 7.
                            context.pushAttributes(attrs, true);
                            state = 7;
                            return ;
                        }
                        break;
                }
                // Events that no case accepted, such as an unexpected element in state 0, 4 or 6,
                // go to the base handler.
                super.enterElement(___uri, ___local, ___qname, attrs);
                break;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        // Ending an element in state 3, as when the parent closes right after
                        // query, first moves to 6, which has no leaveElement case and so reaches
                        // the base handler.
                        state = 6;
                        continue outer;
                    case  5 :
                        if (("searchResult" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  2 :
                        if (("query" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  1 :
                        // An end tag right after query opens still starts the expression child,
                        // passing it the end-tag event.
                        _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromLeaveElement((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname));
                        return ;
                    case  8 :
                        if (("queryID" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            // State 9 means this object is complete; the next event of any kind is
                            // handed back to the parent.
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        state = 6;
                        continue outer;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        // As with elements, an attribute event inside query starts the expression
                        // child.
                        _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromEnterAttribute((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname));
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        state = 6;
                        continue outer;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromLeaveAttribute((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, ___uri, ___local, ___qname));
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // RuntimeExceptions raised while handling text, including those from child spawning,
            // go to handleUnexpectedTextException.
            try {
                outer:
                while (true) {
                    switch (state) {
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        case  1 :
                            _Query = ((ScishareExpressionTypeGeneratedImpl) spawnChildFromText((QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass == null)?(QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass = QueryResultGeneratedImpl.class$("gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl")):QueryResultGeneratedImpl.scishareExpressionTypeGeneratedImplClass, 2, value));
                            return ;
                        case  3 :
                            state = 6;
                            continue outer;
                        case  7 :
                            // The ID text is parsed once, then state 8 waits for the queryID end
                            // tag.
                            eatText1(value);
                            state = 8;
                            return ;
                    }
                    // Text in a state with no case is dropped here rather than passed to the base
                    // handler, unlike in the other event methods.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so padded text such as " 42 " gives 42.
                // A parse failure goes to handleParseConversionException and leaves has_QueryID
                // unchanged.
                _QueryID = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                has_QueryID = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
