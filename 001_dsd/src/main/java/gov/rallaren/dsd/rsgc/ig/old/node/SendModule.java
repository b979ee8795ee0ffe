package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.BaseSendModule;
import gov.rallaren.dsd.rsgc.ig.old.util.LamportTime;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.SendListener;

import java.util.LinkedList;

/**
 * <code>SendModule</code> receives messages to multicast delivers them to the
 * SInterface for network transmision. Before sending a message SendModule
 * updates the sender, group, timestamp for the message and assigns a progressive
 * sequence number starting with one. The sequence number defines the logical
 * sending order.
 * If flow control is enabled the number of DataMsg on the network is limited by
 * an adaptive delay computed by FlowControl
 * If Keep Alive is enabled a keep alive msg is sent if no other
 * communication is performed.
 * The service thread sends DataMsgs if:
 * 1) the module is not blocked;
 * 2) there are messages on the queue to be sent;
 * 3) the flow control allows sending thus the delay is elapsed.
 * When the thread is blocked, it can send only membership 
 * DataMsgs. DataMsgs with type membership and installation are submitted to a
 * separated queue membQ . Note that if interleaves send and sendMemb the sending
 * order is not guaranteed to be preserved.
 * The SendModule uses the membership queue membQ ONLY if it is blocked.
 * When the thread is not blocked, it sends only the messages queued in sendQ.
 * To create a send module, call constructor with the ProcID of the interface,
 * the PGID of the group to take part of, a SendListener to receive the
 * messages, activates eventually flow control and Keep alive.
 * <p>
 * The module starts blocked. To include the process
 * in the game send a resumeDataSend. 
 *
 */
public class SendModule extends BaseSendModule implements SendListener{

	/**
	 * local ProcID to tag as sender
	 */
	private ProcID me_;
	/**
	 * PG to tag as target
	 */
	protected PGID pg_;
	/**
	 * listener to forward the DataMsgs
	 */
	protected SendListener si_;
	/**
	 * to apply flow control
	 */
	protected FlowControl fc_;
	/**
	 * keep alive to send only when no other communication happens
	 */
	protected KeepAlive ka_;
	/**
	 * queue of msg to send
	 */
	protected LinkedList sendQ_;
	/**
	 * membership/installation queue -- used only if SM is blocked
	 */
	protected LinkedList membQ_;
	/**
	 * sequence number
	 */
	protected int seq_;
	/**
	 * msg to send
	 */
	private DataMsg toSend_;
	/**
	 * whether currently blocked
	 */
	private boolean blocked_;
	/**
	 * how many blocks were requested. the number is decremented by canResumeDataSend.
	 * If it goes to zero data communication can resume
	 */
	private int pending_;

	/**
	 * constructor
	 * @param me ProcID of this procByID -- to tag as sender
	 * @param pg PGID to send to -- to tag as target
	 * @param si listener to forward mgs
	 * @param fc flow control
	 * @param ka keep alive
	 */
	public SendModule(ProcID me, PGID pg, SendListener si, FlowControl fc, KeepAlive ka){
		me_ = me;
		pg_ = pg;
		si_ = si;
		fc_ = fc;
		ka_ = ka;
		sendQ_ = new LinkedList();
		membQ_ = new LinkedList();
		// The module starts blocked, so send(Object) and sendFirst return -1 until resumeDataSend
		// is called; only sendMemb is accepted before that.
		blocked_ = true;//start -- keep blocked
		pending_ = 0;
	}

	/**
	 * get flow control delay
	 * @return delay from FlowControl
	 */
	protected int delay(){
		return fc_.delay();
	}

	/**
	 * process BaseSendModule.send(long) method
	 * If blocked sends only membership DataMsgs enqueued in memberQ (if any)
	 */
	protected synchronized void send(){
		// While blocked, only membQ_ is drained. Entries already in sendQ_ stay queued and go out
		// in order after resume.
		if (blocked_){//send only membership 
			if (!membQ_.isEmpty()){
				//there are messages in membQ_ to send
				//could be membership or installation msgs -- must preserve FIFO order
				synchronized(membQ_){
					// Only the removal holds the membQ_ lock. sendMemb locks membQ_ but not this
					// object, so it can add while a message is being stamped and sent.
					toSend_ = (DataMsg)membQ_.removeFirst();
				}//unprotected (release lock) -- could modify membQ_
				// Stamping happens at transmit time, not at enqueue time, so sequence numbers
				// follow the actual sending order.
				processSend(toSend_);
				ka_.update(toSend_);
				fc_.update();
				si_.send(toSend_);
			}//if membq is not empty
		}//if blocked
		else{//not blocked -- send all
			if (!sendQ_.isEmpty()){
				//there are messages in sendQ_ to send
				synchronized(sendQ_){
					toSend_ = (DataMsg)sendQ_.removeFirst();
				}//unprotected (release lock) -- could modify sendQ_
				processSend(toSend_);
				ka_.update(toSend_);
				fc_.update();
				si_.send(toSend_);
			}//if sendq not empty
		}//if blocked
	}

	/**
	 * process BaseSendModule.sendKA()
	 *
	 */
	protected void sendKA(){
		//send keep alive if needed
		toSend_ = (DataMsg)ka_.getMsg();
		// getMsg may return null when no keep alive is due. A keep alive bypasses processSend, so
		// it never consumes a sequence number.
		if (toSend_ != null){//send keep alive
			si_.send(toSend_);
		}//if
	}

	/**
	 * queue msg to send
	 * @param o msg to send as DataMsg -- must be valid for processSend(o) and typed
	 * @return 0 if queued. -1 if blocked
	 */
	public synchronized int send(Object o){
		// A message refused while blocked is not queued; the caller must retry it after resume.
		if (blocked_)
			return -1;
		synchronized(sendQ_){
			sendQ_.addLast(o);
		}
		return 0;
	}

	/**
	 * put msg to be send first in sendQ
	 * @param o msg to send as DataMsg -- must be valid for processSend(o) and typed
	 * @return 0 if queued. -1 if blocked
	 */
	synchronized int sendFirst(Object o){
		if (blocked_)
			return -1;
		synchronized(sendQ_){
			// This jumps ahead of queued messages, but since seq_ is assigned on sending, it still
			// gets the next number.
			sendQ_.addFirst(o);
		}
		return 0;
	}

	/**
	 * queue membership/installation msg
	 * the queue is sent in order only while blocked
	 * @param o msg to send as DataMsg -- must be valid for processSend(o) and typed
	 */
	public int sendMemb(Object o){
		// Accepted even when not blocked, but membQ_ is drained only while blocked, so the message
		// waits until the next halt.
		synchronized(membQ_){
			membQ_.addLast(o);
		}
		return 0;
	}

	/**
	 * stamp Data Msg with sender, PG, timestamp and progressive sequence number starting with 1
	 * @param msg DataMsg to stamp
	 */
	protected void processSend(DataMsg msg){
		msg.setSender(me_);
		msg.setPG(pg_);
		msg.setTimestamp(LamportTime.getTime());
		// seq_ starts at 0, so the first stamped message gets 1.
		msg.setSeq(++seq_);
	}

	/**
	 * halt DataMsg send
	 * set blocked
	 */
	public synchronized void haltDataSend(){
		// pending_ counts halts, and resumeDataSend does not check it. Callers are expected to
		// call canResumeDataSend once per halt and resume only on true. Example: two halts, then
		// false, then true.
		pending_++;
		if(!blocked_)
			blocked_ = true;
	}

	/**
	 * decrement the number of required block queries.
	 * If it goes to zero send can be resumed
	 * @return true if data communication can be resumed, i.e. if pending goes to zero
	 */
	public synchronized boolean canResumeDataSend(){
		// Any call beyond the number of halts drives pending_ below zero, and after that true is
		// never returned again.
		pending_--;
		if (pending_ == 0)
			return true;
		else
			return false;
	}

	/**
	 * resume DataMsg send
	 * reset blocked
	 */
	public synchronized void resumeDataSend(){
		blocked_ = false;
		// Wakes threads waiting on this object's monitor, so they see blocked_ cleared.
		notifyAll();//wake up waiting threads
	}

	/**
	 * exit SM: stop thread and empty structures
	 */
	synchronized void exit(){
		// The thread is stopped before the fields are nulled, because send() dereferences ka_, fc_
		// and si_.
		stopThread();
		me_ = null;
		pg_ = null;
		si_ = null;
		if (fc_ != null){
			fc_.exit();
			fc_ = null;
		}
		if (ka_ != null){
			ka_.exit();
			ka_ = null;
		}
		if (sendQ_ != null){
			sendQ_.clear();
			sendQ_ = null;
		}
		if (membQ_ != null){
			membQ_.clear();
			membQ_ = null;
		}
		toSend_ = null;
	}

}
