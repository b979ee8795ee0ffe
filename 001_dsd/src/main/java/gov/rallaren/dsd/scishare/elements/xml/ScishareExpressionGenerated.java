package gov.rallaren.dsd.scishare.elements.xml;

import javax.xml.bind.Element;

/**
 *
 *         Top level element for search expressions
 *       
 */
public interface ScishareExpressionGenerated extends Element, ScishareExpressionTypeGenerated
{


}
