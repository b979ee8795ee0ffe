package gov.rallaren.dsd.scishare.elements.xml;

import java.util.List;

/**
 *
 *         Top level element for results of a query
 *       
 */
public interface QueryResultGenerated
{


    /**
     *
     *       Get the value of the query property.
     *       
     */
    ScishareExpressionTypeGenerated getQuery();

    /**
     *
     *       Set the value of the query property.
     *       
     */
    void setQuery(ScishareExpressionTypeGenerated value);

    /**
     *
     *       Get the value of the queryID property.
     *       
     */
    int getQueryID();

    /**
     *
     *       Set the value of the queryID property.
     *       
     */
    void setQueryID(int value);

    /**
     *
     *       Get the value of the searchResult property.
     *       
     */
    List getSearchResult();

}
