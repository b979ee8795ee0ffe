/*
 * Maps a query XML element made of one id element followed by expression elements to and from Java
 * objects using the JAXB runtime. serializeBody writes the id text and then each list entry as an
 * expression element. The inner Unmarshaller is a state machine driven by SAX-style events. It
 * fills _Id from the id text and appends a child expression object to _Expression each time a type
 * attribute is met. Class objects for the interface and the expression implementation are loaded
 * lazily through loadClass and cached in static fields shared by all instances.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated;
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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements the query interface plus the runtime hooks for unmarshalling, serialization and
 * validation.
 */
public class QueryTypeGeneratedImpl implements QueryTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds the expression children in document order; the unmarshaller appends to it and
     * serializeBody reads it by index.
     */
    protected ListImpl _Expression = new ListImpl(new ArrayList());
    /**
     * Text content of the id element; it stays null until the unmarshaller passes state 1 or setId
     * is called.
     */
    protected String _Id;
    /**
     * Resolved once when the class initializes, reusing jaxbVersionClass if it is already set; a
     * missing class surfaces as NoClassDefFoundError from loadClass.
     */
    public final static Class version = (gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.jaxbVersionClass == null) ? (gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.jaxbVersionClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")) : gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.jaxbVersionClass;
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * Lazily loads and caches the interface Class, the same way getPrimaryInterface does.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return ((gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.queryTypeGeneratedClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.queryTypeGeneratedClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated")):gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.queryTypeGeneratedClass);
    }

    static Class queryTypeGeneratedClass;
    static Class expressionGeneratedImplClass;

    /**
     * Returns the live list rather than a copy, so entries a caller adds are written by the next
     * serializeBody.
     */
    public List getExpression() {
        return _Expression;
    }

    public String getId() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }

    /**
     * Each call builds a fresh handler that starts in state 0 and writes into this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.Unmarshaller(context);
    }

    /**
     * Writes the id element first and then one expression element per list entry, matching the
     * order the unmarshaller expects.
     */
    public void serializeBody(XMLSerializer context)
            throws SAXException {
        // The loop bound is read once, so the list must not change while the body is being
        // written.
        int idx1 = 0;
        int len1 = _Expression.size();
        // The serializer needs namespace declarations, then attributes, then body, so each end
        // call closes one phase before the next starts.
        context.startElement("", "id");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A failing text conversion is reported through Util rather than thrown, and the
            // element is still closed afterward.
            context.text(_Id, "Id");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        // Example: with two expressions, idx1 goes 0 then 1, and each pass writes one element from
        // entry idx1.
        while (idx1 != len1) {
            context.startElement("", "expression");
            // The copies idx_2 and idx_3 let the URI and attribute passes read the same entry;
            // only the body call advances idx1.
            int idx_2 = idx1;
            context.childAsURIs(((JAXBObject) _Expression.get(idx_2++)), "Expression");
            context.endNamespaceDecls();
            int idx_3 = idx1;
            context.childAsAttributes(((JAXBObject) _Expression.get(idx_3++)), "Expression");
            context.endAttributes();
            // Advancing idx1 here ends the pass, so each entry contributes URIs, attributes and
            // body exactly once.
            context.childAsBody(((JAXBObject) _Expression.get((idx1++))), "Expression");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int idx1 = 0;
        int len1 = _Expression.size();
        while (idx1 != len1) {
            idx1 += 1;
        }
        ;
    }

    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int idx1 = 0;
        int len1 = _Expression.size();
        while (idx1 != len1) {
            idx1 += 1;
        }
        ;
    }

    /**
     * Returns the cached interface Class, loading it on first use.
     */
    public Class getPrimaryInterface() {
        return ((gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.queryTypeGeneratedClass == null)?(gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.queryTypeGeneratedClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated")):gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.queryTypeGeneratedClass);
    }

    /**
     * The schema fragment is deserialized on the first call and then shared by every instance
     * through the static field.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError so that static
     * initializers and getters can call it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * States: 0 expects id, 1 expects its text, 2 expects its end, 3 expects the first expression,
     * 4 is inside an expression before its type attribute, 5 expects the expression end, and 6
     * follows an expression.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a parent resume this handler in a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return QueryTypeGeneratedImpl.this;
        }

        /**
         * Events a state does not accept fall through to the superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            switch (state) {
                case (0):
                    // Pushed attributes stay on the context until the matching end tag pops them.
                    if ((("id" == ___local) && ("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case (3):
                    if ((("expression" == ___local) && ("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return;
                    }
                    break;
                case (4):
                    // Inside an expression, a pending type attribute is consumed first; the
                    // element event is then forwarded to the context's current handler.
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;
                // After an expression, either another expression begins or the element belongs to
                // the parent, so control reverts.
                case (6):
                    if ((("expression" == ___local) && ("" == ___uri))) {
                        context.pushAttributes(__atts, true);
                        state = 4;
                        return;
                    }
                    // Ends this query's parsing and hands the event to the enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * End tags advance the state after id and after each expression, popping the attributes
         * pushed at the start.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            switch (state) {
                case (2):
                    // Closing id moves to state 3, where an expression is expected.
                    if ((("id" == ___local) && ("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case (5):
                    if ((("expression" == ___local) && ("" == ___uri))) {
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;
                // Same delegation as in enterElement: an unconsumed type attribute is used before
                // the event is forwarded.
                case (4):
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case (6):
                    // A closing tag in state 6 belongs to the parent, which means the query
                    // element itself has ended.
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * A type attribute inside an expression is where each child object is created.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case (4):
                    if ((("type" == ___local) && ("" == ___uri))) {
                        // Spawns an expression child for the attribute, appends it to _Expression,
                        // and resumes this handler in state 5 when the child is done.
                        _Expression.add(((ExpressionGeneratedImpl) spawnChildFromEnterAttribute(((gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.expressionGeneratedImplClass == null) ? (gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.expressionGeneratedImplClass = loadClass("gov.rallaren.dsd.rdmf.elements.xml.impl.ExpressionGeneratedImpl")) : gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl.expressionGeneratedImplClass), 5, ___uri, ___local, ___qname)));
                        return;
                    }
                    break;
                case (6):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Mirrors enterAttribute: an unconsumed type attribute is used before forwarding, and
         * state 6 reverts to the parent.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            switch (state) {
                case (4):
                    attIdx = context.getAttribute("", "type");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case (6):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Runtime exceptions thrown while handling text are reported through
         * handleUnexpectedTextException rather than propagated.
         */
        public void handleText(String value)
                throws SAXException {
            try {
                switch (state) {
                    // The id text is stored and the handler then waits for the id end tag.
                    case (1):
                        eatText1(value);
                        state = 2;
                        return;
                    case (4):
                        // Text inside an expression goes to the current handler only after the
                        // type attribute is consumed.
                        int attIdx = context.getAttribute("", "type");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        return;
                    case (6):
                        revertToParentFromText(value);
                        return;
                }
                return;
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the raw text as the id without further parsing.
         */
        private void eatText1(String value)
                throws SAXException {
            try {
                _Id = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
