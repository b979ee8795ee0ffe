package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface ExpressionGenerated {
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
     * Returns the value of the naturalLanguage property.
     * 	
     */
    String getNaturalLanguage();

    /**
     * Sets the value of the naturalLanguage property.
     * 	
     */
    void setNaturalLanguage(String value);

    /**
     * Returns the list of content of this content element.
     * 	
     */
    List getContent();

}
