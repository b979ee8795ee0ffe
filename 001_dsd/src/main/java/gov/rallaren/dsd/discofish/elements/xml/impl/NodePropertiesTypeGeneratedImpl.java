/*
 * Holds the list of network descriptions of a node properties element and converts it to and from
 * XML. serializeBody writes each list entry as one networkDescription element whose namespaces,
 * attributes and body come from the entry itself. The inner Unmarshaller rebuilds the list from
 * parse events by spawning a ServiceDescriptionTypeGeneratedImpl child for each protocol element
 * and appending the result. Both directions share the one list field, so entries added by
 * unmarshalling are the ones a later serialization writes. createRawValidator builds a grammar
 * once per class and wraps it for validation.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.discofish.elements.xml.NodePropertiesTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NodePropertiesTypeGeneratedImpl
    implements NodePropertiesTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Live list handed out by getNetworkDescriptions, so changes made by callers change what
     * serializeBody writes; serializeBody casts every entry to JAXBObject, so entries must be of
     * that type.
     */
    protected ListImpl _NetworkDescriptions = new ListImpl(new ArrayList());
    public final static Class version = (JAXBVersion.class);
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (NodePropertiesTypeGenerated.class);
    }

    /**
     * Returns the field itself, not a copy, so callers edit the stored list directly.
     */
    public List getNetworkDescriptions() {
        return _NetworkDescriptions;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Each pass writes one networkDescription element for entry idx: namespace declarations,
        // then attributes, then body, closing each phase before the next. The copies idx_0 and
        // idx_1 let the first two calls read the same entry without moving idx; only the
        // childAsBody call advances idx, so with three entries the loop runs exactly three times.
        int idx = 0;
        int len = _NetworkDescriptions.size();
        while (idx != len) {
            context.startElement("", "networkDescription");
            int idx_0 = idx;
            context.childAsURIs(((JAXBObject) _NetworkDescriptions.get(idx_0++)), "NetworkDescriptions");
            context.endNamespaceDecls();
            int idx_1 = idx;
            context.childAsAttributes(((JAXBObject) _NetworkDescriptions.get(idx_1++)), "NetworkDescriptions");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _NetworkDescriptions.get(idx++)), "NetworkDescriptions");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _NetworkDescriptions.size();
        while (idx != len) {
            idx += 1;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _NetworkDescriptions.size();
        while (idx != len) {
            idx += 1;
        }
    }

    public Class getPrimaryInterface() {
        return (NodePropertiesTypeGenerated.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is stored in a static field and built on the first call only; every call
        // still returns a new REDocumentDeclaration over that shared grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // States: 0 = start, 1 = inside networkDescription, 2 = after the protocol child, 3 = done
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume in a chosen state; the state is set after the delegating
         * constructor so it replaces the initial one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }

        /**
         * The enclosing instance is the object whose list these handlers fill.
         */
        public Object owner() {
            return NodePropertiesTypeGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            outer:
            while (true) {
                // Trace for two entries: 0 on networkDescription goes to 1, protocol spawns a
                // child and resumes in 2, the end tag moves to 3, the next networkDescription goes
                // back to 1, and so on; the parent's end tag in state 3 returns control to the
                // parent.
                switch (this.state) {
                    case  0:
                        if (("networkDescription" == ___local)&&("" == ___uri)) {
                            // Attributes pushed here are popped when networkDescription closes in
                            // leaveElement state 2; the two calls must stay paired.
                            this.context.pushAttributes(__atts, false);
                            this.state = 1;
                            return ;
                        }
                        // Any other element at the start means there are no entries; switching to
                        // 3 and re-dispatching lets state 3 hand the event to the parent, so an
                        // element with zero entries still ends cleanly.
                        this.state = 3;
                        continue outer;
                    case  1:
                        if (("protocol" == ___local)&&("" == ___uri)) {
                            // The child reads the protocol content and returns control here in
                            // state 2; its object is appended at once, so list order follows
                            // document order.
                            NodePropertiesTypeGeneratedImpl.this._NetworkDescriptions.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement((ServiceDescriptionTypeGeneratedImpl.class), 2, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  3:
                        // Another networkDescription after a finished one starts the next entry,
                        // which is how the list repeats.
                        if (("networkDescription" == ___local)&&("" == ___uri)) {
                            this.context.pushAttributes(__atts, false);
                            this.state = 1;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                // Events not matched above go to the inherited handling.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (this.state) {
                    case  0:
                        this.state = 3;
                        continue outer;
                    case  2:
                        // Closing networkDescription after its protocol child completes one entry.
                        if (("networkDescription" == ___local)&&("" == ___uri)) {
                            this.context.popAttributes();
                            this.state = 3;
                            return ;
                        }
                        break;
                    case  3:
                        // In the done state the closing tag belongs to an enclosing element, so it
                        // is passed back to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (this.state) {
                    // As in enterElement, the start state falls through to done so the parent
                    // receives the attribute.
                    case  0:
                        this.state = 3;
                        continue outer;
                    case  3:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer:
            while (true) {
                switch (this.state) {
                    // Same fall-through as enterAttribute, so attribute ends seen before any entry
                    // reach the parent.
                    case  0:
                        this.state = 3;
                        continue outer;
                    case  3:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                outer:
                while (true) {
                    switch (this.state) {
                        case  0:
                            this.state = 3;
                            continue outer;
                        case  3:
                            revertToParentFromText(value);
                            return ;
                        // Text in the other states, such as inside networkDescription in states 1
                        // and 2, is dropped without action.
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime errors raised while dispatching text go to the inherited unexpected-text
                // handler instead of escaping directly.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
