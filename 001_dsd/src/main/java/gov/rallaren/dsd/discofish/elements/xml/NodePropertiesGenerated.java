/*
 * Root-element interface for node properties, joining JAXB Element with its content.
 */
package gov.rallaren.dsd.discofish.elements.xml;

public interface NodePropertiesGenerated
    extends javax.xml.bind.Element, NodePropertiesTypeGenerated {

}
