/*
 * Keeps lazily created, process-wide JAXB helpers for the generated types: one context,
 * unmarshaller, marshaller, validator and ObjectFactory. Each getter returns its cached static
 * field or calls a create method that builds the object, stores it in the field and returns it.
 * Marshaller, unmarshaller and validator come from the cached context, which is created first when
 * absent.
 */
package gov.rallaren.dsd.discofish.elements;

import gov.rallaren.dsd.discofish.elements.xml.ObjectFactory;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

@SuppressWarnings("unchecked")
public class Util {
    private static JAXBContext context;
    private static Unmarshaller unmarshaller;
    private static Marshaller marshaller;
    private static Validator validator;
    private static ObjectFactory objFactory;
    
    private final static JAXBContext createContext() {
        try {
            // Assigning inside the return caches the context, so later getters reuse it instead of
            // rebuilding it.
            return context = JAXBContext.newInstance("gov.rallaren.dsd.discofish.elements.xml");
        } catch(JAXBException ex) {
            // A failure becomes an Error that keeps the cause and adds its text to the message, so
            // callers handle no checked exception.
            throw new Error(new StringBuffer().append("Could not create a context: ")
                            .append(ex).toString(), ex);
        }
    }
    
    public final static JAXBContext getContext() {
        return context != null ? context : createContext();
    }
    
    private final static Unmarshaller createUnmarshaller() {
        try {
            // When context is still null, createContext both builds and caches it before the
            // unmarshaller is made.
            return context != null ? (unmarshaller = context.createUnmarshaller()) : (unmarshaller = createContext().createUnmarshaller());
        } catch(JAXBException ex) {
            throw new Error(new StringBuffer().append("Could not create an unmarshaller:").append(ex).toString(), ex);
        }
    }
    
    public final static Unmarshaller getUnmarshaller() {
        return unmarshaller != null ? unmarshaller : createUnmarshaller();
    }
    
    private final static Marshaller createMarshaller() {
        try {
            // Same pattern as the unmarshaller: the marshaller shares the cached context, creating
            // it when needed.
            return context != null ? (marshaller = context.createMarshaller()) : (marshaller = createContext().createMarshaller());
        } catch(JAXBException ex) {
            throw new Error(new StringBuffer().append("Could not create a marshaller:").append(ex).toString(), ex);
        }
    }
    
    public final static Marshaller getMarshaller() {
        return marshaller != null ? marshaller : createMarshaller();
    }
    
    private final static Validator createValidator() {
        try {
            return context != null ? (validator = context.createValidator()) : (validator = createContext().createValidator());
        } catch(JAXBException ex) {
            throw new Error(new StringBuffer().append("Could not create a validator:").append(ex).toString(), ex);
        }
    }
    
    public final static Validator getValidator() {
        return validator != null ? validator : createValidator();
    }
    
    private final static ObjectFactory createObjectFactory() {
        // ObjectFactory needs no JAXB context and is constructed directly.
        return objFactory = new ObjectFactory();
    }
    
    public final static ObjectFactory getObjectFactory() {
        return objFactory != null ? objFactory : createObjectFactory();
    }
    
}
