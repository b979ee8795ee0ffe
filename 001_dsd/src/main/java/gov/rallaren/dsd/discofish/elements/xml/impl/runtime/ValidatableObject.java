package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * A serializable content object that can also supply its own validator.
 */
public interface ValidatableObject extends XMLSerializable{
    /**
     * Obtains a new instance of DocumentDeclaration
     * for checking the consistency of the current content tree.
     */
    public DocumentDeclaration createRawValidator();
    
    public Class getPrimaryInterface();
}
