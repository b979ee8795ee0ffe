package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface QueryMsgTypeGenerated {
    /**
     * Returns the list of query in this query element.
     * 	
     */
    List getQuery();

    /**
     * Returns the list of userIdentity in this userIdentity element.
     * 	
     */
    List getUserIdentity();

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
