package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface QueryScopeTypeGenerated {
    /**
     * Returns the list of attribute in this attribute element.
     * 	
     */
    List getAttribute();

}
