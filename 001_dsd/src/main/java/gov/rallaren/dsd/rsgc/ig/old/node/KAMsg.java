/*
 * Keep-alive message built on the base data message: the empty constructor tags it with the KA
 * type, while the byte-array constructor leaves parsing to the base class.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;

//////
//////  Keep Alive Message.
//////
public class KAMsg extends BaseDataMsg {

    // Constructors
    public KAMsg() {
	super();
	// Set the type
	type_ = MsgType.KA;
    }

    public KAMsg(byte[] packData) {
	super(packData);
    }

    public String toString() {
	return "KAMsg:\n" + super.toString();
    }

}
