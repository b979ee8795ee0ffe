package gov.rallaren.dsd.scishare.elements.xml;

import java.util.List;

public interface TransferResultGenerated {

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     * 
     */
    String getStatus();

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     * 
     */
    void setStatus(String value);

    /**
     * Gets the value of the itemDescription property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the itemDescription property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItemDescription().add(newItem);
     * </pre>
     * 
     */
    List getItemDescription();

    /**
     * Gets the value of the destination property.
     * 
     * @return
     *     possible object is
     *     {@link String}
     * 
     */
    String getDestination();

    /**
     * Sets the value of the destination property.
     * 
     * @param value
     *     allowed object is
     *     {@link String}
     * 
     */
    void setDestination(String value);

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
