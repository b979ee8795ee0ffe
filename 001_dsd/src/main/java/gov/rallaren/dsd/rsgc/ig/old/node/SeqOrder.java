package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.DeliveryHandler;
import gov.rallaren.dsd.rsgc.ig.old.util.MsgType;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>SeqOrder</code> processes messages from a single sender and delivers
 * to the DeliveryHandler dh_ ordered by sequence number.
 * If messages are received out of order, they are buffered.
 *
 */
public class SeqOrder implements RcvListener{

	private static final Log log = LogFactory.getLog(SeqOrder.class);

	protected DeliveryHandler dh_;
	/**
	 * reliability manager to manage with retransmissions
	 */
	protected PGRM rm_;
	/**
	 * sending proc
	 */
	protected ProcID proc_;
	/**
	 * buffer for pending msgs
	 */
	private LinkedList buf_;
	/**
	 * highest seq number received
	 */
	protected int highSeq_;
	/**
	 * next sequence number to process
	 */
	protected int nextSeq_;
	/**
	 * timestamp of last delivered msg
	 */
	protected long lastTime_;
	/**
	 * whether delivery is on
	 */
	protected boolean deliver_;
	/**
	 * whether we are in recover mode and msgs should be checked to be lower than
	 * max required sequence number received in a start message
	 */
	protected boolean recover_;
	/**
	 * highest sequence number to deliver while in recover mode
	 */
	protected int rhighSeq_;

	private DataMsg msg_;

	/**
	 * constructor -- start paused with seq set to zero
	 * @param dh listener to store ordered DataMsgs
	 * @param rm PGRM
	 * @param proc ProcID
	 */
	public SeqOrder(DeliveryHandler dh, PGRM rm, ProcID proc){
		dh_ = dh;
		rm_  = rm;
		proc_ = proc;
		deliver_ = false;
		recover_ = false;
		buf_ = new LinkedList();
	}

	/**
	 * add a new process after installation
	 * @param cut cut com from SCommit structure
	 */
	public void add(int cut){
		// cut is the first sequence number to deliver. highSeq_ = cut-1 makes the first
		// getLowMissing return cut. Example: cut 5 gives nextSeq_ 5 and highSeq_ 4.
		nextSeq_ = cut;//must be >= 0
		highSeq_ = cut-1;//must be >= -1
		deliver_ = true;
	}

	/**
	 * halt source ordering module delivery, incoming messages are buffered
	 * @return seq number of last delivered msg
	 */
	public int haltDelivery(){
		// Buffered in-order messages are flushed without the recovery cap before delivery stops,
		// so the returned value reflects them.
		resumeDelivery();
		deliver_ = false;
		recover_ = false;
		if (log.isDebugEnabled()) log.debug("(haltDelivery) halting delivery for process "
				+proc_+" -- seq of last delivered msg = "+(nextSeq_-1));
		return nextSeq_-1;
	}

	/**
	 * resume delivery, deliver msgs and forward for reliable delivery if some missing
	 * @param cut int new minimum value
	 */
	public void resumeDelivery(int cut){
		// Recover mode caps delivery at cut. The walk below requests the gaps between buffered
		// messages, in ascending order. Example: nextSeq_ 3, cut 10, buffer 5, 7, 12 requests
		// 3..4, 6..6 and 8..10; buffer 5, 7 requests the same.
		recover_ = true;
		deliver_ = true;
		if (cut > nextSeq_){
			//we are missing some msgs
			int last = nextSeq_ - 1;
			DataMsg msg = null;
			Iterator it = buf_.iterator();
			while(it.hasNext()){
				msg = (DataMsg)it.next();
				int tis = msg.getSeq();
				if (tis >= cut){
					//need from last to cut
					rm_.reqRTR(proc_, last+1, cut);
					break;//no need to continue
				}
				//request from last to tis-1 -- see if more
				rm_.reqRTR(proc_, last+1, tis-1);
				last = tis;
			}//while
			// the last gap, up to the cut, when no buffered message reaches it
			if (msg == null || msg.getSeq() < cut)
				rm_.reqRTR(proc_, last+1, cut);
		}//if need to recover
		// Set even when cut <= nextSeq_, so later messages above cut wait in the buffer until
		// recover_ is cleared.
		rhighSeq_ = cut;
		order();
	}

	/**
	 * resume delivery without history -- just order
	 */
	public void resumeDelivery(){
		recover_ = false;
		deliver_ = true;
		order();
	}

	/**
	 * check if a msg has already been delivered
	 * @param cut message sequence number
	 * @return if cut < nextSeq_ already delivered
	 */
	public boolean haveDelivered(int cut){
		if (cut < nextSeq_){
			if(log.isDebugEnabled()) log.debug("(haveDelivered) TRUE -- delivered for process "+
				proc_ + " msg with seq = "+cut);
			return true;
		}
		else{
			if(log.isDebugEnabled()) log.debug("(haveDelivered) FALSE -- not delivered for process "+
					proc_ + " msg with seq = "+cut);
			return false;
		}
	}

	/**
	 * process a new message
	 * @param o DataMsg to process
	 * @return the first missing sequence number from the sender
	 */
	public int rcv(Object o){
		// A keep alive never enters the buffer and does not advance nextSeq_.
		if (isKeepAlive((DataMsg)o))
			return processKA((DataMsg)o);
		int seq = ((DataMsg)o).getSeq();
		if (seq == nextSeq_){//process and go through buffer
			// The next expected message is still buffered when delivery is off or it lies above
			// the recovery cap, so order() can release it later.
			if (deliver_ && (!recover_ || seq <= rhighSeq_)){
				deliverMsg((DataMsg)o);
				order();
			}
			else
				addMsgToList(seq, o);
			return getLowMissing((DataMsg)o);
		}//if the next seq to deliver
		if (seq > nextSeq_){
			//buffer
			addMsgToList(seq, o);
			return getLowMissing((DataMsg)o);
		}//later message received
		//this message is in the past -- just return first missing starting from this one
		//i do not need to request this one anymore
		return ((DataMsg)o).getSeq();
	}

	/**
	 * order buffer
	 */
	protected void order(){
		//messages already ordered in the list -- pick them while following seq
		while(deliver_ && nextSeqInList() == nextSeq_ &&
				(!recover_ || nextSeqInList() <= rhighSeq_)){
			// buf_ is ascending, so only its head can be next. An empty buffer yields -1, which
			// never matches nextSeq_ >= 0.
			msg_ = RemoveNextInList();
			deliverMsg(msg_);
		}//while
	}

	/**
	 * update data and deliver msg to handler
	 * @param msg DataMsg to deliver
	 */
	protected void deliverMsg(DataMsg msg){
		// nextSeq_ is derived from the delivered message itself rather than incremented.
		nextSeq_ = msg.getSeq()+1;
		lastTime_ = msg.getTimestamp();
		if (log.isDebugEnabled()) log.debug("(deliverMsg) delivering from "+msg.getSender()+" -- seq = "+msg.getSeq()+
					" -- timestamp = "+msg.getTimestamp());
		dh_.deliver(msg);
	}

	/**
	 * @param msg DataMsg just processed
	 * @return the first missing sequence number
	 */
	protected int getLowMissing(DataMsg msg){
		// Example: highSeq_ 4 and seq 7 move highSeq_ to 7 and return 5. A later seq 3 returns 8.
		if (msg.getSeq() > highSeq_){//move up high seq
			int tmp = highSeq_;
			highSeq_ = msg.getSeq();
			return tmp+1;
		}
		//else return the first missing
		return highSeq_+1;
	}

	/**
	 * add msg to the ordered list
	 * @param seq int sequence number to search for
	 * @param o Object to store in list
	 */
	private void addMsgToList(int seq, Object o){
		if (log.isDebugEnabled()) log.debug("(addMsgToList) not ready to deliver msg -- buffering -- "+
				((DataMsg)o).getSender()+" - "+((DataMsg)o).getSeq());

		// buf_ is kept ascending without duplicates; order() and resumeDelivery rely on this.
		if (buf_.isEmpty()){
			//add first
			buf_.addFirst(o);
			return;
		}
		//else add in increasing order
		ListIterator li = buf_.listIterator(0);//start at beginning
		while(li.hasNext()){
			DataMsg msg = (DataMsg)li.next();
			if (seq == msg.getSeq()){
				//ignore brd of an already received message
				return;
			}//if dupe
			if (seq < msg.getSeq()){
				//add before
				li.previous();//put before
				li.add(o);
				return;
			}//if
		}//while
		//if here, seq is greater than anything => add to end
		//Note that if not before to anything in the list, necessarily bigger than first
		buf_.addLast(o);
	}

	/**
	 * check if the msg with next sequence number is in the pending list
	 * @return -1 if not in queue, else its sequence number
	 */
	private int nextSeqInList(){
		if (!buf_.isEmpty())
			//pick first only
			return ((DataMsg)buf_.getFirst()).getSeq();
		else
			return -1;
	}

	/**
	 * remove first msg in Q
	 * @return DataMsg removed
	 */
	private DataMsg RemoveNextInList(){
		return (DataMsg)buf_.removeFirst();
	}

	/**
	 * check whether a msg is a keep alive
	 * @param msg DataMsg to check
	 * @return boolean whether msg is a keep alive
	 */
	protected boolean isKeepAlive(DataMsg msg){
		if (msg.getType() == MsgType.KA)
			return true;
		else
		return false;
	}

	/**
	 * process a keep alive msg
	 * @param msg DataMsg to process
	 * @return first msg missing
	 */
	protected int processKA(DataMsg msg){
		// Only a keep alive that names the last delivered seq and carries a newer timestamp is
		// delivered. Example: last delivered 9 at time 40, so a KA with seq 9 and time 41 passes,
		// and a repeat with time 41 does not.
		if (deliver_ && msg.getSeq() == nextSeq_-1 && msg.getTimestamp() > lastTime_){
			dh_.deliver(msg);
			lastTime_ = msg.getTimestamp();
		}//deliver
		else{
			if(log.isDebugEnabled()) log.debug("(processKA) did not deliver KA "+msg.getSender()+" - "+msg.getSeq());
		}
		return getLowMissing(msg);
	}

	/**
	 * reset lists
	 *
	 */
	void exit(){
		if (buf_ != null){
			buf_.clear();
			buf_ = null;
		}
		dh_ = null;
		rm_ = null;
		proc_ = null;
		msg_ = null;
	}

}
