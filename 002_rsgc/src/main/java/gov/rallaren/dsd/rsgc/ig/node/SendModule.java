/*
 * Queues outgoing messages and sends at most one per call to send(), stamping each with sender,
 * group, Lamport time and a sequence number. Data messages go to sendQ_ and membership messages to
 * membQ_. While blocked, only membQ_ is drained and send(Object) refuses data; otherwise only
 * sendQ_ is drained. haltDataSend and canResumeDataSend keep a count of outstanding halts, and
 * data flows again only after resumeDataSend.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.BaseSendModule;
import gov.rallaren.dsd.rsgc.ig.util.LamportTime;
import gov.rallaren.dsd.rsgc.ig.util.PGID;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.util.SendListener;

import java.util.LinkedList;

public class
    SendModule
    extends BaseSendModule
    implements SendListener
{   
    private ProcID me_;
    protected PGID pg_;
    protected SendListener si_;
    protected FlowControl fc_;
    protected KeepAlive ka_;
    protected LinkedList sendQ_;
    protected LinkedList membQ_;
    /**
     * One counter for both queues; processSend pre-increments it, so the first message sent gets
     * 1.
     */
    protected int seq_;
    //We reuse data msg here
    private DataMsg toSend_;
    private boolean blocked_;
    /**
     * Number of haltDataSend calls not yet matched by canResumeDataSend.
     */
    private int pending_;
    
    public
        SendModule(ProcID me, PGID pg, SendListener si, FlowControl fc,
                   KeepAlive ka)
    {
        me_ = me;
        pg_ = pg;
        si_ = si;
        fc_ = fc;
        ka_ = ka;
        sendQ_ = new LinkedList();
        membQ_ = new LinkedList();
        // Starts blocked, so data sends return -1 until resumeDataSend is called.
        blocked_ = true;
        pending_ = 0;
    }
    
    protected int
        delay()
    {
        return(fc_.delay());
    }

    protected synchronized void
        send()
    {
        //check if we are blocked
        if(blocked_) {
            // Membership messages leave only while blocked; while unblocked they stay in membQ_.
            if(!membQ_.isEmpty()) {
                synchronized(membQ_) {
                    toSend_ = (DataMsg)membQ_.removeFirst();
                }
                processSend(toSend_);
                // Keep-alive and flow control are updated for every stamped message sent.
                ka_.update(toSend_);
                fc_.update();
                si_.send(toSend_);
            }
        }
        else if(!sendQ_.isEmpty()) {
            synchronized(sendQ_) {
                toSend_ = (DataMsg)sendQ_.removeFirst();
            }
            processSend(toSend_);
            ka_.update(toSend_);
            fc_.update();
            si_.send(toSend_);
        }
    }

    protected void
        sendKA()
    {
        toSend_ = (DataMsg)ka_.getMsg();
        // The keep-alive message is sent as is: not stamped and not counted by flow control.
        if(toSend_ != null) si_.send(toSend_);
    }
    
    public synchronized int
        send(Object o)
    {
        // A refused message is not queued.
        if(blocked_) return(-1);
        synchronized(sendQ_) {
            sendQ_.addLast(o);
        }
        return(0);
    }

    synchronized int
        sendFirst(Object o)
    {
        if(blocked_) return(-1);
        // Puts the message ahead of everything already waiting.
        synchronized(sendQ_) {
            sendQ_.addFirst(o);
        }
        return(0);
    }

    public int
        sendMemb(Object o)
    {
        synchronized(membQ_) {
            // Accepted whether or not data is blocked.
            membQ_.addLast(o);
        }
        return(0);
        
    }

    protected void
        processSend(DataMsg msg)
    {
        msg.setSender(me_);
        msg.setPG(pg_);
        msg.setTimestamp(LamportTime.getTime());
        msg.setSeq(++seq_);
    }

    synchronized public void
        haltDataSend()
    {
        pending_++;
        if(!blocked_) blocked_ = true;
    }

    synchronized public boolean
        canResumeDataSend()
    {
        pending_--;
        // Two halts raise the count to 2, so the first call returns false and the second true;
        // neither call unblocks by itself.
        if(pending_ == 0) return(true);
        else return(false);
    }

    synchronized public void
        resumeDataSend()
    {
        blocked_ = false;
        // Wakes any threads waiting on this object's monitor.
        notifyAll();
    }

    synchronized void
        exit()
    {
        stopThread();
        me_ = null;
        pg_ = null;
        si_ = null;
        //clear queue and stop this guy
        if(fc_ != null) {
            fc_.exit();
            fc_ = null;
        }
        if(ka_ != null) {
            ka_.exit();
            ka_ = null;
        }
        if(sendQ_ != null) {
            sendQ_.clear();
            sendQ_ = null;
        }
        if(membQ_ != null) {
            membQ_.clear();
            membQ_ = null;
        }
        toSend_ = null;
    }
}
