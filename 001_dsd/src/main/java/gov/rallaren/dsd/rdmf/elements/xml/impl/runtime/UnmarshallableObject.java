package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

/**
 * Interface implemented by a generated class to support unmarshalling
 * capability.
 * 
 */
public interface UnmarshallableObject {
    /** Creates an UnmarshallingEventHandler used for unmarshalling. */
    UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context);
}
