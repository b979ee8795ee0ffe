package gov.rallaren.dsd.scishare.elements.xml;

import java.math.BigInteger;
import java.util.Calendar;

/**
 *
 *         Search expression body
 *       
 */
public interface ScishareExpressionTypeGenerated {

    /**
     *
     *       Get the value of the hash property.
     *       
     */
    BigInteger getHash();

    /**
     *
     *       Set the value of the hash property.
     *       
     */
    void setHash(BigInteger value);

    /**
     *
     *       Get the value of the modifiedAfter property.
     *       
     */
    Calendar getModifiedAfter();

    /**
     *
     *       Set the value of the modifiedAfter property.
     *       
     */
    void setModifiedAfter(Calendar value);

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
     *       Get the value of the lengthLessThan property.
     *       
     */
    int getLengthLessThan();

    /**
     *
     *       Set the value of the lengthLessThan property.
     *       
     */
    void setLengthLessThan(int value);

    /**
     *
     *       Get the value of the name property.
     *       
     */
    NameTypeGenerated getName();

    /**
     *
     *       Set the value of the name property.
     *       
     */
    void setName(NameTypeGenerated value);

    /**
     *
     *       Get the value of the lengthGreaterThan property.
     *       
     */
    int getLengthGreaterThan();

    /**
     *
     *       Set the value of the lengthGreaterThan property.
     *       
     */
    void setLengthGreaterThan(int value);

    /**
     *
     *       Get the value of the modifiedBefore property.
     *       
     */
    Calendar getModifiedBefore();

    /**
     *
     *       Set the value of the modifiedBefore property.
     *       
     */
    void setModifiedBefore(Calendar value);

}
