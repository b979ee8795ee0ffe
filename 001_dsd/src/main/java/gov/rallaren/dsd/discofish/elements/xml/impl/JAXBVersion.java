/*
 * Exposes a version string constant; AgentPropertiesTypeGeneratedImpl loads this class by name.
 */
package gov.rallaren.dsd.discofish.elements.xml.impl;

/**
 * version number
 * 
 */
public class JAXBVersion {

    public final static String version = "1.0.2";

}
