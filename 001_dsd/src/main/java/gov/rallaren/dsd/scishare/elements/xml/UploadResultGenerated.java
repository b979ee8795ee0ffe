package gov.rallaren.dsd.scishare.elements.xml;

import java.util.Calendar;

public interface UploadResultGenerated {

    /**
     * Gets the value of the ipAddress property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     * 
     */
    String getIpAddress();

    /**
     * Sets the value of the ipAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     * 
     */
    void setIpAddress(String value);

    /**
     * Gets the value of the trusted property.
     * 
     */
    boolean isTrusted();

    /**
     * Sets the value of the trusted property.
     * 
     */
    void setTrusted(boolean value);

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     * 
     */
    String getState();

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     * 
     */
    void setState(String value);

    /**
     * Gets the value of the userIdentity property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     * 
     */
    String getUserIdentity();

    /**
     * Sets the value of the userIdentity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     * 
     */
    void setUserIdentity(String value);

    /**
     * Gets the value of the timeStamp property.
     * 
     * @return
     *     possible object is
     *     {@link Calendar}
     * 
     */
    Calendar getTimeStamp();

    /**
     * Sets the value of the timeStamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link Calendar}
     * 
     */
    void setTimeStamp(Calendar value);

    /**
     * Gets the value of the fileName property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     * 
     */
    String getFileName();

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     * 
     */
    void setFileName(String value);

}
