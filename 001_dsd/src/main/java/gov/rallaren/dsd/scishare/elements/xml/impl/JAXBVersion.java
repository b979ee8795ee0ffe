package gov.rallaren.dsd.scishare.elements.xml.impl;

/**
 * Loaded by name from the version field of FileRequestGeneratedImpl.
 */
public class JAXBVersion {

    /**
     * the current JAXB RI version.
     */
    public final static String version = "1.0.2";

}
