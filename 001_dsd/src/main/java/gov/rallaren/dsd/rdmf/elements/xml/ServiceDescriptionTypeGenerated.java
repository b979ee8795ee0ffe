package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface ServiceDescriptionTypeGenerated {
    /**
     * Returns the value of the resource property.
     * 	
     */
    String getResource();

    /**
     * Sets the value of the resource property.
     * 	
     */
    void setResource(String value);

    /**
     * Returns the list of attribute in this attribute element.
     * 	
     */
    List getAttribute();

    /**
     * Returns the value of the protocol property.
     * 	
     */
    String getProtocol();

    /**
     * Sets the value of the protocol property.
     * 	
     */
    void setProtocol(String value);

    /**
     * Returns the value of the address property.
     * 	
     */
    String getAddress();

    /**
     * Sets the value of the address property.
     * 	
     */
    void setAddress(String value);

    /**
     * Returns the value of the port property.
     * 	
     */
    int getPort();

    /**
     * Sets the value of the port property.
     * 	
     */
    void setPort(int value);

}
