/*
 * Keeps a member set per process group and answers join, leave, data and shutdown requests from
 * above with view, unblock and data events sent back up. main places it above a multiplexing layer
 * over a network layer and listens on localhost:12345, so remote clients reach it through the
 * connection handshake. Requests run on its own stage, and any failure while handling one is
 * logged and dropped.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.events.BlockEvent;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.events.ShutDownEvent;
import gov.rallaren.dsd.rsgc.events.UnblockEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.rsgc.exceptions.JoinException;
import gov.rallaren.dsd.rsgc.exceptions.LeaveException;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class FakeIGNode extends EventHandler implements Node {
  private static final Log log = LogFactory.getLog(FakeIGNode.fakeIGNodeClass == null?(fakeIGNodeClass=loadClass("gov.rallaren.dsd.rsgc.ig.node.FakeIGNode")):FakeIGNode.fakeIGNodeClass);

  private static final String PROG_STRING = "IG Fake Node";
  private static final int SUPPORTED_VERSION = 3;

  // ProcessGroupId -> set of member ProcessIds
  private Map views     = new HashMap();

  private Node upper;

  /**
   * Starts a fake node listening on localhost:12345.
   */
  public static void main(String[] args) {
    try {
      FakeIGNode node = new FakeIGNode();
      MultiplexingLayer multiplexing = new MultiplexingLayer();
      NetworkLayer network = new NetworkLayer();
      NetAgent agent = new NetAgent();

      // Links are registered both ways because each layer's handle accepts only events whose
      // origin is a node registered with it.
      node.registerNode(multiplexing,
                        "upper");
      multiplexing.registerNode(node,
                                "upper");
      multiplexing.registerNode(network,
                                "lower");
      network.registerNode(multiplexing,
                           "upper");
      network.setAgent(agent);

      System.out.println(PROG_STRING+" version "+SUPPORTED_VERSION);
      // Starting the multiplexing layer also starts the network layer; listening is requested only
      // after both stages run.
      multiplexing.start();
      node.start();
      multiplexing.listen(new InetSocketAddress("localhost", 12345));
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error("MAIN: ", ex);
      }
    }
  }

  public FakeIGNode() {
    new StageManager().createStage("IGNode", this);
  }

  public void registerNode(Node node,
                           Object key) {
    if (key.equals("upper")) {
      upper = node;
    }
    else {
      throw new IllegalArgumentException("Wrong key: "+key);
    }
  }

  public Node getNode(Object key) {
    if (key.equals("upper")) {
      return upper;
    }
    else {
      throw new IllegalArgumentException("Wrong key: "+key);
    }
  }

  public void start() {
    getStage().start();
  }

  public void stop() {
    getStage().stop();
  }

  public void enqueue(GenericEvent event) {
    getStage().enqueue(event);
  }

  protected void enqueueToUpper(GenericProcessEvent event) {
    event.setOrigin(this);
    upper.enqueue(event);
  }

  /**
   * Events from any node other than the registered upper one throw here, outside the try block
   * below, instead of being logged.
   */
  public void handle(Object object) {
    if (!(object instanceof GenericProcessEvent)) {
      throw new RuntimeException("FakeIGNode only supports GenericProcessEvent");
    }

    GenericProcessEvent event = (GenericProcessEvent)object;

    if (event.getOrigin() == upper) {
      handleFromUpper(event);
    }
    else {
      throw new RuntimeException("This event is not coming from a directly registered node: "+event);
    }
  }

  protected void handleFromUpper(GenericProcessEvent event) {
    try {
      if (log.isDebugEnabled()) {
        log.debug("handleFromUpper: "+event);
      }

      ProcessId pid = event.getProcessId();
      // Null while the group has no members; only the join branch creates the set.
      Set   view = (Set)views.get(event.getProcessGroupId());

      if (event instanceof JoinEvent) {
        if (view == null) {
          view = new TreeSet();
          views.put(event.getProcessGroupId(),
                    view);
        }
        // The JoinException is caught at the end of this method, so a duplicate join sends no
        // events.
        if (view.contains(event.getProcessId())) {
          throw new JoinException("Process already joined");
        }
        view.add(event.getProcessId());

        // Each member, the new one included, gets its own IGView copy of the updated set, and the
        // new process also gets an UnblockEvent right after its view; e.g. with {A} and B joining,
        // A and B both get view {A,B}, then B is unblocked.
        for (Iterator it = view.iterator(); it.hasNext();) {
          ProcessId member = (ProcessId)it.next();
          enqueueToUpper(new ViewEvent(member,
                                       event.getProcessGroupId(),
                                       new IGView(view,
                                                  ViewId.DEFAULT_VIEW_ID)));
          if (member.equals(pid)) { // the new process
            enqueueToUpper(new UnblockEvent(member, event.getProcessGroupId()));
          }
        }
      }
      else
      if (event instanceof DataEvent) {
        ProcessId senderId = ((DataEvent)event).getSenderId();
        byte[] data     = ((DataEvent)event).getData();
        if (log.isDebugEnabled()) {
          log.debug("Received message: evennt = "+event+" view = "+view);
        }
        // Data goes to every member, sender included, each copy addressed to that member but
        // keeping the original sender id.
        for (Iterator it = view.iterator(); it.hasNext();) {
          ProcessId member = (ProcessId)it.next();
          enqueueToUpper(new DataEvent(member,
                                       event.getProcessGroupId(),
          senderId,
          data));
        }
      }
      else
      if (event instanceof LeaveEvent) {
        if (!view.contains(pid)) {
          throw new LeaveException("Process not joined");
        }
        view.remove(pid);
        // An emptied group is dropped so a later join starts a new set; remaining members get the
        // new view and the leaver gets an empty default view.
        if (view.isEmpty()) {
          views.remove(event.getProcessGroupId());
        }
        for (Iterator it = view.iterator(); it.hasNext();) {
          ProcessId member = (ProcessId)it.next();
          enqueueToUpper(new ViewEvent(member,
                                       event.getProcessGroupId(),
                                       new IGView(view,
                                                  ViewId.DEFAULT_VIEW_ID)));
        }

        enqueueToUpper(new ViewEvent(pid,
                                     event.getProcessGroupId(),
                                     new IGView()));
      }
      else
      if (event instanceof ShutDownEvent) {
        if (log.isInfoEnabled()) { log.info(event); }
        // not a controled leave
        for (Iterator git = views.entrySet().iterator(); git.hasNext();) {
          Map.Entry entry = (Map.Entry)git.next();
          if (event.getProcessGroupId() != null && !entry.getKey().equals(event.getProcessGroupId())) {
            continue;
          }
          Set groupView = (Set)entry.getValue();
          if (!groupView.remove(pid)) {
            continue;
          }
          if (groupView.isEmpty()) {
            git.remove();
          }
          for (Iterator it = groupView.iterator(); it.hasNext();) {
            ProcessId member = (ProcessId)it.next();
            enqueueToUpper(new ViewEvent(member,
                                         (ProcessGroupId)entry.getKey(),
                                         new IGView(groupView,
                                                    ViewId.DEFAULT_VIEW_ID)));
          }
        }
      }
      else
      if (event instanceof BlockEvent || event instanceof UnblockEvent) {
        // noop
      }
      else {
        // Any other event type ends here and is logged by the catch below like any other handling
        // failure.
        throw new Exception("Unsupported event: "+event);
      }
    }
    catch (Exception ex) {
      if (log.isErrorEnabled()) {
        log.error("handleFromLower: ", ex);
      }
    }
  }

  static Class fakeIGNodeClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
