package gov.rallaren.dsd.scishare.elements.xml;

import java.util.Calendar;

/**
 *
 *         This is a result of a query added to the application state
 *       
 */
public interface QueryInResultGenerated {

    /**
     *
     *       Get the value of the maxSize property.
     *       
     */
    String getMaxSize();

    /**
     *
     *       Set the value of the maxSize property.
     *       
     */
    void setMaxSize(String value);

    /**
     *
     *       Get the value of the ipAddress property.
     *       
     */
    String getIpAddress();

    /**
     *
     *       Set the value of the ipAddress property.
     *       
     */
    void setIpAddress(String value);

    /**
     *
     *       Get the value of the description property.
     *       
     */
    String getDescription();

    /**
     *
     *       Set the value of the description property.
     *       
     */
    void setDescription(String value);

    /**
     *
     *       Get the value of the timeStamp property.
     *       
     */
    Calendar getTimeStamp();

    /**
     *
     *       Set the value of the timeStamp property.
     *       
     */
    void setTimeStamp(Calendar value);

    /**
     *
     *       Get the value of the name property.
     *       
     */
    String getName();

    /**
     *
     *       Set the value of the name property.
     *       
     */
    void setName(String value);

    /**
     *
     *       Get the value of the minSize property.
     *       
     */
    String getMinSize();

    /**
     *
     *       Set the value of the minSize property.
     *       
     */
    void setMinSize(String value);

    /**
     *
     *       Get the value of the exact property.
     *       
     */
    boolean isExact();

    /**
     *
     *       Set the value of the exact property.
     *       
     */
    void setExact(boolean value);

}
