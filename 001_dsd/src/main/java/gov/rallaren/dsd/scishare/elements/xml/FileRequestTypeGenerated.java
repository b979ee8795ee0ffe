package gov.rallaren.dsd.scishare.elements.xml;

import gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated;

import java.math.BigInteger;

/**
 *
 *         A request for a range of a file, identified by its hash
 *       
 */
public interface FileRequestTypeGenerated
{

    /**
     *
     *       Get the value of the fileHash property.
     *       
     */
    BigInteger getFileHash();

    /**
     *
     *       Set the value of the fileHash property.
     *       
     */
    void setFileHash(BigInteger value);

    /**
     *
     *       Get the value of the userIdentity property.
     *       
     */
    UserIdentityTypeGenerated getUserIdentity();

    /**
     *
     *       Set the value of the userIdentity property.
     *       
     */
    void setUserIdentity(UserIdentityTypeGenerated value);

    /**
     *
     *       Get the value of the length property.
     *       
     */
    int getLength();

    /**
     *
     *       Set the value of the length property.
     *       
     */
    void setLength(int value);

    /**
     *
     *       Get the value of the offset property.
     *       
     */
    int getOffset();

    /**
     *
     *       Set the value of the offset property.
     *       
     */
    void setOffset(int value);

}
