package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.scishare.elements.xml.ObjectFactory;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

/**
 * Helper class that manages JAXB context, validator, marshaller, unmarshaller.
 * This class manages an instance of each and provides accessors that return
 * instances of each.
 *
 */
public class Util {

    /** Context for marshalling/unmarshalling */
    private static JAXBContext context;
    /**
     * Each cached object is built on first request and reused afterwards; all of them come from
     * the one shared context.
     */
    private static Unmarshaller unmarshaller;
    private static Marshaller marshaller;
    private static Validator validator;
    private static ObjectFactory objFactory;

    /**
     * Utility method to instantiate a JAXBContext
     */
    private static final JAXBContext createContext() {

        try {
            // The context is built from the generated package name, so that package must hold the
            // ObjectFactory and JAXBVersion classes shown below.
            context = JAXBContext.newInstance("gov.rallaren.dsd.scishare.elements.xml");
            return context;
        } catch(JAXBException ex) {
            // Context failures are rethrown as an Error carrying the original exception, so
            // callers never see a checked JAXBException.
            throw new Error("Could not create a context:"+ex, ex);
        }
    } // createContext()
    
    

    /** 
     * Provides access to a common context.
     */
    public static final JAXBContext getContext() {
        // Builds the context on first use; every later call returns the same cached instance.
        return (context == null) ? createContext() : context;
    } // getContext()
    
    

    /** 
     * Get a singleton unmarshaller for common use.
     */
    private static final Unmarshaller createUnmarshaller() {

        try {
            Unmarshaller unmarshaller;
            // Reuses an existing context so the unmarshaller and the cached context come from the
            // same instance; otherwise the context is created first.
            if (context != null) {
                unmarshaller =
                    context.createUnmarshaller();
                // Storing the new instance here is what lets getUnmarshaller return it on later
                // calls without building another.
                Util.unmarshaller = unmarshaller;
            } else {
                unmarshaller =
                    createContext().createUnmarshaller();
                Util.unmarshaller = unmarshaller;
            }
            return unmarshaller;
        } catch(JAXBException ex) {
            throw new Error("Could not create an unmarshaller:"+ex,ex);
        }
    } // createUnmarshaller()
    


    /** 
     * Provides access to a common unmarshaller.
     */
    public static final Unmarshaller getUnmarshaller() {

        // Every caller shares one unmarshaller instance.
        return (unmarshaller == null) ? createUnmarshaller() : unmarshaller;

    } // getUnmarshaller()
    
    

    /** 
     * Get a singleton marshaller for common use.
     */
    private static final Marshaller createMarshaller() {

        try {
            Marshaller marshaller;
            // Uses the same context reuse and caching steps as createUnmarshaller, so all helpers
            // stay tied to a single context.
            if (context != null) {
                marshaller = context.createMarshaller();
                Util.marshaller = marshaller;
            } else {
                marshaller = createContext().createMarshaller();
                Util.marshaller = marshaller;
            }
            return marshaller;
        } catch(JAXBException ex) {
            throw new Error("Could not create a marshaller:"+ex, ex);
        }
    } // createMarshaller()



    /** 
     * Provides access to a common marshaller.
     */
    public static final Marshaller getMarshaller() {

        // Every caller shares one marshaller instance.
        return (marshaller == null) ? createMarshaller() : marshaller;
    } // getMarshaller()
    


    /** 
     * Get a singleton validator for common use.
     *
     */
    private static final Validator createValidator() {

        try {
            Validator validator;
            // Uses the same context reuse and caching steps as the other create methods.
            if (context != null) {
                validator = context.createValidator();
                Util.validator = validator;
            } else {
                validator = createContext().createValidator();
                Util.validator = validator;
            }
            return validator;
        } catch(JAXBException ex) {
            throw new Error("Could not create a validator:"+ex,ex);
        }
    } // createValidator()



    /** 
     * Provides access to a common validator.
     */
    public static final Validator getValidator() {
        // Every caller shares one validator instance.
        return (validator == null) ? createValidator() : validator;
    } // getValidator()

    
    private static final ObjectFactory createObjectFactory() {

        // The assignment and the return happen in one expression, so the new factory is cached
        // before it is handed out.
        return (objFactory = new ObjectFactory());
        

    } // createObjectFactory()
    
    public static final ObjectFactory getObjectFactory() {
        // Every generated wrapper, such as UploadResult, takes its element objects from this
        // single cached factory.
        return (objFactory == null) ? createObjectFactory() : objFactory;
    }
}
