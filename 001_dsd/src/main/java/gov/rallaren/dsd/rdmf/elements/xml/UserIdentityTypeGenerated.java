package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface UserIdentityTypeGenerated {
    /**
     * Returns the value of the type property.
     * 	
     */
    UserType getType();

    /**
     * Sets the value of the type property.
     * 	
     */
    void setType(UserType value);

    /**
     * Returns the list of attribute in this attribute element.
     * 	
     */
    List getAttribute();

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

}
