/*
 * Decodes each multicast packet MultiComm receives into a data message by its type byte, advances
 * the shared Lamport clock from the message timestamp, and passes the message to rl_. Sends are
 * serialized on a private lock.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.LamportTime;
import gov.rallaren.dsd.rsgc.ig.util.MultiComm;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.io.IOException;
import java.net.InetAddress;

public class PGComm extends MultiComm
{

    private RcvListener rl_;
    private Object      lock_;
    
    public PGComm(InetAddress addr,int port,int ttl,RcvListener rl)
        throws IOException
    {
        super(addr,port,ttl);
        rl_   = rl;
        lock_ = new Object();
    }

    protected void processPacket(byte[] data)
    {
        DataMsg msg = createMsg(data);
        if (msg != null) {
            rl_.rcv(msg);
        }
    }

    private DataMsg createMsg(byte[] data)
    {
        DataMsg msg  = null;
        // The message type is the packet's second byte.
        int     type = data[1];
		switch(type) {
			case 6:
                msg = new AppMsg(data);
                break;
			case 7:
                msg = new KAMsg(data);
                break;
			case 8:
                msg = new RTRMsg(data);
                break;
			case 9:
                // An RTX is unwrapped and its inner bytes are decoded recursively, so rl_ receives
                // the original message rather than the wrapper.
                msg = createMsg(new RTXMsg(data).getData());
                break;
            case 10:
                msg = new JoinMsg(data);
                break;
			case 11:
                msg = new CommitMsg(data);
                break;
			default:
                // An unknown type is reported to eh_, and the packet is dropped because msg stays
                // null.
                eh_.handleException(Thread.currentThread(),
                                    this,
                                    new Exception("Unsupported message type = "+type));
		}
        if (msg != null) {
            LamportTime.updateTime(msg.getTimestamp());
        }
        return msg;
    }
    
    public int send(Object o)
    {
        // Concurrent callers send one at a time.
        synchronized(lock_) {
            return super.send(o);
        }
    }

    void exit()
    {
        // send must not be called after this, since lock_ is then null.
        leaveGroup();
        rl_   = null;
        lock_ = null;
    }
    
}
