/*
 * Adds reliable delivery for one process group between a SendListener below and a RcvListener
 * above. Outgoing APP, JOIN and COMMIT messages, and every received message other than KA and RTR,
 * are kept in msgBuf_ so they can be resent or replayed. The value rl_ returns is compared with
 * each received sequence; a gap schedules RTRTask timers that multicast retransmission requests
 * with growing back-off. An incoming RTR for a buffered message schedules an RTXTask that resends
 * it, and a copy that arrives first suppresses both kinds of pending timer. Timeouts scale with
 * the distance control_ reports to the original sender.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;
import gov.rallaren.dsd.rsgc.ig.old.util.SendListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

class PGRM implements SendListener, RcvListener
{

    /* RTR request timer constants */
    private static final double C1 = 2;
    private static final double C2 = 2;
    /* RTX retransmission timer constants */
    private static final double D1 = 1;
    private static final double D2 = 1;
    /* timer boundaries */
    private static final long MIN_DISTANCE =    1;
    /**
     * Distances from control_ are clamped into this range in calcTime before any timeout is drawn.
     */
    private static final long MAX_DISTANCE = 5000;
    /* exponential back off value */
    private static final double MP = 3.0;
    
    private ProcID       me_;
    private PGID         pg_;
    private SendListener sl_;
    private RcvListener  rl_;
    private Control      control_;
    private Timer        timer_;
	/**
	 * Every sent or processed message, keyed by its key; guarded by this PGRM's monitor and read
	 * by reqRTR and reqRTX.
	 */
	private Map          msgBuf_ = new HashMap();
	/**
	 * At most one RTRTask per missing key, guarded by locking the map itself; RTRTask.run replaces
	 * its own entry with the next task.
	 */
	private Map          reqBuf_ = new HashMap();
	/**
	 * At most one RTXTask per key, guarded by locking the map itself; an entry leaves when its
	 * resend runs or when a copy of the message arrives.
	 */
	private Map          rtxBuf_ = new HashMap();
    private DataMsg      omsg_;
    private DataMsg      imsg_;

    PGRM() {}
    
    PGRM(ProcID me,PGID pg,SendListener sl,RcvListener rl,Control con,Timer timer)
    {
        this();
        me_      = me;
        pg_      = pg;
        sl_      = sl;
        rl_      = rl;
        control_ = con;
        timer_   = timer;
    }
    
	public int send(Object o)
    {
        // Only these types are buffered for retransmission; any other type is passed down without
        // being stored.
        int type = ((DataMsg)o).getType();
        if (type == MsgType.APP ||
            type == MsgType.JOIN ||
            type == MsgType.COMMIT) {
            omsg_ = (DataMsg)o;
            synchronized(this) {
                msgBuf_.put(omsg_.getKey(),omsg_);
            }
        }
        return sl_.send(o);
    }

	public int rcv(Object o)
    {
        imsg_ = (DataMsg)o;
        // KA messages only drive gap detection, RTR messages are consumed here, and any other type
        // is buffered, settling pending timers, before it is delivered.
        switch(imsg_.getType()) {
			case MsgType.KA:
                forward(imsg_);
				break;
			case MsgType.RTR:
                processRTR((RTRMsg)imsg_);
				break;
			default:
                processMsg(imsg_);
                forward(imsg_);
		}
		return 0;
	}

    private void processRTR(RTRMsg msg)
    {
		// RTRs carrying this member as sender are ignored.
		if (!me_.equals(msg.getSender())) {
			BDMKey key = (BDMKey)msg.getKey();
			boolean rtx = false;
			synchronized(reqBuf_) {
				if (reqBuf_.containsKey(key)) {
					/* another remote member has already asked for missing
					 * message, so delay RTR request for this message */
					RTRTask req = (RTRTask)reqBuf_.get(key);
					req.backOff();
				}
				else {
					// This member serves the request only when it is not itself waiting for the
					// key; the reqBuf_ lock is released before reqRTX takes the msgBuf_ and
					// rtxBuf_ locks.
					rtx = true;
				}
            }
			if (rtx) {
				reqRTX(key);
			}
        }
    }

    private void reqRTX(BDMKey key)
    {
		DataMsg msg = null;
        synchronized(this) {
			msg = (DataMsg)msgBuf_.get(key);
		}
		if (msg == null) {
			if (!me_.equals(key.getSender())) {
                /* error: requested message wasn't sent by local member
				 * and is not in message buffer */			
			}
		}
		else {
			synchronized(rtxBuf_) {
				// One resend per key is scheduled; further RTRs for the key while it waits add
				// nothing.
				if (!rtxBuf_.containsKey(key)) {
					TimerTask task = new RTXTask(me_,key,msg,this,sl_);
					rtxBuf_.put(key,task);
					// The resend waits 1 to 2 times the distance, so a copy arriving meanwhile can
					// suppress it through processMsg.
					long time = calcRtxTime(key);
					timer_.schedule(task,time);
				}
            }
		}
    }

    /**
     * Stores the message, then marks any pending RTRTask and RTXTask for its key as updated so
     * their runs do nothing, and drops them from their maps.
     */
    private void processMsg(DataMsg msg)
    {
		synchronized(this) {
			msgBuf_.put(msg.getKey(),msg);
		}
		synchronized(reqBuf_) {
			RTRTask task = null;
			if ((task = (RTRTask)reqBuf_.get(msg.getKey())) != null) {
				task.update();
				reqBuf_.remove(msg.getKey());
			}
        }
        RTXTask task = null;
        synchronized(rtxBuf_) {
			if ((task = (RTXTask)rtxBuf_.get(msg.getKey())) != null) { 
				task.update();
				rtxBuf_.remove(msg.getKey());
			}
		}
    }

    private void forward(DataMsg msg)
    { 
        int rcvSeq = msg.getSeq();
        // lowSeq is the sequence rl_ reports after delivery; -1 means nothing is requested.
        int lowSeq = rl_.rcv(msg);
        if (msg.getType() == MsgType.KA) {
            // A KA's own sequence is also requested, e.g. rcvSeq 10 and lowSeq 7 ask for 7 to 10;
            // a data message asks only for 7 to 9, since 10 just arrived.
            if (lowSeq <= rcvSeq && lowSeq != -1) {
                reqRTR(msg.getSender(),lowSeq,rcvSeq);
            }
        }
        else {
            if (lowSeq < rcvSeq && lowSeq != -1) {
                reqRTR(msg.getSender(),lowSeq,rcvSeq-1);
            }
        }
    }
    
    /**
     * Keys are built with timestamp 0L. A buffered message is fed back through rcv, which reaches
     * forward and may call this again; the monitor on this is reentrant.
     */
    public synchronized void reqRTR(ProcID sender,int lowSeq,int highSeq)
    {
		BDMKey key = null;
		for (int seq=lowSeq;seq<=highSeq;seq++) {
			key = BDMKey.createKey(pg_,sender,seq,0L);
			/* check to see if message has been received */
            DataMsg ms = null;
            synchronized(this) {
                if (msgBuf_.containsKey(key)) {
				    ms = (DataMsg)msgBuf_.get(key);
                }
            }
            if (ms != null) { //hand off message as though it was just received
				rcv(ms);
			}
			/* only request retransmission of messages sent by other members */
			else if (!me_.equals(sender)) {
				synchronized(reqBuf_) {
			        if (!reqBuf_.containsKey(key)) {
						TimerTask task = new RTRTask(me_,key,this,sl_,timer_,0);
						reqBuf_.put(key,task);
                        // With back-off 0 the first request waits 2 to 4 times the distance, e.g.
                        // 100 to 200 ms for distance 50.
                        long time = calcReqTime(key,0);
                        timer_.schedule(task,time);
                    }
				}
            }
		}
    }

    /* returns req time in milliseconds */
    long calcReqTime(BDMKey key,int backOff)
    {
        return calcTime(true,key,backOff);
    }
    
    /* returns rtx time in milliseconds */
    long calcRtxTime(BDMKey key)
    {
        return calcTime(false,key,0);
    }
    
    /**
     * Clamps the distance to 1..5000 and scales a value from Helper.rand (2d to 4d for requests, d
     * to 2d for resends) by MP^backOff, then clamps the result to 1..15000. For example, distance
     * 1000 at back-off 2 gives 9 × (2000..4000), which is capped at 15000.
     */
    private long calcTime(boolean req,BDMKey key,int backOff)
    {
        /* ask control for distance from sender of messages */
		long distance = control_.getDistance(key.getSender());
		if (distance < MAX_DISTANCE) {
			if (distance < MIN_DISTANCE) {
                distance = MIN_DISTANCE;
            }
        }
		else {
			distance = MAX_DISTANCE;
        }
        long timeout = 1;
        if (req) {
            timeout = (long)((Math.pow(MP,backOff))*
                             Helper.rand(2L*distance,4L*distance));
        }
        else {
            timeout = (long)((Math.pow(MP,backOff))*
                             Helper.rand(1L*distance,2L*distance));
        }
        /* ensure the timeout value is positive */
        if (timeout < 1) {
            timeout = 1;
        }
        /* ensure timeout is not greater than 15 seconds */
        if (timeout > 15000) {
            timeout = 15000;
        }
		return timeout;
	}

    public SortedMap getSortedMsgBuf()
    {
        // The copy is taken without locking and is ordered by the keys' natural ordering.
        return new TreeMap(msgBuf_);
    }
    
    /**
     * The live map is returned; callers must synchronize on this PGRM while using it.
     */
    public Map getMsgBuf()
    {
        return msgBuf_;
    }

    /**
     * RTRTask.run locks this returned map, the same lock PGRM holds for reqBuf_.
     */
    public Map getReqBuf()
    {
        return reqBuf_;
    }

    public Map getRtxBuf()
    {
        return rtxBuf_;
    }

    void printMsgBuffer()
    {
        synchronized(this) {
			for (Iterator it = msgBuf_.values().iterator();it.hasNext();) {
				System.out.println(it.next());
            }
        }

    }

    public void exit()
    {
        me_      = null;
        pg_      = null;
        sl_      = null;
        rl_      = null;
        control_ = null;
        timer_   = null;
        omsg_    = null;
        imsg_    = null;
        if (msgBuf_ != null) {
            msgBuf_.clear();
            msgBuf_ = null;
        }
        if (reqBuf_ != null) {
            // Cancels every pending task; a task already running then finds nulled fields and its
            // exception is swallowed.
            for (Iterator it = reqBuf_.values().iterator();it.hasNext();) {
                ((RTRTask)it.next()).exit();
            }
            reqBuf_.clear();
            reqBuf_ = null;
        }
        if (rtxBuf_ != null) {
            for (Iterator it = rtxBuf_.values().iterator();it.hasNext();) {
                ((RTXTask)it.next()).exit();
            }
            rtxBuf_.clear();
            rtxBuf_ = null;
        }
    }
    
    /**
     * One pending request for a key. Each run that finds no update sends an RTR, unless backOff
     * saw another member's RTR first, then replaces itself at the next back-off step. The
     * replacement starts with delay_ false, so requests repeat with growing delay until the
     * message arrives.
     */
    static class RTRTask extends TimerTask
	{
		
        private ProcID me_;
		private BDMKey key_;
	    private PGRM   rm_;
	    private SendListener sl_;
	    private Timer        timer_;
		private int    backOff_;
		private boolean updated_;
		private boolean delay_;
		
		public RTRTask(ProcID me,BDMKey key,PGRM rm,
                       SendListener sl,Timer timer,int backOff)
		{
			me_      = me;
			key_     = key;
			rm_      = rm;
			sl_      = sl;
			timer_   = timer;
			backOff_ = backOff;
			updated_ = false;
			delay_   = false;
		}
        
        public void exit()
        {
            cancel();
            me_    = null;
            key_   = null; 
            rm_    = null;
            sl_    = null;
            timer_ = null;
        }
        
		public void update()
		{
			updated_ = true;
		}

		public void backOff()
		{
		    delay_ = true;
		}

		private void sendRTR()
		{
		    RTRMsg msg = new RTRMsg();
			msg.setSender(me_);
		    msg.setTimestamp(0L);
		    msg.setPG(key_.getPG());
		    msg.setSeq(key_.getSeq());
		    msg.setOrigSender(key_.getSender());
            sl_.send(msg);
		}
		
		public void run()
		{
            // Exceptions, such as a null field after exit, are swallowed because an uncaught one
            // would stop the shared java.util.Timer thread.
            try {
                synchronized(rm_.getReqBuf()) {
                    if (!updated_) {
                        if (!delay_) {
                            sendRTR();
                        }
                        // After the first run backOff_ becomes 1, which triples the next wait
                        // window.
                        TimerTask task = new RTRTask(me_,key_,rm_,sl_,timer_,++backOff_);
                        rm_.getReqBuf().put(key_,task);
                        long time = rm_.calcReqTime(key_,backOff_);
                        timer_.schedule(task,time);
                    }
                }
            }
            catch(Exception ex) {}
		}
	
    }

    /**
     * Resends one buffered message wrapped in an RTXMsg, once, unless processMsg marked it updated
     * first.
     */
    static class RTXTask extends TimerTask
	{
		private PGRM       rm_;
		private ProcID     me_;
		private BDMKey     key_;
        private DataMsg    msg_;
        private SendListener sl_;
		private boolean updated_;
	
		public RTXTask(ProcID me,BDMKey key,DataMsg msg,PGRM rm,
                       SendListener sl)
		{
			me_      = me;
			key_     = key;
			msg_     = msg;
			rm_      = rm;
			sl_      = sl;
			updated_ = false;
		}
        
        public void exit()
        {
            cancel();
            me_      = null;
			key_     = null;
            msg_     = null;
			rm_      = null;
            sl_      = null;
        }

		public void update()
		{
			updated_ = true;
		}
	
		private void sendRTX()
		{
		    RTXMsg msg = new RTXMsg(me_,msg_);
            sl_.send(msg);
		}
	
		public void run()
		{
            try {
                synchronized(rm_.getRtxBuf()) {
                    if (!updated_) {
                        sendRTX();
                        rm_.getRtxBuf().remove(key_);
                    }
                }
            }
            catch(Exception ex) {}
		}
	
    }
    
}
