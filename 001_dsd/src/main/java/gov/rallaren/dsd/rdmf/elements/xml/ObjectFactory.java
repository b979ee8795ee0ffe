/*
 * Registers the Java interfaces of a JAXB binding with their implementation classes, hands both
 * tables to the base context, and offers one create method per type. During class initialization
 * the static fields build a GrammarInfoImpl around two maps, and the static block then fills them.
 * defaultImplementations maps each content interface to the name of its implementation class, and
 * rootTagMap maps the element names accepted as document roots to their interfaces. Constructing
 * an ObjectFactory passes that shared grammarInfo to DefaultJAXBContextImpl, and newInstance,
 * getProperty and setProperty forward unchanged to it. The create methods bypass the maps and
 * instantiate implementation classes directly.
 */
package gov.rallaren.dsd.rdmf.elements.xml;

import gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.DatabaseItemTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.EnvelopeTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.ExpressionGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.QueryMsgGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.QueryMsgTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.QueryResponseMsgGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.QueryResponseMsgTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.DefaultJAXBContextImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.GrammarInfo;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * Register Factory class for this JAXB binding.
 * 	
 */
public class ObjectFactory extends DefaultJAXBContextImpl {
    /**
     * Keyed by interface Class and valued by the implementation's fully qualified name as a
     * String, not a Class. Being static, it is shared by every ObjectFactory through grammarInfo.
     */
    private static HashMap defaultImplementations = new HashMap();
    /**
     * Keyed by the QName of a root element and valued by the interface Class bound to that
     * element.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * Java runs static initializers in textual order, so this line runs while both maps are still
     * empty, before the static block fills them. The maps must stay declared above this line, or
     * they would still be null here. The ternary caches the loaded Class in objectFactoryClass on
     * first use.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ((ObjectFactory.objectFactoryClass == null)?(ObjectFactory.objectFactoryClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.ObjectFactory")):ObjectFactory.objectFactoryClass));
    /**
     * version of this JAXB Binding
     * 
     */
    public final static java.lang.Class version = ((ObjectFactory.jaxbVersionClass == null)?(ObjectFactory.jaxbVersionClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):ObjectFactory.jaxbVersionClass);
    /**
     * This field and those below are lazy caches read through the null check, then classForName
     * pattern. They have no initializer, so a value written while grammarInfo or version was
     * evaluated, above these declarations, is not reset when these declarations are reached.
     */
    static java.lang.Class objectFactoryClass;
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class queryScopeTypeGeneratedClass;
    static java.lang.Class queryResponseMsgTypeGeneratedClass;
    static java.lang.Class queryTypeGeneratedClass;
    static java.lang.Class expressionGeneratedClass;
    static java.lang.Class itemGeneratedClass;
    static java.lang.Class attributeTypeValueTypeClass;
    static java.lang.Class queryMsgTypeGeneratedClass;
    static java.lang.Class queryMsgGeneratedClass;
    static java.lang.Class attributeTypeGeneratedClass;
    static java.lang.Class envelopeTypeGeneratedClass;
    static java.lang.Class serviceDescriptionTypeGeneratedClass;
    static java.lang.Class queryResponseMsgGeneratedClass;
    static java.lang.Class userIdentityTypeGeneratedClass;
    static java.lang.Class databaseItemTypeGeneratedClass;
    static java.lang.Class itemDescriptionTypeGeneratedClass;

    static {
        // Each entry loads its interface eagerly. A missing interface makes classForName throw
        // NoClassDefFoundError, which aborts initialization of ObjectFactory, and later uses of
        // the class fail as well. The implementation names are only strings here, so a misspelled
        // one goes unnoticed during this step.
        defaultImplementations.put(((queryScopeTypeGeneratedClass == null)?(queryScopeTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated")):queryScopeTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl");
        defaultImplementations.put(((queryResponseMsgTypeGeneratedClass == null)?(queryResponseMsgTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgTypeGenerated")):queryResponseMsgTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.QueryResponseMsgTypeGeneratedImpl");
        defaultImplementations.put(((queryTypeGeneratedClass == null)?(queryTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated")):queryTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl");
        defaultImplementations.put(((expressionGeneratedClass == null)?(expressionGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.ExpressionGenerated")):expressionGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.ExpressionGeneratedImpl");
        // The Class cached in itemGeneratedClass here is reused by the item root entry below, so
        // that second lookup is a field read rather than another Class.forName.
        defaultImplementations.put(((itemGeneratedClass == null)?(itemGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.ItemGenerated")):itemGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.ItemGeneratedImpl");
        // The key and the implementation name use the '$' binary name because Class.forName only
        // finds a nested class that way.
        defaultImplementations.put(((attributeTypeValueTypeClass == null)?(attributeTypeValueTypeClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated$ValueType")):attributeTypeValueTypeClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl$ValueTypeImpl");
        defaultImplementations.put(((queryMsgTypeGeneratedClass == null)?(queryMsgTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryMsgTypeGenerated")):queryMsgTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.QueryMsgTypeGeneratedImpl");
        // queryMsgGeneratedClass is cached here and read again by the queryMsg root entry.
        defaultImplementations.put(((queryMsgGeneratedClass == null)?(queryMsgGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryMsgGenerated")):queryMsgGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.QueryMsgGeneratedImpl");
        defaultImplementations.put(((attributeTypeGeneratedClass == null)?(attributeTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated")):attributeTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.AttributeTypeGeneratedImpl");
        defaultImplementations.put(((envelopeTypeGeneratedClass == null)?(envelopeTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.EnvelopeTypeGenerated")):envelopeTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.EnvelopeTypeGeneratedImpl");
        defaultImplementations.put(((serviceDescriptionTypeGeneratedClass == null)?(serviceDescriptionTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated")):serviceDescriptionTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl");
        // queryResponseMsgGeneratedClass is cached here and read again by the queryResponseMsg
        // root entry.
        defaultImplementations.put(((queryResponseMsgGeneratedClass == null)?(queryResponseMsgGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgGenerated")):queryResponseMsgGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.QueryResponseMsgGeneratedImpl");
        defaultImplementations.put(((userIdentityTypeGeneratedClass == null)?(userIdentityTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated")):userIdentityTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.UserIdentityTypeGeneratedImpl");
        defaultImplementations.put(((databaseItemTypeGeneratedClass == null)?(databaseItemTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.DatabaseItemTypeGenerated")):databaseItemTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.DatabaseItemTypeGeneratedImpl");
        defaultImplementations.put(((itemDescriptionTypeGeneratedClass == null)?(itemDescriptionTypeGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated")):itemDescriptionTypeGeneratedClass), "gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl");
        // Only these three elements, in no namespace, are registered as document roots. Every
        // other type here appears only nested inside them.
        rootTagMap.put(new QName("", "queryMsg"), ((queryMsgGeneratedClass == null)?(queryMsgGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryMsgGenerated")):queryMsgGeneratedClass));
        // Chained with defaultImplementations, the root name item leads to ItemGenerated and from
        // there to the string naming ItemGeneratedImpl.
        rootTagMap.put(new QName("", "item"), ((itemGeneratedClass == null)?(itemGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.ItemGenerated")):itemGeneratedClass));
        rootTagMap.put(new QName("", "queryResponseMsg"), ((queryResponseMsgGeneratedClass == null)?(queryResponseMsgGeneratedClass = classForName("gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgGenerated")):queryResponseMsgGeneratedClass));
    }

    /**
     * Every instance shares the one static grammarInfo, so both tables are built once per class
     * load rather than once per instance.
     */
    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Overridden only to call the superclass, so its result and exceptions are those of
     * DefaultJAXBContextImpl.
     */
    public java.lang.Object newInstance(java.lang.Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public java.lang.Object getProperty(java.lang.String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(java.lang.String name, java.lang.Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    /**
     * Create a new QueryScopeTypeGeneratedImpl object.
     * 
     */
    public QueryScopeTypeGenerated createQueryScopeTypeGenerated()
        throws JAXBException
    {
        // Each create method calls the implementation constructor directly instead of looking it
        // up in defaultImplementations. Adding or renaming an implementation therefore means
        // updating both the create method and the matching map entry.
        return new QueryScopeTypeGeneratedImpl();
    }

    /**
     * Create a new QueryResponseMsgTypeGeneratedImpl object.
     * 
     */
    public QueryResponseMsgTypeGenerated createQueryResponseMsgTypeGenerated()
        throws JAXBException
    {
        return new QueryResponseMsgTypeGeneratedImpl();
    }

    /**
     * Create a new QueryTypeGeneratedImpl object.
     * 
     */
    public QueryTypeGenerated createQueryTypeGenerated()
        throws JAXBException
    {
        return new QueryTypeGeneratedImpl();
    }

    /**
     * Create a new ExpressionGeneratedImpl object.
     * 
     */
    public ExpressionGenerated createExpressionGenerated()
        throws JAXBException
    {
        return new ExpressionGeneratedImpl();
    }

    /**
     * Create a new ItemGeneratedImpl object.
     * 
     */
    public ItemGenerated createItemGenerated()
        throws JAXBException
    {
        // Returns the root element form of an item. createDatabaseItemTypeGenerated returns the
        // plain complex type that ItemGenerated extends alongside Element.
        return new ItemGeneratedImpl();
    }

    /**
     * Create a new ValueTypeImpl object.
     * 
     */
    public AttributeTypeGenerated.ValueType createAttributeTypeGeneratedValueType()
        throws JAXBException
    {
        // Builds the nested ValueTypeImpl inside AttributeTypeGeneratedImpl, matching the $-named
        // map entry registered for AttributeTypeGenerated.ValueType.
        return new AttributeTypeGeneratedImpl.ValueTypeImpl();
    }

    /**
     * Create a new QueryMsgTypeGeneratedImpl object.
     * 
     */
    public QueryMsgTypeGenerated createQueryMsgTypeGenerated()
        throws JAXBException
    {
        return new QueryMsgTypeGeneratedImpl();
    }

    /**
     * Create a new QueryMsgGeneratedImpl object.
     * 
     */
    public QueryMsgGenerated createQueryMsgGenerated()
        throws JAXBException
    {
        // Returns the root element form. createQueryMsgTypeGenerated gives the plain complex type
        // that QueryMsgGenerated extends.
        return new QueryMsgGeneratedImpl();
    }

    /**
     * Create a new AttributeTypeGeneratedImpl object.
     * 
     */
    public AttributeTypeGenerated createAttributeTypeGenerated()
        throws JAXBException
    {
        return new AttributeTypeGeneratedImpl();
    }

    /**
     * Create a new EnvelopeTypeGeneratedImpl object.
     * 
     */
    public EnvelopeTypeGenerated createEnvelopeTypeGenerated()
        throws JAXBException
    {
        return new EnvelopeTypeGeneratedImpl();
    }

    /**
     * Create a new ServiceDescriptionTypeGeneratedImpl object.
     * 
     */
    public ServiceDescriptionTypeGenerated createServiceDescriptionTypeGenerated()
        throws JAXBException
    {
        return new ServiceDescriptionTypeGeneratedImpl();
    }

    /**
     * Create a new QueryResponseMsgGeneratedImpl object.
     * 
     */
    public QueryResponseMsgGenerated createQueryResponseMsgGenerated()
        throws JAXBException
    {
        // Returns the root element form. createQueryResponseMsgTypeGenerated gives the plain
        // complex type that QueryResponseMsgGenerated extends.
        return new QueryResponseMsgGeneratedImpl();
    }

    /**
     * Create a new UserIdentityTypeGeneratedImpl object.
     * 
     */
    public UserIdentityTypeGenerated createUserIdentityTypeGenerated()
        throws JAXBException
    {
        return new UserIdentityTypeGeneratedImpl();
    }

    /**
     * Create a new DatabaseItemTypeGeneratedImpl object.
     * 
     */
    public DatabaseItemTypeGenerated createDatabaseItemTypeGenerated()
        throws JAXBException
    {
        return new DatabaseItemTypeGeneratedImpl();
    }

    /**
     * Create a new ItemDescriptionTypeGeneratedImpl object.
     * 
     */
    public ItemDescriptionTypeGenerated createItemDescriptionTypeGenerated()
        throws JAXBException
    {
        return new ItemDescriptionTypeGeneratedImpl();
    }

    /** 
     * Loads a class by name; a missing class becomes a NoClassDefFoundError.
     * 
     */
    static java.lang.Class classForName(java.lang.String name) {
        try {
            // The single-argument Class.forName uses the class loader of the calling class, here
            // the one that loaded ObjectFactory, and initializes the class it loads.
            return java.lang.Class.forName(name);
        } catch (java.lang.ClassNotFoundException x) {
            // The failure is rethrown as an Error because the static and field initializers that
            // call this method cannot throw checked exceptions. Only the message is kept; the
            // original exception is not attached as the cause.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
