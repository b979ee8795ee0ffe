package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface ItemDescriptionTypeGenerated {
    /**
     * Returns the value of the type property.
     * 	
     */
    String getType();

    /**
     * Sets the value of the type property.
     * 	
     */
    void setType(String value);

    /**
     * Returns the list of attribute in this attribute element.
     * 	
     */
    List getAttribute();

    /**
     * Returns the value of the description property.
     * 	
     */
    String getDescription();

    /**
     * Sets the value of the description property.
     * 	
     */
    void setDescription(String value);

    /**
     * Returns the value of the name property.
     * 	
     */
    String getName();

    /**
     * Sets the value of the name property.
     * 	
     */
    void setName(String value);

    /**
     * Returns the list of serviceDescription in this serviceDescription element.
     * 	
     */
    List getServiceDescription();

}
