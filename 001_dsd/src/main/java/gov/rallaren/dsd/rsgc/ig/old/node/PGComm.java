/*
 * Turns raw packets from a process group into typed messages and passes them to one RcvListener.
 * The packet's second byte picks the message class. A message is dropped if it names another
 * group, and the Lamport clock is advanced for each message that is kept. Sends go through the
 * base class under a private lock, so concurrent callers send one at a time.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.IP4PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.LamportTime;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.MultiComm;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PGComm class ... manage all communication to a process group and from that process group.
 */
public class PGComm extends MultiComm {

    private static final Log log = LogFactory.getLog(PGComm.class);


    private RcvListener rl_;
    private Object lock_;

    private PGID group_;
    
    public PGComm(InetAddress addr, int port, int ttl, RcvListener rl) throws IOException {
		
        super(addr, port, ttl);
        rl_ = rl;
        lock_ = new Object();
        // The group id is built from the address in text form; every incoming message's group must
        // equal it or the message is dropped.
        group_ = new IP4PGID(addr.getHostAddress());
    }
    
    protected void processPacket(byte[] data){
	DataMsg msg;
	// A null result means the packet was too short, of unknown type or for another group, and the
	// listener never sees it.
	msg = createMsg(data);
	if (msg != null){
	    rl_.rcv(msg);
	}
    }

    private DataMsg createMsg(byte[] data){
	int type;
	DataMsg msg;
	if (data == null || data.length < 2){
            log.error("(rcv) " + group_ + " - Packet too short to hold a message header");
	    return null;
	}
	// The type is read from byte 1, which is why fewer than two bytes is rejected above.
	type = (int) data[1];
	switch (type){
	case MsgType.APP:
	    msg = new AppMsg(data);
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) " + group_ + " - APP msg from " + msg.getSender());
	    }
	    break;
	case MsgType.KA:
	    msg = new KAMsg(data);
	    break;
	case MsgType.RTR:
	    msg = new RTRMsg(data);
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) " + group_ + " - RTR msg from " + msg.getSender());
	    }
	    break;
	case MsgType.RTX:
	    // An RTX packet wraps an earlier packet, so its inner bytes are parsed again and the
	    // listener gets the inner message. The group check and clock update below then apply to
	    // that inner message.
	    msg = createMsg(new RTXMsg(data).getData());
	    if (msg == null){
		return null;
	    }
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) " + group_ + " - RTX msg from " + msg.getSender());
	    }
	    break;
	case MsgType.JOIN:
	    msg = new JoinMsg(data);
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) " + group_ + " - JOIN msg from " + msg.getSender());
	    }
	    break;
	case MsgType.COMMIT:
	    msg = new CommitMsg(data);
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) " + group_ + " - COMMIT msg from " + msg.getSender());
	    }
	    break;
	default:
            log.error("(rcv) " + group_ + " - Unsupported message type = " + type);
	    // An unknown type is passed to the base class's exception handler as well as logged.
	    eh_.handleException(Thread.currentThread(), this, new Exception("Unsupported message type = " + type));
	    return null;
	}

	// just check to make sure this message really came from our process group
	if (!msg.getPG().equals(group_)){
	    if (log.isDebugEnabled()) {
                log.debug("(rcv) " + group_ + " - ignoring message -- addressed to wrong group = " + msg.getPG() + " -- my group = " + group_);
	    }
	    return null;
	}
	
	// The clock moves only for messages that passed the group check.
	LamportTime.updateTime(msg.getTimestamp());
	return msg;
    }

    public int send(Object o){
	int send;
	synchronized (lock_){
	    send = super.send(o);
	}
	return send;
    }

    void exit(){
	leaveGroup();
	rl_ = null;
	lock_ = null;
    }

}
