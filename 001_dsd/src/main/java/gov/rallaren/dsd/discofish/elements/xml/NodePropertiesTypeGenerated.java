/*
 * Content of node properties, holding only a list of network descriptions.
 */
package gov.rallaren.dsd.discofish.elements.xml;

@SuppressWarnings("unchecked")
public interface NodePropertiesTypeGenerated {

    java.util.List getNetworkDescriptions();

}
