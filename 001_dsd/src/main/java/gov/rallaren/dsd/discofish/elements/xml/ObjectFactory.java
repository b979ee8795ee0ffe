/*
 * Builds the JAXB grammar for the node-properties and agent-properties types and creates their
 * implementation objects. Class initialization fills two static maps: defaultImplementations links
 * each generated interface to its implementation class name, and rootTagMap links root element
 * names to interfaces. Both maps go into a GrammarInfoImpl that every instance passes to
 * DefaultJAXBContextImpl. The create methods instantiate implementation classes directly, while
 * newInstance, getProperty and setProperty defer to the superclass.
 */
package gov.rallaren.dsd.discofish.elements.xml;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.DefaultJAXBContextImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.GrammarInfo;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * The object provides an implementation of a JAXBContext extension that provides custom handling for creation of javajaxb instances
 */
@SuppressWarnings("unchecked")
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Create a new instance of ObjectFactory
     */
    public ObjectFactory() {
        // grammarInfo is static, so class initialization has already built it before any
        // constructor runs.
        super(ObjectFactory.grammarInfo);
    }

    /**
     * Adds nothing to the superclass behaviour, as with the property accessors below.
     */
    public Object newInstance(Class javaContentInterface) throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name) throws PropertyException {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value) throws PropertyException {
        super.setProperty(name, value);
    }
    /**
     * Keys are interface Class objects and values are implementation class names held as strings.
     */
    private static HashMap defaultImplementations = new HashMap();

    private static HashMap rootTagMap = new HashMap();
    /**
     * Static initializers run in textual order, so both maps are still empty here; the static
     * block below fills these same map objects later. objectFactoryClass has no initializer of its
     * own, so the value assigned here is not reset when its declaration is reached.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.objectFactoryClass == null ? ( ObjectFactory.objectFactoryClass = classForName("gov.rallaren.dsd.discofish.elements.xml.ObjectFactory") ) : ObjectFactory.objectFactoryClass);
    /**
     * Resolving JAXBVersion through classForName makes class initialization fail with
     * NoClassDefFoundError if that class is absent.
     */
    public static final Class version = ObjectFactory.jaxbVersionClass == null ? (ObjectFactory.jaxbVersionClass = classForName("gov.rallaren.dsd.discofish.elements.xml.impl.JAXBVersion")) : ObjectFactory.jaxbVersionClass;
    /**
     * These Class fields start null and are filled on first lookup by the
     * null-check-then-classForName expressions, which reuse the cached value afterwards.
     */
    static Class objectFactoryClass;
    static Class jaxbVersionClass;
    static Class nodePropertiesGeneratedClass;
    static Class nodePropertiesTypeGeneratedClass;
    static Class agentPropertiesTypeGeneratedClass;
    static Class agentPropertiesGeneratedClass;

    static {
        // Each put resolves and caches its interface Class on first use and keys the map by that
        // Class.
        defaultImplementations.put(nodePropertiesGeneratedClass == null ? ( nodePropertiesGeneratedClass = classForName("gov.rallaren.dsd.discofish.elements.xml.NodePropertiesGenerated") ) : nodePropertiesGeneratedClass, "gov.rallaren.dsd.discofish.elements.xml.impl.NodePropertiesGeneratedImpl");
        defaultImplementations.put(nodePropertiesTypeGeneratedClass == null ? ( nodePropertiesTypeGeneratedClass = classForName("gov.rallaren.dsd.discofish.elements.xml.NodePropertiesTypeGenerated") ) : nodePropertiesTypeGeneratedClass, "gov.rallaren.dsd.discofish.elements.xml.impl.NodePropertiesTypeGeneratedImpl");
        defaultImplementations.put(agentPropertiesTypeGeneratedClass == null ? ( agentPropertiesTypeGeneratedClass = classForName("gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesTypeGenerated") ) : agentPropertiesTypeGeneratedClass, "gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl");
        defaultImplementations.put(agentPropertiesGeneratedClass == null ? ( agentPropertiesGeneratedClass = classForName("gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesGenerated") ) : agentPropertiesGeneratedClass, "gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl");
        // Maps root element names (no namespace, as the impls write them) to their interfaces, which is how
        // unmarshalling picks the root type.
        rootTagMap.put(new QName("", "nodeProperties"), nodePropertiesGeneratedClass == null ? ( nodePropertiesGeneratedClass = classForName("gov.rallaren.dsd.discofish.elements.xml.NodePropertiesGenerated") ) : nodePropertiesGeneratedClass);
        rootTagMap.put(new QName("", "agentProperties"), agentPropertiesGeneratedClass == null ? ( agentPropertiesGeneratedClass = classForName("gov.rallaren.dsd.discofish.elements.xml.AgentPropertiesGenerated") ) : agentPropertiesGeneratedClass);
    }

    public NodePropertiesGenerated createNodePropertiesGenerated()
        throws JAXBException {
        // Constructs the implementation class directly rather than looking it up in
        // defaultImplementations.
        return new gov.rallaren.dsd.discofish.elements.xml.impl.NodePropertiesGeneratedImpl();
    }

    public NodePropertiesTypeGenerated createNodePropertiesTypeGenerated()
        throws JAXBException {
        return new gov.rallaren.dsd.discofish.elements.xml.impl.NodePropertiesTypeGeneratedImpl();
    }

    public AgentPropertiesTypeGenerated createAgentPropertiesTypeGenerated()
        throws JAXBException {
        return new gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesTypeGeneratedImpl();
    }

    public AgentPropertiesGenerated createAgentPropertiesGenerated()
        throws JAXBException {
        return new gov.rallaren.dsd.discofish.elements.xml.impl.AgentPropertiesGeneratedImpl();
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, because static
     * initializers cannot throw checked exceptions. A failure here stops ObjectFactory from
     * initializing.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
