package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface EnvelopeTypeGenerated {
    /**
     * Returns the list of itemDescription in this itemDescription element.
     * 	
     */
    List getItemDescription();

    /**
     * Returns the value of the query property.
     * 	
     */
    QueryTypeGenerated getQuery();

    /**
     * Sets the value of the query property.
     * 	
     */
    void setQuery(QueryTypeGenerated value);

    /**
     * Returns the value of the queryScope property.
     * 	
     */
    QueryScopeTypeGenerated getQueryScope();

    /**
     * Sets the value of the queryScope property.
     * 	
     */
    void setQueryScope(QueryScopeTypeGenerated value);

    /**
     * Returns the list of serviceDescription in this serviceDescription element.
     * 	
     */
    List getServiceDescription();

}
