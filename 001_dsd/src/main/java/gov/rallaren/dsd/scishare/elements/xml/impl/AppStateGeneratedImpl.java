/*
 * Binds an appState element with no namespace to the content inherited from
 * AppStateTypeGeneratedImpl, both when writing and when reading XML. Writing opens the appState
 * tag and then lets the superclass supply namespace declarations, attributes and body before
 * closing it. Reading runs the state machine in the inner Unmarshaller: state 0 waits for the
 * appState start tag, state 1 hands the first child, attribute, text or end tag to a newly spawned
 * superclass Unmarshaller with 2 as the follow-up state, state 2 waits for the appState end tag,
 * and state 3 hands events back to the parent handler. The interface Class and the validator
 * grammar are cached lazily in static fields shared by all instances.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;
import gov.rallaren.dsd.scishare.elements.xml.AppStateGenerated;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppStateGeneratedImpl
    extends AppStateTypeGeneratedImpl
    implements AppStateGenerated, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


    public final static Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);

    /**
     * The empty namespace URI and the local name appState returned here are the same pair the
     * Unmarshaller tests for and serializeBody writes.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "appState";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AppStateGeneratedImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {

        // The calls follow the serializer's sequence: start tag, all namespace declarations closed
        // by endNamespaceDecls, attributes closed by endAttributes, then body content and the end
        // tag.
        context.startElement("", "appState");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody already writes the inherited attributes and URIs inside the
     * appState tag through the super methods.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Loads the AppStateGenerated interface on first use and stores it in the static
     * appStateGeneratedClass; getPrimaryInterface repeats the same check-then-load logic.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return appStateGeneratedClass == null ? (appStateGeneratedClass = className("gov.rallaren.dsd.scishare.elements.xml.AppStateGenerated")): appStateGeneratedClass;
    }

    public Class getPrimaryInterface() {
        return (appStateGeneratedClass == null ? (appStateGeneratedClass = className("gov.rallaren.dsd.scishare.elements.xml.AppStateGenerated")) : appStateGeneratedClass);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built once and kept in the static schemaFragment for later calls, while
        // each call still returns a new REDocumentDeclaration around it.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
                ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked Error carrying the same
     * message, so callers need not handle ClassNotFoundException.
     */
    static Class className(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Declared as an inner class so that owner() can return the enclosing instance, which is the
     * object the parsed values go into.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller start at a given state instead of 0; the public constructor runs first and
         * state is overwritten afterwards.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (AppStateGeneratedImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            // Cases are tested in order. In state 0 an appState start tag with an empty URI skips
            // every branch and reaches the else at the bottom, which saves its attributes and
            // moves to state 1. In state 1 the four named children and any other element all spawn
            // the same superclass handler, so the named tests give the same result. State 3
            // returns the element to the parent, and any other state falls to the base class.
            if (state!= 0 || "appState"!= ___local ||"" != ___uri) {
                if (state!= 1 ||"search"!= ___local ||"" != ___uri) {
                    if (state!= 1 ||"transfer"!= ___local ||"" != ___uri) {
                        if (state!= 1 ||"upload"!= ___local ||"" != ___uri) {
                            if (state!= 1 ||"queryIn"!= ___local ||"" != ___uri) {
                                if (state == 3) {
                                    revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                                } else if (state!= 1) {
                                    super.enterElement(___uri, ___local, ___qname, attrs);
                                } else {
                                    spawnHandlerFromEnterElement(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, attrs);
                                }
                            } else {
                                spawnHandlerFromEnterElement(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, attrs);
                            }
                        } else {
                            spawnHandlerFromEnterElement(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, attrs);
                        }
                    } else {
                        spawnHandlerFromEnterElement(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, attrs);
                    }
                } else {
                    spawnHandlerFromEnterElement(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, attrs);
                }
            } else {
                // The attributes pushed here stay on the context until popAttributes runs at the
                // matching appState end tag.
                context.pushAttributes(attrs, false);
                state = 1;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // State 1 at an end tag means nothing has been read since the start tag, as with an
            // empty appState, so the superclass handler is still spawned for it; only state 2 with
            // the appState name pops the attributes and moves to 3.
            if (state!= 1) {
                if (state!= 2 ||"appState"!= ___local ||"" != ___uri) {
                    if (state == 3) {
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    } else {
                        super.leaveElement(___uri, ___local, ___qname);
                    }
                } else {
                    {
                        context.popAttributes();
                        state = 3;
                    }
                }
            } else {
                spawnHandlerFromLeaveElement(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Attributes follow the element pattern: in state 1 they go to a spawned superclass
            // handler, and in state 3 they go back to the parent.
            switch (state) {
                case  1:
                    spawnHandlerFromEnterAttribute(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1:
                    spawnHandlerFromLeaveAttribute(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            // Text in states other than 1 and 3 is dropped without error, and a RuntimeException
            // raised while handling text is passed on together with that text.
            try {
                switch (state) {
                    case  1:
                        spawnHandlerFromText(((AppStateTypeGeneratedImpl) AppStateGeneratedImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                    case  3:
                        revertToParentFromText(value);
                        return ;
                }
                return ;
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

    /**
     * Static and shared by every instance; it stays null until createRawValidator first runs.
     */
    static private Grammar schemaFragment;

    /**
     * Filled on first use by PRIMARY_INTERFACE_CLASS or getPrimaryInterface and reused afterwards.
     */
    static Class appStateGeneratedClass;

}
