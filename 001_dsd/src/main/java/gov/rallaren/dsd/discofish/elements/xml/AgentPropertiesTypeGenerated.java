/*
 * Content of agent properties: lists of network and query-response descriptions.
 */
package gov.rallaren.dsd.discofish.elements.xml;

@SuppressWarnings("unchecked")
public interface AgentPropertiesTypeGenerated {

    java.util.List getNetworkDescriptions();

    java.util.List getQueryResponseDescriptions();

}
