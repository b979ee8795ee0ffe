/*
 * Declares the grammar-level lookups the runtime relies on: picking an unmarshaller or root class
 * for an element name, mapping an interface to its implementation class, supplying the grammar,
 * and casting objects to serializable or validatable forms.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import com.sun.msv.grammar.Grammar;

import javax.xml.bind.JAXBException;

/**
 * Grammar-level information used by the runtime to unmarshal,
 * serialize and validate content trees.
 */

public interface GrammarInfo {

    UnmarshallingEventHandler createUnmarshaller(
        String uri,
        String localName,
        UnmarshallingContext context );

    Class getRootElement(
        String uri,
        String localName );

    String[] getProbePoints();

    boolean recognize(
        String namespaceUri,
        String localName );

    Class getDefaultImplementation( Class i );

    Grammar getGrammar()
        throws JAXBException;

    XMLSerializable castToXMLSerializable( Object o );

    ValidatableObject castToValidatableObject( Object o );
    
}
