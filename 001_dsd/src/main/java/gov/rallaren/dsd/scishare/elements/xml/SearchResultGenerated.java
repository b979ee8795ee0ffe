package gov.rallaren.dsd.scishare.elements.xml;

import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;

/**
 *
 *         An item returned for a search
 *       
 */
public interface SearchResultGenerated
{


    /**
     *
     *       Get the value of the status property.
     *       
     */
    String getStatus();

    /**
     *
     *       Set the value of the status property.
     *       
     */
    void setStatus(String value);

    /**
     *
     *       Get the value of the itemDescription property.
     *       
     */
    ItemDescriptionTypeGenerated getItemDescription();

    /**
     *
     *       Set the value of the itemDescription property.
     *       
     */
    void setItemDescription(ItemDescriptionTypeGenerated value);

}
