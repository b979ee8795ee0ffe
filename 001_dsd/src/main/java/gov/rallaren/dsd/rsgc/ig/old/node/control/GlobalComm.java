/*
 * Receives and sends control messages on a multicast group. A received packet is parsed by its
 * type byte into a GlobalControlMsg stamped with the local receive time. Its size feeds the
 * DataDist average unless this process sent it. Every parsed message is passed to Info. Before the
 * superclass sends an outgoing message, it is stamped with this process's ID and the current time.
 */
package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.MultiComm;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.io.IOException;
import java.net.InetAddress;

/**
 * GlobalComm handles communication on the global control
 * multicast group. 
 * 
 */
public final class GlobalComm extends MultiComm {
    
    private final ProcID me_;
    private final DataDist dd_;
    private final Info info_;

    public GlobalComm(InetAddress addr, int port, int ttl, 
                      ProcID myID, DataDist dd, Info info)
	throws IOException {
        super(addr, port, ttl);
        me_ = myID;
        dd_ = dd;
        info_ = info;
    }

    protected void processPacket(byte[] data) {
        ControlMsg msg = createMsg(data, System.currentTimeMillis());
        if (msg == null) {
            return;
        }
        // A packet this process sent itself does not count toward the average packet size, but it
        // still updates Info.
        if (!msg.getSender().equals(me_)) {
            dd_.updateSize(data.length);
        }
        info_.updateMsg(msg);
    }

    private ControlMsg createMsg(byte[] data, long time) {
        // Byte 1 holds the message type. Any other type is reported to the exception handler and
        // yields null, which processPacket drops.
        int type = (int)data[1];
        ControlMsg msg = null;
        switch (type) {
        case MsgType.GLOBAL_CONTROL:
            msg = new GlobalControlMsg(data);
            msg.setRcvTime(time);
            break;
        default:
            eh_.handleException(Thread.currentThread(), this, 
                                new Exception("Unsupported message type = " +
                                              type));
            break;
        }
        return msg;
    }

    int send(ControlMsg msg) {
        msg.setSender(me_);
        msg.setTimestamp(System.currentTimeMillis());
        return super.send((Object) msg);
    }

}
