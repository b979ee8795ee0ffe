/*
 * Root-element interface for agent properties, joining JAXB Element with its content.
 */
package gov.rallaren.dsd.discofish.elements.xml;

public interface AgentPropertiesGenerated
    extends javax.xml.bind.Element, AgentPropertiesTypeGenerated {

}
