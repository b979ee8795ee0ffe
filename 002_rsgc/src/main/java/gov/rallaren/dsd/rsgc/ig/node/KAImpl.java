package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.LamportTime;

//////
//////  Default Keep Alive Implementation.
//////
public class KAImpl implements KeepAlive {

    // The current key
    protected BDMKey key_;
    // The default keep alive message
    private KAMsg msg_;

    public void update(Object msg) {
	key_ = (BDMKey)((DataMsg)msg).getKey();
    }

    // Create the proper keep-alive
    public Object getMsg() {
	// With key_ null (no update yet, or after exit) the getters throw, and getMsg returns null
	// instead.
	try {
	    // A new message is created on every call, so earlier returned messages are not changed.
	    msg_ = createKA();
	    msg_.setSender(key_.getSender());
	    msg_.setPG(key_.getPG());
	    msg_.setSeq(key_.getSeq());
	    msg_.setTimestamp(LamportTime.getTime());
	    return msg_;
	} catch (NullPointerException npe) {
	    return null;
	}
    }

    // Create the keep alive message; can be overridden 
    // to extend the message class returned by the keep alive
    protected KAMsg createKA() {
	return new KAMsg();
    }
    
    // This method clears the state.
    public void exit() {
	key_ = null;
	msg_ = null;
    }

}
