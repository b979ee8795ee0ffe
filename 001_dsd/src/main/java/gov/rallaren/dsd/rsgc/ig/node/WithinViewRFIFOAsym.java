/*
 * Implements one process's group-communication layer: it passes join and leave requests to a
 * membership node, reports views upward, and exchanges data in FIFO order with the other processes
 * of the current view through a co_rfifo node. Events from the three registered neighbour nodes
 * arrive on one stage and are routed by their origin. Handlers only update local state: the view
 * fields, the per-process ProcessState records and the process-set maps. Every outgoing action
 * comes from checkOutputs, which does at most one action per call, and handle re-enqueues a
 * CheckOutputsEvent while checkOutputs reports progress.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.ig.node.events.CheckOutputsEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.DeliverDataEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.DeliverViewEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.JoinSendersEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.LeaveSendersEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.ReliableEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.SendDataEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.SendViewEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.StartEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.UpdateProcSetEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class WithinViewRFIFOAsym extends EventHandler implements Node {

	private Node upper;
	private Node memb;
	private Node co_rfifo;
	private ProcessId pid;
	/**
	 * True while a CheckOutputsEvent is queued, so at most one is pending at a time; handle clears
	 * it when that event is processed.
	 */
	private boolean enqCO = false;
	/**
	 * Highest 1-based index of this process's own messages already sent to at least one peer in
	 * the current view; reset to 0 on each view change.
	 */
	private int lastSentToAny = 0;

	public WithinViewRFIFOAsym(ProcessId pid) {
		if (pid == null) {
			throw new IllegalArgumentException();
		}
		this.pid = pid;
		// Starts as a singleton view of this process, so every map below has an entry for the
		// initial view before any membership event arrives.
		TreeSet members = new TreeSet();
		members.add(pid);
		this.membView = this.currentView = new IGView(members,
				ViewId.DEFAULT_VIEW_ID);
		this.reliableSet = (Set) members.clone();
		memProcSet.put(membView, members.clone());
		currentProcSet.put(currentView, members.clone());
	}

	public ProcessId getProcessId() {
		return pid;
	}

	public void start() {
		StageManager sm = new StageManager();
		// The stage must exist before getStage is used, so start must be called before enqueue or
		// any of the enqueueTo helpers.
		sm.createStage("withinViewRFIFOAsym", this);
		getStage().start();
		// Enqueues the first check so that pending outputs are handled even before any neighbour
		// sends an event.
		enqueueCheckOutputs();
	}

	public void stop() {
		getStage().stop();
	}

	public void registerNode(Node node, Object key) {
		// Only the keys "upper", "memb" and "co_rfifo" are accepted; handle compares event origins
		// against these references, so each node must be registered before it sends events.
		if (key.equals("upper")) {
			this.upper = node;
		} else if (key.equals("memb")) {
			this.memb = node;
		} else if (key.equals("co_rfifo")) {
			this.co_rfifo = node;
		} else {
			throw new IllegalArgumentException("Wrong key: " + key);
		}

	}

	public Node getNode(Object key) {
		throw new UnsupportedOperationException();
	}

	protected void checkEvent(GenericProcessEvent event) {
		throw new IllegalArgumentException();
	}

	public void enqueue(GenericEvent event) {
		getStage().enqueue((GenericProcessEvent) event);
	}

	protected void enqueueCheckOutputs() {
		if (!enqCO) {
			CheckOutputsEvent event = new CheckOutputsEvent();
			this.enqCO = true;
			event.setOrigin(this);
			getStage().enqueue(event);
		}
	}

	protected void enqueueToUpper(GenericProcessEvent event) {
		event.setOrigin(this);
		upper.enqueue(event);
	}

	protected void enqueueToCORFIFO(GenericProcessEvent event) {
		event.setOrigin(this);
		co_rfifo.enqueue(event);
	}

	protected void enqueueToMemb(GenericProcessEvent event) {
		event.setOrigin(this);
		memb.enqueue(event);
	}

	public void handle(Object object) {
		try {
			System.out.println("In handle:" + pid.getPort() + ":" + object);
			GenericEvent event = (GenericEvent) object;
			// Origins are compared by identity; an event from any other origin is treated as this
			// node's own CheckOutputsEvent.
			if (event.getOrigin() == upper) {
				this.handleFromUpper((GenericProcessEvent) event);
			} else if (event.getOrigin() == co_rfifo) {
				this.handleFromCORFIFO((GenericProcessEvent) event);
			} else if (event.getOrigin() == memb) {
				this.handleFromMemb((GenericProcessEvent) event);
			} else {
				// Clears the pending flag so that the check below can enqueue a fresh
				// CheckOutputsEvent.
				enqCO = false;
			}
			// Runs after every event, not only check events, so an input can trigger an output at
			// once.
			if (this.checkOutputs()) {
				enqueueCheckOutputs();
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/*
	 * input join()
	 */
	protected void doJoin(JoinEvent event) {
		enqueueToMemb(event);
	}

	/*
	 * input join_senders()
	 */
	protected void doJoinSenders(JoinSendersEvent event) {
		// The two flags exclude each other, so the latest of join_senders and leave_senders wins;
		// checkOutputs forwards it to memb and clears it.
		joinSenders = true;
		leaveSenders = false;
	}

	/*
	 * input leave_senders()
	 */
	protected void doLeaveSenders(LeaveSendersEvent event) {
		joinSenders = false;
		leaveSenders = true;
	}

	/*
	 * input leave()
	 */
	protected void doLeave(LeaveEvent event) {
		enqueueToMemb(event);
	}

	/*
	 * input send(m)
	 */
	protected void doSend(DataEvent event) {
		// The sender must be in the view already reported upward and must have a ProcessState,
		// which for this process is created by the delivery loop at the end of checkOutputs.
		if (!this.currentView.containsMember(event.getProcessId())) {
			throw new IllegalStateException();
		}
		ProcessState ps = (ProcessState) this.states.get(event.getProcessId());
		if (ps == null) {
			throw new IllegalStateException();
		}
		List list = (List) ps.msgs.get(this.currentView);
		if (list == null) {
			list = new ArrayList();
			ps.msgs.put(this.currentView, list);
		}
		// Queued messages are later sent by checkOutputs using their 1-based position in this
		// process's list for the current view.
		list.add(event.getData());
	}

	protected void handleFromUpper(GenericProcessEvent event) {
		if (event instanceof JoinEvent) {
			doJoin((JoinEvent) event);
		} else if (event instanceof JoinSendersEvent) {
			doJoinSenders((JoinSendersEvent) event);
		} else if (event instanceof LeaveSendersEvent) {
			doLeaveSenders((LeaveSendersEvent) event);
		} else if (event instanceof LeaveEvent) {
			doLeave((LeaveEvent) event);
		} else if (event instanceof DataEvent) {
			doSend((DataEvent) event);
		} else {
			throw new IllegalStateException();
		}
	}

	protected void onStart(StartEvent event) {
	}

	protected void onView(ViewEvent event) {
		// Only records the membership view; the switch of currentView and the view report to upper
		// happen later in checkOutputs.
		this.membView = (IGView) event.getView();
	}

	protected void onUpdateProcSet(UpdateProcSetEvent event) {
		Set set = (Set) memProcSet.get(event.getIGView());
		if (set == null) {
			set = new TreeSet();
			memProcSet.put(event.getIGView(), set);
		}
		// Merges into any set already recorded for that view rather than replacing it.
		set.addAll(event.getProcSet());
	}

	protected void handleFromMemb(GenericProcessEvent event) {
		if (event instanceof StartEvent) {
			onStart((StartEvent) event);
		} else if (event instanceof ViewEvent) {
			onView((ViewEvent) event);
		} else if (event instanceof UpdateProcSetEvent) {
			onUpdateProcSet((UpdateProcSetEvent) event);
		} else {
			throw new IllegalStateException();
		}
	}

	protected void onDeliverView(DeliverViewEvent event) {
		// A view message from a peer starts a new message stream: the counters are reset, and
		// later data from that peer is filed under this view.
		ProcessState ps = (ProcessState) this.states
				.get(event.getOtherProcessId());
		if (ps == null) {
			ps = new ProcessState(event.getOtherProcessId());
			this.states.put(event.getOtherProcessId(), ps);
		}
		ps.viewMsg = event.getView();
		ps.lastRcvd = 0;
		ps.lastDlvrd = 0;
	}

	protected void onDeliverData(DeliverDataEvent event) {
		ProcessState ps = (ProcessState) this.states
				.get(event.getOtherProcessId());
		if (ps == null) {
			// Data from a peer whose view message has not been delivered yet is rejected.
			throw new IllegalStateException();
		}
		List list = (List) ps.msgs.get(ps.viewMsg);
		if (list == null) {
			list = new ArrayList();
			ps.msgs.put(ps.viewMsg, list);
		}
		list.add(event.getData());
		// lastRcvd counts the messages received in the current stream; delivery to upper is driven
		// by lastDlvrd and the list size instead.
		ps.lastRcvd++;
	}

	protected void handleFromCORFIFO(GenericProcessEvent event) {
		if (event instanceof DeliverViewEvent) {
			onDeliverView((DeliverViewEvent) event);
		} else if (event instanceof DeliverDataEvent) {
			onDeliverData((DeliverDataEvent) event);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Per-peer bookkeeping; the constructor argument is not stored.
	 */
	private class ProcessState {
		ProcessState(ProcessId proc) {
		}

		/**
		 * Maps each view to the ordered list of data received from, or queued by, this process in
		 * that view.
		 */
		Map msgs = new TreeMap();
		int lastRcvd = 0;
		int lastDlvrd = 0;
		IGView viewMsg;
		/**
		 * 1-based index of the last of this process's own messages sent to this peer in the
		 * current view.
		 */
		int lastSent = 0;
	}

	/**
	 * View last reported to upper; membView is the newest view from memb, and the two differ until
	 * checkOutputs catches up.
	 */
	private IGView currentView;
	private IGView membView;
	/**
	 * Process set last passed to co_rfifo in a ReliableEvent.
	 */
	private Set reliableSet;
	/**
	 * Both maps use views as TreeMap keys, so IGView values must be mutually comparable;
	 * memProcSet holds the processes that membership associates with each view.
	 */
	private Map memProcSet = new TreeMap();
	/**
	 * For each view, the processes this node has sent its view message to, always starting with
	 * itself.
	 */
	private Map currentProcSet = new TreeMap();
	private boolean joinSenders = false;
	private boolean leaveSenders = false;
	private Map states = new TreeMap(); // <ProcessId, ProcessState>

	/**
	 * Checks outputs in fixed priority order and performs the first one that applies, returning
	 * true so that another check is queued; false means nothing is left to do.
	 */
	protected boolean checkOutputs() {
		if (joinSenders) {
			this.enqueueToMemb(new JoinSendersEvent(pid));
			joinSenders = false;
			return true;
		}

		if (leaveSenders) {
			this.enqueueToMemb(new LeaveSendersEvent(pid));
			leaveSenders = false;
			return true;
		}

		// A view change resets all per-view sending state before any data is sent in the new view.
		if (!currentView.equals(membView)) {
			enqueueToUpper(new ViewEvent(pid, null, membView));
			this.currentView = membView;
			Set s = (Set) memProcSet.get(membView);
			System.out.println("HHHH" + membView.members());
			if (s == null) {
				s = new TreeSet();
				memProcSet.put(membView, s);
			}
			s.addAll(membView.members());
			s = new TreeSet();
			s.add(pid);
			// Only this process counts as having received the view message; the peers get it in
			// the view-message step below.
			currentProcSet.put(currentView, s);
			lastSentToAny = 0;
			for (Iterator it = states.values().iterator(); it.hasNext();) {
				((ProcessState) it.next()).lastSent = 0;
			}
			ProcessState ps = (ProcessState) states.get(pid);
			if (ps == null) {
				throw new IllegalStateException();
			}
			ps.lastSent = 0;
			ps.lastDlvrd = 0;
			return true;
		}

		// The reliable set is the union of the processes membership reported for this view and the
		// view's own members.
		Set procSet = new TreeSet((Set) memProcSet.get(currentView));
		procSet.addAll(currentView.members());
		if (!procSet.equals(reliableSet)) {
			enqueueToCORFIFO(new ReliableEvent(pid, procSet));
			reliableSet = procSet;
			return true;
		}

		procSet = (Set) memProcSet.get(currentView);
		// The view message is sent only once co_rfifo already treats every process in memProcSet
		// for this view as reliable.
		if (reliableSet.containsAll(procSet)) {
			Set temp = (Set) currentProcSet.get(currentView);
			if (temp != null && temp.size() != 0) {
				procSet = new TreeSet(procSet);
				procSet.removeAll(temp);
				if (procSet.size() != 0) {
					ProcessState ps = (ProcessState) states.get(pid);
					if (ps == null) {
						throw new IllegalStateException();
					}
					enqueueToCORFIFO(new SendViewEvent(pid, procSet,
							currentView));
					ps.viewMsg = currentView;
					temp.addAll(procSet);
					return true;
				}
			}
		}

		// Picks the lowest next index any peer still needs, capped at lastSentToAny+1; for
		// example, with lastSentToAny=3, peer A at lastSent 3 and peer B at 1, i is min(4, 4,
		// 2)=2.
		int i = lastSentToAny + 1;
		procSet = (Set) currentProcSet.get(currentView);
		for (Iterator it = procSet.iterator(); it.hasNext();) {
			ProcessId id = (ProcessId) it.next();
			if (!id.equals(pid)) {
				ProcessState pstate = (ProcessState) states.get(id);
				if (pstate == null) {
					pstate = new ProcessState(id);
					states.put(id, pstate);
				}
				i = Math.min(pstate.lastSent + 1, i);
			}
		}
		// Collect the processes to which we need to send, and send the
		// message with index i.
		Set temp = new TreeSet();
		for (Iterator it = procSet.iterator(); it.hasNext();) {
			ProcessId id = (ProcessId) it.next();
			if (!id.equals(pid)) {
				ProcessState pstate = (ProcessState) states.get(id);
				// Gathers every peer waiting for exactly index i so that one SendDataEvent serves
				// them all; in the example only B is chosen.
				if (pstate.lastSent + 1 == i) {
					temp.add(id);
				}
			}
		}
		if (temp.size() != 0) {
			ProcessState pstate = (ProcessState) states.get(pid);
			List list = (List) pstate.msgs.get(currentView);
			// The message is sent only if this process has queued at least i messages in the
			// current view; otherwise the step falls through to delivery.
			if (list != null && list.size() >= i) {
				byte[] data = (byte[]) list.get(i - 1);
				enqueueToCORFIFO(new SendDataEvent(pid, temp, data));
				for (Iterator it2 = temp.iterator(); it2.hasNext();) {
					ProcessId id = (ProcessId) it2.next();
					pstate = (ProcessState) states.get(id);
					pstate.lastSent = i;
				}
				// lastSentToAny moves only when a new highest index goes out; catching up B to 2
				// leaves it at 3, while sending 4 to A would raise it to 4.
				if (i == lastSentToAny + 1) {
					lastSentToAny = i;
				}
				return true;
			}
		}

		procSet = (Set) memProcSet.get(currentView);
		// Delivers one message per call, taking the first process in set order that has an
		// undelivered message; the rest wait for the following checks.
		for (Iterator it2 = procSet.iterator(); it2.hasNext();) {
			ProcessId fromId = (ProcessId) it2.next();
			ProcessState pstate = (ProcessState) states.get(fromId);
			if (pstate == null) {
				pstate = new ProcessState(fromId);
				states.put(fromId, pstate);
			}
			// No view message from this peer yet means nothing to deliver (TreeMap refuses a null key).
			List list = pstate.viewMsg == null ? null : (List) pstate.msgs.get(pstate.viewMsg);
			if (list != null && list.size() > pstate.lastDlvrd) {
				byte[] data = (byte[]) list.get(pstate.lastDlvrd);
				enqueueToUpper(new DeliverDataEvent(pid, fromId, data));
				pstate.lastDlvrd++;
				return true;
			}
		}

		return false;
	}
}
