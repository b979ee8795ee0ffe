package gov.rallaren.dsd.rdmf.elements.xml;

import javax.xml.bind.Element;

/**
 * A Response message.
 * 	
 */
public interface QueryResponseMsgGenerated extends Element, QueryResponseMsgTypeGenerated {


}
