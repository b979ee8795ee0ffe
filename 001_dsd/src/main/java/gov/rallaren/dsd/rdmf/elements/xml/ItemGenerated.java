package gov.rallaren.dsd.rdmf.elements.xml;

import javax.xml.bind.Element;

/**
 * A DataBase Item.
 * 	
 */
public interface ItemGenerated extends Element, DatabaseItemTypeGenerated {


}
