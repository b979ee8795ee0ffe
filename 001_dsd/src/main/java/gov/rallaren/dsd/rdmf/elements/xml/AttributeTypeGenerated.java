package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * An attribute with a name and a value.
 * 	
 */
public interface AttributeTypeGenerated {
    /**
     * Returns the value of the value property.
     * 	
     */
    AttributeTypeGenerated.ValueType getValue();

    /**
     * Sets the value of the value property.
     * 	
     */
    void setValue(AttributeTypeGenerated.ValueType value);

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
     * This interface is a value type.
     * 	
     */
    public interface ValueType {
        /**
         * Returns the list of content of this content element.
         * 	
         */
        List getContent();
    }
}
