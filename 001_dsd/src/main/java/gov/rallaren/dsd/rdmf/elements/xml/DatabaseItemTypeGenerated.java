package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface DatabaseItemTypeGenerated {
    /**
     * Returns the value of the itemDescription property.
     * 	
     */
    ItemDescriptionTypeGenerated getItemDescription();

    /**
     * Sets the value of the itemDescription property.
     * 	
     */
    void setItemDescription(ItemDescriptionTypeGenerated value);

    /**
     * Returns the list of attribute in this attribute element.
     * 	
     */
    List getAttribute();

    /**
     * Returns the value of the resourceName property.
     * 	
     */
    String getResourceName();

    /**
     * Sets the value of the resourceName property.
     * 	
     */
    void setResourceName(String value);

}
