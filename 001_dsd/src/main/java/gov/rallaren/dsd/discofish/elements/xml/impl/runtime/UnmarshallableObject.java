/*
 * Lets an object build its own event handler for unmarshalling.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

public interface UnmarshallableObject {
    UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext ctxt);
}
