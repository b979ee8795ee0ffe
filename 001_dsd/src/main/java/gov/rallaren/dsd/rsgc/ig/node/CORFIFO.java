package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.DeliverDataEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.DeliverViewEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.ReliableEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.SendDataEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.SendViewEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The connection-oriented reliable FIFO service below the within-view layers: each registered
 * process tells it its reliable set and hands it views and data for a set of processes; every
 * process of that set that is in the sender's reliable set gets them, in the order they were
 * sent, as a DeliverViewEvent or DeliverDataEvent. One stage serves all processes, so the order
 * between any two processes is FIFO.
 */
@SuppressWarnings("unchecked")
public class CORFIFO extends EventHandler implements Node {
  private      Map    uppers;
  /**
   * The last reliable set each process gave; a process that gave none reaches nobody.
   */
  private      Map    reliable;
  /**
   * Counts start calls not yet matched by stop; the stage runs while the count is above zero.
   */
  private      int    started;

  public CORFIFO() {
    uppers   = new HashMap();
    reliable = new HashMap();
    started  = 0;
  }

  public synchronized void start() {
    // Only the first start creates and starts the stage; later calls only count.
    if (started++ == 0) {
      new StageManager().createStage("coRFIFO", this);
      getStage().start();
    }
  }

  public synchronized void stop() {
    // A stop with no matching start throws and leaves the count at -1.
    if (--started < 0) {
      throw new IllegalStateException();
    }
    if (started == 0) {
      // The stage stops only when the last start has been matched.
      getStage().stop();
    }
  }

  public synchronized void registerNode(Node node, Object processId) {
    uppers.put((ProcessId)processId, node);
  }

  public synchronized Node getNode(Object processId) {
    return (Node)uppers.get((ProcessId)processId);
  }

  public void enqueue(GenericEvent event) {
    // Only events whose origin is a registered upper node are accepted.
    if (!uppers.containsValue(event.getOrigin())) {
      throw new IllegalArgumentException();
    }
    // All processing runs on this one stage, which keeps the order between any two processes FIFO.
    getStage().enqueue((GenericProcessEvent)event);
  }

  public void handle(Object object) {
    GenericProcessEvent event = (GenericProcessEvent)object;
    ProcessId from = event.getProcessId();
    if (event instanceof ReliableEvent) {
      // A new reliable set replaces the sender's previous one and applies only to later sends.
      reliable.put(from, ((ReliableEvent)event).getReliableSet());
    }
    else
    if (event instanceof SendViewEvent) {
      SendViewEvent e = (SendViewEvent)event;
      for (Iterator it = e.getProcSet().iterator(); it.hasNext(); ) {
        ProcessId to = (ProcessId)it.next();
        if (reaches(from, to)) {
          enqueueToUpper(new DeliverViewEvent(to, from, e.getView()));
        }
      }
    }
    else
    if (event instanceof SendDataEvent) {
      SendDataEvent e = (SendDataEvent)event;
      for (Iterator it = e.getProcSet().iterator(); it.hasNext(); ) {
        ProcessId to = (ProcessId)it.next();
        if (reaches(from, to)) {
          enqueueToUpper(new DeliverDataEvent(to, from, e.getData()));
        }
      }
    }
    else {
      // Any other event type is rejected.
      throw new IllegalStateException();
    }
  }

  private boolean reaches(ProcessId from, ProcessId to) {
    Set set = (Set)reliable.get(from);
    // A target is reached only if the sender's reliable set holds it and it is registered; other
    // targets are skipped without error.
    return set != null && set.contains(to) && getNode(to) != null;
  }

  private void enqueueToUpper(GenericProcessEvent event) {
    Node upper = getNode(event.getProcessId());
    event.setOrigin(this);
    upper.enqueue(event);
  }
}
