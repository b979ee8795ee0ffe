package gov.rallaren.dsd.scishare.elements.xml;

import javax.xml.bind.Element;

/**
 *
 *         Top level element for requests to download files
 *       
 */
public interface FileRequestGenerated extends Element, FileRequestTypeGenerated
{


}
