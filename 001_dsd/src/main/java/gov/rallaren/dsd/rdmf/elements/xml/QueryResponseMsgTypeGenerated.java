package gov.rallaren.dsd.rdmf.elements.xml;

import java.util.List;

/**
 * This interface is a complex type.
 * 	
 */
public interface QueryResponseMsgTypeGenerated {
    /**
     * Returns the list of envelope in this envelope element.
     * 	
     */
    List getEnvelope();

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
