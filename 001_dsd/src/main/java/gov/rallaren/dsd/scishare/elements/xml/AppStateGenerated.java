package gov.rallaren.dsd.scishare.elements.xml;

import javax.xml.bind.Element;

/**
 *
 *         Description of a system wide state
 *       
 */
public interface AppStateGenerated extends Element, AppStateTypeGenerated
{


}
