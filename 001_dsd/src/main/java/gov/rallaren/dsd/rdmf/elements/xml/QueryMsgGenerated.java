package gov.rallaren.dsd.rdmf.elements.xml;

import javax.xml.bind.Element;

/**
 * A query message.
 * 	
 */
public interface QueryMsgGenerated extends Element, QueryMsgTypeGenerated {


}
