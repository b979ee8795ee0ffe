/*
 * Registers the schema's twelve generated interfaces with their implementation classes and three
 * root element names, and also serves as a JAXB context built on that registration. The order of
 * class loading matters here. The two maps are created first, and grammarInfo is built around
 * them. The static block then fills them, all before any constructor can run. Each create method
 * builds its implementation class directly with new, while newInstance and the property methods
 * pass straight to the superclass. Util hands out one instance of this class, and UploadResult
 * calls createUploadResultGenerated on it.
 */
package gov.rallaren.dsd.scishare.elements.xml;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.DefaultJAXBContextImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.GrammarInfo;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.GrammarInfoImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.AppStateGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.AppStateTypeGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestTypeGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.NameTypeGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.QueryInResultGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.QueryResultGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.SearchResultGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.TransferResultGeneratedImpl;
import gov.rallaren.dsd.scishare.elements.xml.impl.UploadResultGeneratedImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

/**
 * Extending DefaultJAXBContextImpl makes every ObjectFactory a full context that receives the one
 * shared grammarInfo; no per-instance state is kept in this class.
 */
public class ObjectFactory extends DefaultJAXBContextImpl
{

    /**
     * Keyed by interface Class and valued by the implementation's fully qualified class name as a
     * String, not a Class object; it must be declared before grammarInfo so that it is non-null
     * when handed over.
     */
    private static HashMap defaultImplementations = new HashMap();
    /**
     * Maps a QName with an empty namespace URI and the element's local name to the interface used
     * for that top-level element.
     */
    private static HashMap rootTagMap = new HashMap();
    /**
     * These Class fields cache the result of classForName: each use tests the field for null,
     * loads the class once and stores it. The static block's second lookups of
     * fileRequestGeneratedClass, appStateGeneratedClass and scishareExpressionGeneratedClass
     * therefore reuse the stored value.
     */
    static Class scishareExpressionTypeGeneratedClass;
    static Class nameTypeGeneratedClass;
    static Class searchResultGeneratedClass;
    static Class fileRequestGeneratedClass;
    static Class scishareExpressionGeneratedClass;
    static Class uploadResultGeneratedClass;
    static Class appStateGeneratedClass;
    static Class queryInResultGeneratedClass;
    static Class appStateTypeGeneratedClass;
    static Class transferResultGeneratedClass;
    static Class fileRequestTypeGeneratedClass;
    static Class queryResultGeneratedClass;
        /**
         * objectFactoryClass and jaxbVersionClass follow the same cache-on-first-use pattern, used
         * only by the two public static fields below.
         */
        static Class objectFactoryClass;
        static Class jaxbVersionClass;

    // The maps are handed over here and filled by the static block below.
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(
        rootTagMap, defaultImplementations, 
        (objectFactoryClass==null)?(objectFactoryClass = classForName("gov.rallaren.dsd.scishare.elements.xml.ObjectFactory")):objectFactoryClass);
    /**
     * The JAXBVersion class is loaded during class initialization, so if that class is absent,
     * ObjectFactory itself fails to initialize through classForName's error.
     */
    public static final Class version = (jaxbVersionClass==null)?(jaxbVersionClass = classForName("gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion")):jaxbVersionClass;

    /**
     *
     *       This object contains factory methods for each 
     *       generated interface in this package.
     *     
     */
    public ObjectFactory() {
    // Java finishes the static block before any constructor runs, so grammarInfo's maps already
    // hold all twelve implementations and three root tags when the superclass receives them.
    super(grammarInfo);
    }

    static {
        // Twelve entries follow, one per generated interface, and each Element interface and its
        // matching Type interface get separate entries. For example, FileRequestGenerated maps to
        // FileRequestGeneratedImpl and FileRequestTypeGenerated to FileRequestTypeGeneratedImpl. A
        // misspelled interface name fails at load time, while a misspelled implementation string
        // is only stored as a String here.
        defaultImplementations.put((scishareExpressionTypeGeneratedClass==null)?(scishareExpressionTypeGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated")):scishareExpressionTypeGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl");
        defaultImplementations.put((nameTypeGeneratedClass==null)?(nameTypeGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.NameTypeGenerated")):nameTypeGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.NameTypeGeneratedImpl");
        defaultImplementations.put((searchResultGeneratedClass==null)?(searchResultGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.SearchResultGenerated")):searchResultGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.SearchResultGeneratedImpl");
        defaultImplementations.put((fileRequestGeneratedClass==null)?(fileRequestGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.FileRequestGenerated")):fileRequestGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl");
        defaultImplementations.put((scishareExpressionGeneratedClass==null)?(scishareExpressionGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionGenerated")):scishareExpressionGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionGeneratedImpl");
        // UploadResultGenerated's default implementation is UploadResultGeneratedImpl, the same
        // class that createUploadResultGenerated builds directly.
        defaultImplementations.put((uploadResultGeneratedClass==null)?(uploadResultGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.UploadResultGenerated")):uploadResultGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.UploadResultGeneratedImpl");
        defaultImplementations.put((appStateGeneratedClass==null)?(appStateGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.AppStateGenerated")):appStateGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.AppStateGeneratedImpl");
        defaultImplementations.put((queryInResultGeneratedClass==null)?(queryInResultGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.QueryInResultGenerated")):queryInResultGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.QueryInResultGeneratedImpl");
        defaultImplementations.put((appStateTypeGeneratedClass==null)?(appStateTypeGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.AppStateTypeGenerated")):appStateTypeGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.AppStateTypeGeneratedImpl");
        defaultImplementations.put((transferResultGeneratedClass==null)?(transferResultGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.TransferResultGenerated")):transferResultGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.TransferResultGeneratedImpl");
        defaultImplementations.put((fileRequestTypeGeneratedClass==null)?(fileRequestTypeGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.FileRequestTypeGenerated")):fileRequestTypeGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestTypeGeneratedImpl");
        defaultImplementations.put((queryResultGeneratedClass==null)?(queryResultGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated")):queryResultGeneratedClass, "gov.rallaren.dsd.scishare.elements.xml.impl.QueryResultGeneratedImpl");

        // Only three local names are registered as top-level tags; each reuses the Class cached by
        // the matching defaultImplementations line above, so no second Class.forName call is made.
        rootTagMap.put(new QName("", "fileRequest"), (fileRequestGeneratedClass==null)?(fileRequestGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.FileRequestGenerated")):fileRequestGeneratedClass);
        rootTagMap.put(new QName("", "appState"), (appStateGeneratedClass==null)?(appStateGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.AppStateGenerated")):appStateGeneratedClass);
        rootTagMap.put(new QName("", "scishareExpression"), (scishareExpressionGeneratedClass==null)?(scishareExpressionGeneratedClass = classForName("gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionGenerated")):scishareExpressionGeneratedClass);
    }


    /**
     *
     *       Creates an instance of the specified Java content interface.
     *       
     */
    public Object newInstance(Class javaContentInterface) throws JAXBException {
    // Passes straight to DefaultJAXBContextImpl; unlike the create methods below, this method does
    // not name the concrete class.
    return super.newInstance(javaContentInterface);
    }

    /**
     *
     *       See Javadoc for JAXBContext.getProperty
     *       
     */
    public Object getProperty(String name) throws PropertyException {
    // getProperty and setProperty add nothing and forward the name and value unchanged to the
    // superclass.
    return super.getProperty(name);
    }

    /**
     *
     *       See Javadoc for JAXBContext.setProperty
     *       
     */
    public void setProperty(String name, Object value) throws PropertyException {
    super.setProperty(name,value);
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionTypeGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public ScishareExpressionTypeGenerated createScishareExpressionTypeGenerated()
        throws JAXBException
    {
        // Each create method constructs its implementation directly with new and never consults
        // defaultImplementations; because JAXBException is still declared in the signature,
        // callers such as UploadResult must catch it.
        return new ScishareExpressionTypeGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.NameTypeGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public NameTypeGenerated createNameTypeGenerated()
        throws JAXBException
    {
        return new NameTypeGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.SearchResultGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public SearchResultGenerated createSearchResultGenerated()
        throws JAXBException
    {
        return new SearchResultGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public FileRequestGenerated createFileRequestGenerated()
        throws JAXBException
    {
        return new FileRequestGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.ScishareExpressionGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public ScishareExpressionGenerated createScishareExpressionGenerated()
        throws JAXBException
    {
        return new ScishareExpressionGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.UploadResultGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public UploadResultGenerated createUploadResultGenerated()
        throws JAXBException
    {
        // UploadResult's no-argument constructor reaches this method through Util.getObjectFactory
        // and turns any JAXBException into an Error.
        return new UploadResultGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.AppStateGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public AppStateGenerated createAppStateGenerated()
        throws JAXBException
    {
        return new AppStateGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.QueryInResultGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public QueryInResultGenerated createQueryInResultGenerated()
        throws JAXBException
    {
        return new QueryInResultGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.AppStateTypeGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public AppStateTypeGenerated createAppStateTypeGenerated()
        throws JAXBException
    {
        return new AppStateTypeGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.TransferResultGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public TransferResultGenerated createTransferResultGenerated()
        throws JAXBException
    {
        return new TransferResultGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.FileRequestTypeGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public FileRequestTypeGenerated createFileRequestTypeGenerated()
        throws JAXBException
    {
        return new FileRequestTypeGeneratedImpl();
    }

    /**
     *
     * @return gov.rallaren.dsd.scishare.elements.xml.impl.QueryResultGeneratedImpl 
     * @throws JAXBException 
     *                 Thrown if an error occurs in instantiating this interface
     */
    public QueryResultGenerated createQueryResultGenerated()
        throws JAXBException
    {
        // The twelve create methods match the twelve keys of defaultImplementations, one method
        // per interface.
        return new QueryResultGeneratedImpl();
    }


        /**
         * Converts a checked ClassNotFoundException into NoClassDefFoundError carrying the same
         * message; because the callers are static initializers, this Error propagates as-is out of
         * class initialization rather than being wrapped.
         */
        static Class classForName(String className) {
        try {
        // Class.forName with one argument uses this class's loader and initializes the named
        // class, so each interface and JAXBVersion is initialized at its first lookup here.
        return Class.forName(className);
        } catch( ClassNotFoundException e ) {
        throw new NoClassDefFoundError( e.getMessage() );
        }
        }

}
