package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.DeliveryHandler;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>SourceOrderingModule</code> orders msgs from multiple senders.
 * It generates ordering and delivery of data messages:
 * - halt and resume of delivery per source
 * - messages buffered per source
 * - internal order buffer creation/assignement/deletion
 * - message delivery check
 * 
 */
public class SourceOrderingModule implements RcvListener, DeliveryHandler{

	private static final Log log = LogFactory.getLog(SourceOrderingModule.class);

	/**
	 * order source module map -- one source ordering (seq ordering) protocol
	 * per process
	 * <ProcID, SeqOrder>
	 */
	private Map so_;
	/**
	 * forward ordered msgs here
	 */
	private RcvListener rl_;
	/**
	 * reliability manager -- used to launch retransmission requests
	 */
	private PGRM rm_;

	/**
	 * msg
	 */
	private DataMsg msg_;

	/**
	 * constructor
	 * @param rl RcvListener as target
	 */
	public SourceOrderingModule(RcvListener rl){
		rl_ = rl;
		so_ = new HashMap();
	}

	/**
	 * set RM -- target of requests
	 * @param rm PGRM
	 */
	public void setRM(PGRM rm){
		rm_ = rm;
	}

	/**
	 * add a new sender process
	 * @param p ProcID to add
	 * @param cut cut number
	 */
	public void add(ProcID p, int cut){
		// For a known sender the cut is ignored and its ordering state is not reset.
		if (!so_.containsKey(p)){
			if (log.isDebugEnabled()) log.debug("(add) from Network Detector -- adding process "+p+" with cut = "+cut);
			// The SeqOrder keeps the rm_ current at creation; setRM must be called before add,
			// because a later setRM does not reach existing entries.
			final SeqOrder spo = new SeqOrder(this, rm_, p);
			//add from cut
			spo.add(cut);
			//finally add to list
			so_.put(p,spo);
		}//if a new sender
		else{
			if (log.isDebugEnabled()) log.debug("(add) from Network Detector -- asked to add existing process "+p+" with cut = "+cut);
		}//if sender already in list
	}

	/**
	 * halt delivery for one process
	 * @param p ProcID to halt
	 * @return seq number of last delivered message from this process
	 */
	public int haltDelivery(ProcID p){
		if (so_.containsKey(p)){
			if (log.isDebugEnabled()) log.debug("(haltDelivery) from SGather -- asked to halt delivery for process "+p);
			return ((SeqOrder)so_.get(p)).haltDelivery();
		}
		else{
			if (log.isDebugEnabled()) log.debug("(haltDelivery) from SGather -- asked to halt delivery for unknown process "+p);
			// -1 marks an unknown process, not a sequence number.
			return -1;//not interested in seq number
		}
	}

	/**
	 * resume delivery for one process
	 * @param p ProcID to resume
	 * @param cut (minimum value)
	 */
	public void resumeDelivery(ProcID p, int cut){
		if (so_.containsKey(p)){
			if (log.isDebugEnabled()) log.debug("(resumeDelivery) from SGather -- asked to resume delivery for process "+p+
				" up to seq = "+cut);
			((SeqOrder)so_.get(p)).resumeDelivery(cut);
			return;
		}
		else if (log.isDebugEnabled()) log.debug("(resumeDelivery) from SGather -- asked to resume delivery for unknown process "+p);
	}

	/**
	 * check if msg has already been delivered by the source ordering protocol
	 * @param p proc to check
	 * @param cut seq number of msg to check
	 * @return true if message already delivered
	 */
	public boolean haveDelivered(ProcID p, int cut){
		if (so_.containsKey(p)){
			if (log.isDebugEnabled()) log.debug("(haveDelivered) from SGather -- asked to check if delivered for process "+p+
			" msg with seq = "+cut);
			return ((SeqOrder)so_.get(p)).haveDelivered(cut);
		}
		else{
			if (log.isDebugEnabled()) log.debug("(haveDelivered) from SGather -- asked to check if delivered for unknown process "+p+
			" msg with seq = "+cut+" -- saying I have");
			// An unknown process reports true, so the caller does not wait for or request its
			// messages.
			return true;//don't need to do anything
		}
	}
	
	/**
	 * set membership -- remove all not in from ordering
	 * @param s Set new membership
	 */
	public void setMemb(Set s){
		if (log.isDebugEnabled()) log.debug("(setMemb) from SCommit -- removing all not in and resuming delivery for set = "+s);
		final Iterator it = so_.entrySet().iterator();
		Map.Entry mpe;
		while(it.hasNext()){
			mpe = (Map.Entry)it.next();
			// Members of s without a SeqOrder are not added here; only add() creates them. Kept
			// members resume without a recovery cap.
			if (!s.contains(mpe.getKey())){//not in new set -- remove
				((SeqOrder)mpe.getValue()).exit();
				// The iterator's remove is required; so_.remove during iteration would throw
				// ConcurrentModificationException.
				it.remove();//remove from map
			}
			else
				//forward resume
				((SeqOrder)mpe.getValue()).resumeDelivery();
		}
	}

	/**
	 * process a new message
	 * @param o Object to process
	 * @return the first missing sequence number from the sender, -1 if the sender is not registered
	 */
	public int rcv(Object o){
		msg_ = (DataMsg)o;
		// A null or unregistered sender yields -1. A registered sender's SeqOrder may also return
		// values at or below its highest seq for past messages.
		if (so_.containsKey(msg_.getSender()))
			//deliver to associated SeqOrder for processing
			return ((RcvListener)so_.get(msg_.getSender())).rcv(msg_);
		else{//message from unregistered sender
			//log msg
			if (log.isDebugEnabled()) log.debug("(rcv) message sender is not registered -- sender = "+msg_.getSender());
		}
		return -1;
	}

	/**
	 * deliver from SeqOrder to rl_
	 * @param o Object to deliver
	 */
	public void deliver(Object o){
		// Each SeqOrder receives this module as its DeliveryHandler, so every ordered message from
		// every sender reaches rl_ through here.
		rl_.rcv(o);
	}

	/**
	 * empty structures
	 *
	 */
	void exit(){
		if (so_ != null){
			Iterator it = so_.values().iterator();
			while(it.hasNext())
				((SeqOrder)it.next()).exit();
			// The map itself is only dropped, after each SeqOrder has cleared its own buffer.
			so_ = null;
		}
		rl_ = null;
		msg_ = null;
		rm_ = null;
	}

}
