/*
 * Every message goes to the data handler first. A JOIN is then also given to the gather handler,
 * and a COMMIT to the commit handler. All three handlers must be set before rcv is called.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.Msg;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

public class Router implements RcvListener {

    private RcvListener data_;
    private RcvListener gather_;
    private RcvListener commit_;

    public int rcv(Object obj){
	
	// Goes to everyone regardless of state
	data_.rcv(obj);

	// Look at the type to decide if admin message
	switch (((Msg) obj).getType()){
	case MsgType.JOIN:
	    gather_.rcv(obj);
	    break;
	case MsgType.COMMIT:
	    commit_.rcv(obj);
	    break;
	default:
	    break;
	}

	// Handler results are ignored; 0 is always returned.
	return 0;
    }

    public void setDataHandler(RcvListener handler){
	data_ = handler;
    }

    public void setGatherHandler(RcvListener handler){
	gather_ = handler;
    }

    public void setCommitHandler(RcvListener handler){
	commit_ = handler;
    }

    void exit() {
        gather_ = null;
        commit_ = null;
        data_ = null;
    }

}
