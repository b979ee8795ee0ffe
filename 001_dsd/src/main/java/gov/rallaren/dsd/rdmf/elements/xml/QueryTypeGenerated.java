package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface QueryTypeGenerated {
    /**
     * Returns the list of expression in this expression element.
     * 	
     */
    List getExpression();

    /**
     * Returns the value of the id property.
     * 	
     */
    String getId();

    /**
     * Sets the value of the id property.
     * 	
     */
    void setId(String value);

}
