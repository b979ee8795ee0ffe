package gov.rallaren.dsd.rsgc.ig.old.node;

//////
//////  Keep Alive Message.
//////
public class KAMsg extends BaseDataMsg {

    // Constructors
    public KAMsg() {
	super();
	// Set the type
	type_ = 7;
    }

    public KAMsg(byte[] packData) {
	super(packData);
    }

    public String toString() {
	return "KAMsg:\n" + super.toString();
    }

}
