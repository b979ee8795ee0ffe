package gov.rallaren.dsd.scishare.elements.xml;

import java.util.List;

/**
 *
 *         Description of an application state
 *       
 */
public interface AppStateTypeGenerated
{


    /**
     *
     *       Get the value of the search property.
     *       
     */
    List getSearch();

    /**
     *
     *       Get the value of the transfer property.
     *       
     */
    List getTransfer();

    /**
     *
     *       Get the value of the queryIn property.
     *       
     */
    List getQueryIn();

    /**
     *
     *       Get the value of the upload property.
     *       
     */
    List getUpload();

}
