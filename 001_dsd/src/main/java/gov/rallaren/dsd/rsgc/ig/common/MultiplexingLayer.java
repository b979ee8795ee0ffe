/*
 * Sits between process-level nodes above and a network node below, and shares one connection per
 * socket address among all processes associated with it. Events from above become connect,
 * disconnect or message events for the network. Events from below drive a hello handshake and come
 * back up as start-up, shutdown or process events. Each connection goes from IDLE to CONNECTING on
 * its first start-up, to READY when the node hello arrives, and back to IDLE on disconnect or I/O
 * failure, when its queued processes are shut down.
 */
package gov.rallaren.dsd.rsgc.ig.common;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.ShutDownEvent;
import gov.rallaren.dsd.rsgc.events.StartUpEvent;
import gov.rallaren.dsd.rsgc.ig.cnp.CNP;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPProtocol;
import gov.rallaren.dsd.rsgc.ig.cnp.ClientHelloEvent;
import gov.rallaren.dsd.rsgc.ig.cnp.NodeHelloEvent;
import gov.rallaren.dsd.rsgc.network.events.AcceptEvent;
import gov.rallaren.dsd.rsgc.network.events.ConnectEvent;
import gov.rallaren.dsd.rsgc.network.events.DisconnectEvent;
import gov.rallaren.dsd.rsgc.network.events.GenericNetworkEvent;
import gov.rallaren.dsd.rsgc.network.events.IOExceptionEvent;
import gov.rallaren.dsd.rsgc.network.events.ListenEvent;
import gov.rallaren.dsd.rsgc.network.events.MessageEvent;
import gov.rallaren.dsd.rsgc.network.events.RegisterEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiplexingLayer extends EventHandler implements Node {
  /**
   * The class object is loaded by name and cached in multiplexingLayerClass; that field has no
   * initializer, so the value stored here survives static initialization.
   */
  private static final Log log = LogFactory.getLog(MultiplexingLayer.multiplexingLayerClass == null ? (multiplexingLayerClass = loadClass("gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer")) : MultiplexingLayer.multiplexingLayerClass);

  /**
   * Per-process upper nodes keyed by ProcessId, used for routing up only while no single upper
   * node is set.
   */
  private Map uppers       = new HashMap();
  private Node upper;
  private Node lower;

  /**
   * Start count: the stage and lower node start only when it rises from 0 and stop only when it
   * falls from 1.
   */
  private int  started;

  private Map  connections = new HashMap();   // SocketAddress -> Connection
  private Map  associations = new HashMap();  // ProcessId -> SocketAddress

  public MultiplexingLayer() {
    new StageManager().createStage("multiplexing",
                                   this);
  }

  public void start() {
    if (started == 0) {
      getStage().start();
      lower.start();
    }
    ++started;
  }

  public void stop() {
    if (started == 1) {
      lower.stop();
      getStage().stop();
    }
    --started;
  }

  /**
   * Key "upper" sets the single upper node, a ProcessId key adds a per-process node and "lower"
   * sets the network node; equals is called on the key, so a null key throws NullPointerException.
   */
  public void registerNode(Node node,
                           Object key) {
    if (key.equals("upper")) {
      upper = node;
    }
    else if (key instanceof ProcessId) {
      uppers.put(key,
                 node);
    }
    else if (key.equals("lower")) {
      lower = node;
    }
    else {
      throw new IllegalArgumentException("Wrong key: "+key);
    }
  }

  public Node getNode(Object key) {
    if (key.equals("upper")) {
      return upper;
    }
    else if (key instanceof ProcessId) {
      return (Node)uppers.get(key);
    }
    else if (key.equals("lower")) {
      return lower;
    }
    else {
      throw new IllegalArgumentException("Wrong key: "+key);
    }
  }

  /**
   * Creates an IDLE connection for the address only if none exists, so a second process on the
   * same address shares it; calling again for the same process replaces its address.
   */
  public void associate(ProcessId pid,
                        SocketAddress address) {
    associations.put(pid,
                     address);
    if (!connections.containsKey(address)) {
      connections.put(address,
                      new Connection());
    }
  }

  public void listen(SocketAddress address) {
    if (!connections.containsKey(address)) {
      connections.put(address,
                      new Connection());
    }
    enqueueToLower(new ListenEvent(address));
  }

  public void enqueue(GenericEvent event) {
    getStage().enqueue(event);
  }

  /**
   * A set single upper node receives every event; otherwise the node registered for the event's
   * process id does.
   */
  protected void enqueueToUpper(GenericProcessEvent event) {
    event.setOrigin(this);
    if (upper != null) {
      upper.enqueue(event);
    }
    else {
      ((Node)uppers.get(event.getProcessId())).enqueue(event);
    }
  }

  protected void enqueueToLower(GenericNetworkEvent event) {
    event.setOrigin(this);
    lower.enqueue(event);
  }

  /**
   * Direction comes from the origin object by identity: events from the upper node or any
   * per-process node go down, events from the lower node go up, and any other origin is rejected.
   */
  public void handle(Object object) {
    if (!(object instanceof GenericEvent)) {
      throw new RuntimeException("MultiplexingLayer only supports GenericEvent");
    }

    GenericEvent event = (GenericEvent)object;

    if (event.getOrigin() == upper || uppers.containsValue(event.getOrigin())) {
      if (!(event instanceof GenericProcessEvent)) {
        throw new RuntimeException("MultiplexingLayer only supports GenericProcessEvent going DOWN");
      }
      handleFromUpper((GenericProcessEvent)event);
    }
    else
    if (event.getOrigin() == lower) {
      if (!(event instanceof GenericNetworkEvent)) {
        throw new RuntimeException("MultiplexingLayer only supports GenericNetworkEvent going UP");
      }
      handleFromLower((GenericNetworkEvent)event);
    }
    else {
      throw new RuntimeException("This event is not coming from a directly registered origin: "+event);
    }
  }

  public void handleFromUpper(GenericProcessEvent event) {
    if (log.isDebugEnabled()) {
      log.debug("V: "+event);
    }

    // Both lookups rely on associate having run for this process.
    SocketAddress address = (SocketAddress)associations.get(event.getProcessId());
    Connection connection = (Connection)connections.get(address);

    // Every start-up is queued on the connection; the first on an IDLE connection opens it, later
    // ones wait while CONNECTING, and on a READY connection the start-up is echoed straight back
    // up.
    if (event instanceof StartUpEvent) {
      connection.list.add(event.getProcessId());
      switch (connection.state) {
        case Connection.IDLE:
             enqueueToLower(new ConnectEvent(address));
             connection.state = Connection.CONNECTING;
             return;
        case Connection.CONNECTING: return;
        case Connection.READY: enqueueToUpper(event);
      }
    }
    else
    if (event instanceof ShutDownEvent) {
      // When the last process on a connection shuts down it stays in the list, so the
      // DisconnectEvent handler below delivers its shutdown; with two or more, it is removed and
      // its shutdown echoed at once.
      if (connection == null) {
        // no connection known for this process
        enqueueToUpper(event);
      }
      else
      if (connection.list.size() == 1) {
        // IDLE marks the disconnect as asked for, so it reaches the process without an exception.
        connection.state = Connection.IDLE;
        enqueueToLower(new DisconnectEvent(address));
      }
      else {
        connection.list.remove(event.getProcessId());
        enqueueToUpper(event);
      }
    }
    else {
      // Any other process event is wrapped with the process's address and sent over the shared
      // connection.
      enqueueToLower(new MessageEvent(address, event));
    }
  }

  /**
   * Handles events coming from the network layer, including the
   * hello handshake of the connection protocol.
   */
  public void handleFromLower(GenericNetworkEvent event) {
    if (log.isDebugEnabled()) {
      log.debug("A: "+event);
    }

    SocketAddress address = event.getAddress();
    Connection    connection = (Connection)connections.get(event.getAddress());

    // An outgoing connection is up: the CNPProtocol is registered for the address first, then the
    // client hello listing CNP.SUPPORTED_VERSIONS is queued.
    if (event instanceof ConnectEvent) {
      enqueueToLower(new RegisterEvent(address, new CNPProtocol()));
      enqueueToLower(new MessageEvent(address, new ClientHelloEvent(CNP.SUPPORTED_VERSIONS)));
    }
    else
    if (event instanceof AcceptEvent) {
      // An accepted connection gets a fresh record, replacing any for that address, and waits for
      // the peer's client hello handled below.
      connections.put(address,
                      new Connection());
      enqueueToLower(new RegisterEvent(address, new CNPProtocol()));
    }
    else
    if (event instanceof MessageEvent) {
      Object message = ((MessageEvent)event).getMessage();
      if (message instanceof ClientHelloEvent) {
        enqueueToLower(new MessageEvent(address, new NodeHelloEvent((short) 3)));
      }
      else
      if (message instanceof NodeHelloEvent) {
        // The node hello completes the handshake: the connection turns READY and each process
        // queued while connecting gets its StartUpEvent.
        connection.state = Connection.READY;
        for (Iterator it = connection.list.iterator(); it.hasNext(); ) {
          ProcessId pid = (ProcessId)it.next();
          enqueueToUpper(new StartUpEvent(pid,
                                          null));
        }
      }
      else
      if (message instanceof GenericProcessEvent) {
        // A process event from the peer puts its process on this connection and points its
        // association at this address, so events sent down for it use the same connection; only
        // the first event from a process adds it to the list.
        GenericProcessEvent gpe = (GenericProcessEvent)message;
        if (!connection.list.contains(gpe.getProcessId())) {
          // remote process not yet known on this connection
          connection.list.add(gpe.getProcessId());
        }
        associations.put(gpe.getProcessId(),
                         address);
        enqueueToUpper(gpe);
      }
      else
      if (log.isErrorEnabled()) {
        log.error("SHOULD not be here");
      }
    }
    else
    if (event instanceof DisconnectEvent) {
      // On disconnect or I/O failure every process on the connection is shut down and the list is
      // emptied, so a later start-up connects again. A node that closes a ready connection
      // nobody asked to close has failed: the processes get that as the shutdown's exception.
      IOException lost = connection.state == Connection.READY
        ? new IOException("Connection closed by the node: "+address) : null;
      connection.state = Connection.IDLE;
      for (Iterator it = connection.list.iterator(); it.hasNext(); ) {
        ProcessId pid = (ProcessId)it.next();
        enqueueToUpper(new ShutDownEvent(pid,
                                         null,
                                         lost));
      }
      connection.list.clear();
    }
    else
    if (event instanceof IOExceptionEvent) {
      // Same cleanup as a disconnect, but each shutdown carries the reported I/O exception
      // whatever the state was.
      connection.state = Connection.IDLE;
      for (Iterator it = connection.list.iterator(); it.hasNext(); ) {
        ProcessId pid = (ProcessId)it.next();
        enqueueToUpper(new ShutDownEvent(pid,
                                         null,
                                         ((IOExceptionEvent)event).getIOException()));
      }
      connection.list.clear();
    }
  }

  static Class multiplexingLayerClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Per-address record: state is one of the three constants and list holds the process ids sharing
   * the address, in insertion order.
   */
  private class Connection {
    public static final int IDLE=0;
    public static final int CONNECTING=1;
    public static final int READY=2;

    public int  state   = IDLE;
    public List list  = new LinkedList();
  }
}
