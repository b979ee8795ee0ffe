/*
 * Holds an agent's two lists of service descriptions and converts them to and from XML. The inner
 * Unmarshaller is a state machine driven by SAX-style callbacks. It reads zero or more
 * networkDescription elements, then zero or more queryResponseDescription elements. Each of these
 * wraps a protocol element, whose content is parsed by a spawned
 * ServiceDescriptionTypeGeneratedImpl child and appended to the matching list. serializeBody
 * writes the lists back in that same order, and both directions share the two ListImpl fields that
 * callers edit in place through the getters.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesTypeGenerated;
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

public class AgentPropertiesTypeGeneratedImpl implements AgentPropertiesTypeGenerated, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Created empty by the constructor and not reassigned in this class, so the getter hands out
     * this very list and edits to it change what serializeBody writes.
     */
    protected ListImpl _NetworkDescriptions;
    protected ListImpl _QueryResponseDescriptions;
    /**
     * Set once to the JAXBVersion class in the static initializer below.
     */
    public final static Class version;
    /**
     * Built on the first createRawValidator call and reused by every later call.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    static Class primaryInterfaceClass;
    /**
     * Cached the first time the Unmarshaller spawns a child for a protocol element, then reused
     * for each later one.
     */
    static Class serviceDescriptionClass;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        if (AgentPropertiesTypeGeneratedImpl.primaryInterfaceClass == null) {
            AgentPropertiesTypeGeneratedImpl.primaryInterfaceClass = classForName("gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesTypeGenerated");
        }
        return AgentPropertiesTypeGeneratedImpl.primaryInterfaceClass;
    }

    /**
     * Both lists start empty, so a fresh object serializes to no child elements until entries are
     * added.
     */
    public AgentPropertiesTypeGeneratedImpl() {
        _NetworkDescriptions = new ListImpl(new ArrayList() );
        _QueryResponseDescriptions = new ListImpl(new ArrayList() );
    }

    /**
     * Returns the live list; anything added must be a JAXBObject, because serializeBody casts each
     * entry to one.
     */
    public List getNetworkDescriptions() {
        return _NetworkDescriptions;
    }

    public List getQueryResponseDescriptions() {
        return _QueryResponseDescriptions;
    }

    /**
     * Each call returns a new Unmarshaller bound to this object, so parsed children land in this
     * instance's lists.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AgentPropertiesTypeGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The end indexes are read once before writing. Each loop takes an entry with cursor++ in
        // its first call and reuses it with cursor - 1 in the later calls, so all five serializer
        // calls see the same child. With two network descriptions and one query-response
        // description, this writes two networkDescription elements and then one
        // queryResponseDescription element.
        int ____cursor__1 = 0;
        int ____cursor_end__1 = _NetworkDescriptions.size();
        int ____cursor__2 = 0;
        int ____cursor_end__2 = _QueryResponseDescriptions.size();
        while (____cursor__1 != ____cursor_end__1) {
            // The child's namespace URIs go out before endNamespaceDecls and its attributes before
            // endAttributes, so each part is placed in the open element before its body is
            // written.
            context.startElement("", "networkDescription");
            context.childAsURIs(((JAXBObject) _NetworkDescriptions.get(____cursor__1++)), "NetworkDescriptions");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _NetworkDescriptions.get(____cursor__1 - 1)), "NetworkDescriptions");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _NetworkDescriptions.get(____cursor__1 - 1)), "NetworkDescriptions");
            context.endElement();
        }
        // Query-response descriptions are written after all network descriptions, the only order
        // the Unmarshaller reads back.
        while (____cursor__2 != ____cursor_end__2) {
            context.startElement("", "queryResponseDescription");
            context.childAsURIs(((JAXBObject) _QueryResponseDescriptions.get(____cursor__2++)), "QueryResponseDescriptions");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _QueryResponseDescriptions.get(____cursor__2 - 1)), "QueryResponseDescriptions");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _QueryResponseDescriptions.get(____cursor__2 - 1)), "QueryResponseDescriptions");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int ____cursor__1 = 0;
        int ____cursor_end__1 = _NetworkDescriptions.size();
        int ____cursor__2 = 0;
        int ____cursor_end__2 = _QueryResponseDescriptions.size();
        while (____cursor__1 != ____cursor_end__1) {
            ____cursor__1 += 1;
        }
        while (____cursor__2 != ____cursor_end__2) {
            ____cursor__2 += 1;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int ____cursor__1 = 0;
        int ____cursor_end__1 = _NetworkDescriptions.size();
        int ____cursor__2 = 0;
        int ____cursor_end__2 = _QueryResponseDescriptions.size();
        while (____cursor__1 != ____cursor_end__1) {
            ____cursor__1 += 1;
        }
        while (____cursor__2 != ____cursor_end__2) {
            ____cursor__2 += 1;
        }
    }

    /**
     * Resolves the interface by name on first use and caches it in the shared static field.
     */
    public Class getPrimaryInterface() {
        if (AgentPropertiesTypeGeneratedImpl.primaryInterfaceClass == null) {
            AgentPropertiesTypeGeneratedImpl.primaryInterfaceClass = classForName("gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesTypeGenerated");
        }
        return AgentPropertiesTypeGeneratedImpl.primaryInterfaceClass;
    }

    /**
     * The schema fragment is deserialized once and shared; each call wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    static {

        // Runs when the class loads; if JAXBVersion cannot be found, classForName throws
        // NoClassDefFoundError and this class fails to initialize.
        version = AgentPropertiesTypeGeneratedImpl.jaxbVersionClass == null?(AgentPropertiesTypeGeneratedImpl.jaxbVersionClass = classForName("gov.rallaren.dsd.discofish.elements.xml.impl.JAXBVersion")):AgentPropertiesTypeGeneratedImpl.jaxbVersionClass;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the static block and the lazy
     * lookups need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Tracks progress in the inherited state field: 0 start, 1 inside networkDescription, 2 after
     * its protocol child, 3 between the groups, 4 inside queryResponseDescription, 5 after its
     * protocol child, 6 after the query-response group, from which any unmatched event returns
     * control to the parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Assigns state after the one-argument constructor has run, so the given value overrides
         * whatever that constructor left.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * The enclosing object whose lists receive the parsed children.
         */
        public Object owner() {
            return AgentPropertiesTypeGeneratedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // A state that cannot use the element moves on and loops, so one event may pass
            // through 0, 3 and 6 before it is consumed. Example: a queryResponseDescription start
            // tag in state 0 moves to 3, matches there, and sets state 4.
            while (true) {
                switch (this.state) {
                    case  1 :
                        // Names are compared by reference to the literals, so they match only when
                        // the caller passes the interned string instances.
                        if (("protocol" == ___local)&&("" == ___uri)) {
                            // The spawned child parses the protocol element. When it finishes,
                            // this machine resumes in state 2, which accepts only the
                            // networkDescription end tag, so each wrapper holds exactly one
                            // protocol.
                            _NetworkDescriptions.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement(((serviceDescriptionClass == null)?(serviceDescriptionClass = AgentPropertiesTypeGeneratedImpl.this.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl")):serviceDescriptionClass), 2, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  4 :
                        if (("protocol" == ___local)&&("" == ___uri)) {
                            _QueryResponseDescriptions.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement(((serviceDescriptionClass == null)?(serviceDescriptionClass = AgentPropertiesTypeGeneratedImpl.this.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl")):serviceDescriptionClass), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case  0 :
                        if (("networkDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        // With no networkDescription here, that list stays empty and the same tag
                        // is tried against the next group.
                        state = 3;
                        continue;
                    case  3 :
                        if (("networkDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        if (("queryResponseDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    // No path leads from state 6 back to 1, so a networkDescription that follows a
                    // queryResponseDescription is not read by this machine.
                    case  6 :
                        if (("queryResponseDescription" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // Any other element ends this object's content and is handed back to the
                        // parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            // Reached only when no case matched, for example an unexpected element in states 1, 2,
            // 4 or 5; the base class decides the outcome.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  5 :
                        if (("queryResponseDescription" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    // An end tag before any child means both lists are empty; it falls through 3
                    // to 6 and goes back to the parent.
                    case  0 :
                        state = 3;
                        continue;
                    case  3 :
                        state = 6;
                        continue;
                    case  2 :
                        if (("networkDescription" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // This type has no attributes of its own, so an attribute seen in states 0, 3 or 6
            // ends this object and passes to the parent.
            while (true) {
                switch (this.state) {
                    case  3 :
                        state = 6;
                        continue;
                    case  0 :
                        state = 3;
                        continue;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  3 :
                        state = 6;
                        continue;
                    case  0 :
                        state = 3;
                        continue;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text in states 0, 3 or 6 ends this object. In the other states no case matches, and
            // because there is no base-class call here the text is dropped.
            try {
                while (true) {
                    switch (this.state) {
                        case  3 :
                            state = 6;
                            continue;
                        case  0 :
                            state = 3;
                            continue;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // A runtime failure while handling text is passed to the base-class handler along
                // with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
