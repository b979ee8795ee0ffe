package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * Interface implemented by a generated class to support validation capability.
 * 
 */
public interface ValidatableObject extends XMLSerializable {
    /** Creates a raw validator object. This is for jaxb-internal use. */
    DocumentDeclaration createRawValidator();

    /**
     * Gets the public interface to which this class implements.
     * 
     * <p>
     * A class may implement multiple interfaces derived from the JAXBObject
     * interface.
     */
    Class getPrimaryInterface();
}
