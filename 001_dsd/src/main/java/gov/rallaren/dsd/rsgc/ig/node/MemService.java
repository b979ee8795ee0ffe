/*
 * Tracks which joined processes are senders and tells each process, through its own registered
 * upper node, the sender set, a numbered view and the full process set. Joins, leaves and sender
 * changes arrive as events on one stage and run one at a time in handle. A sender change bumps the
 * view counter and sends start, view and update events to every process; plain joins and leaves
 * notify only once a sender exists.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.ig.node.events.JoinSendersEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.LeaveSendersEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.StartEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.UpdateProcSetEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

@SuppressWarnings("unchecked")
public class MemService extends EventHandler implements Node {
  private      Map    uppers;
  /**
   * ProcessId to Boolean.TRUE for a sender or Boolean.FALSE for a joined non-sender; checks
   * compare by identity, which holds because only these constants are stored.
   */
  private      Map    map;
  private      int    started;
  /**
   * Counts sender-set changes and numbers the views; e.g. from 0, a first promotion gives
   * ViewId(1) and a later demotion ViewId(2).
   */
  private      int    cid;

  public MemService() {
    uppers  = new HashMap();
    map     = new TreeMap();
    started = 0;
    cid     = 0;
  }

  /**
   * The stage is created and started only when the count goes from 0 to 1; later calls just count.
   */
  public synchronized void start() {
    if (started++ == 0) {
      new StageManager().createStage("membAsymSpec", this);
      getStage().start();
    }
  }

  /**
   * Stopping more often than starting throws; the stage stops only when the count returns to 0.
   */
  public synchronized void stop() {
    if (--started < 0) {
      throw new IllegalStateException();
    }
    if (started == 0) {
      getStage().stop();
    }
  }

  public synchronized void registerNode(Node node, Object processId) {
    uppers.put((ProcessId)processId, node);
  }

  public synchronized Node getNode(Object processId) {
    return (Node)uppers.get((ProcessId)processId);
  }

  /**
   * Only events from a registered upper node are queued, and they must be process events.
   */
  public void enqueue(GenericEvent event) {
    if (!uppers.containsValue(event.getOrigin())) {
      throw new IllegalArgumentException();
    }
    getStage().enqueue((GenericProcessEvent)event);
  }

  public void handle(Object object) {
    try {
      GenericProcessEvent event = (GenericProcessEvent)object;
      if (event instanceof JoinEvent) {
        join(event.getProcessId());
      }
      else
      if (event instanceof JoinSendersEvent) {
        joinSenders(event.getProcessId());
      }
      else
      if (event instanceof LeaveSendersEvent) {
        leaveSenders(event.getProcessId());
      }
      else
      if (event instanceof LeaveEvent) {
        leave(event.getProcessId());
      }
      else {
        throw new IllegalStateException();
      }
    }
    catch (RuntimeException ex) {
      // Printed and rethrown so the stage still sees the failure.
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * A duplicate join throws. With no sender yet nothing is sent; otherwise the newcomer gets start
   * and view events and every process gets the new process set, with cid unchanged.
   */
  protected void join(ProcessId pid) {
    if (map.put(pid, Boolean.FALSE) != null) {
      throw new IllegalArgumentException();
    }
    if (!map.containsValue(Boolean.TRUE)) {
      return;
    }
    sendStartEvent(pid);
    sendViewEvent(pid);
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendUpdateEvent((ProcessId)it.next());
    }
  }

  private void joinSenders(ProcessId pid) {
    // Only a joined non-sender can be promoted; absent processes and current senders throw.
    if (map.get(pid) != Boolean.FALSE) {
      throw new IllegalArgumentException();
    }
    map.put(pid, Boolean.TRUE);
    ++cid;
    // Separate passes send all start events before any view event and all views before any update,
    // so each process gets start, view, update in that order.
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendStartEvent((ProcessId)it.next());
    }
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendViewEvent((ProcessId)it.next());
    }
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendUpdateEvent((ProcessId)it.next());
    }
  }

  private void leaveSenders(ProcessId pid) {
    // Only a current sender can be demoted; the steps then mirror joinSenders.
    if (map.get(pid) != Boolean.TRUE) {
      throw new IllegalArgumentException();
    }
    map.put(pid, Boolean.FALSE);
    ++cid;
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendStartEvent((ProcessId)it.next());
    }
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendViewEvent((ProcessId)it.next());
    }
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      sendUpdateEvent((ProcessId)it.next());
    }
  }

  private void leave(ProcessId pid) {
    // Only a joined non-sender may leave; the others hear of the new process set only while a
    // sender exists.
    if (map.remove(pid) != Boolean.FALSE) {
      throw new IllegalArgumentException();
    }
    if (!map.containsValue(Boolean.TRUE)) {
      return;
    }
    for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
      System.out.println("IN MEM LEAVE");
      sendUpdateEvent((ProcessId)it.next());
    }
  }

  private void enqueueToUpper(GenericProcessEvent event) {
    Node upper = (Node)uppers.get(event.getProcessId());
    event.setOrigin(this);
    upper.enqueue(event);
  }

  private void sendStartEvent(ProcessId pid) {
    // Each send rebuilds the sender set from the map in key order, so each event reflects the map
    // when it is sent.
    Set  senders = new TreeSet();
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      if (e.getValue() == Boolean.TRUE) {
        senders.add(e.getKey());
      }
    }
    StartEvent event = new StartEvent(pid,
                                      cid,
                                      senders);
    enqueueToUpper(event);
  }

  private void sendViewEvent(ProcessId pid) {
    Set  senders = new TreeSet();
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      if (e.getValue() == Boolean.TRUE) {
        senders.add(e.getKey());
      }
    }
    ViewEvent event = new ViewEvent(pid,
                                    new IGView(senders,
                                               new ViewId(cid)));
    enqueueToUpper(event);
  }

  private void sendUpdateEvent(ProcessId pid) {
    Set  senders = new TreeSet();
    for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      if (e.getValue() == Boolean.TRUE) {
        senders.add(e.getKey());
      }
    }
    // map.keySet() is a view backed by the map, not a snapshot.
    UpdateProcSetEvent event =  new UpdateProcSetEvent(pid,
                                                       new IGView(senders,
                                                                  new ViewId(cid)),
                                                       map.keySet());
    enqueueToUpper(event);
  }
}
