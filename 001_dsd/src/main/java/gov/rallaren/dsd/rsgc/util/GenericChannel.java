/*
 * Connects an application to the node registered below it under the key "lower". The application
 * calls startUp, shutDown, join, leave and send, and each wraps its request in a process event
 * that names this channel as its origin and passes it to that lower node. Events coming back up
 * are queued through enqueue, reach handle, and must come from the lower node. handleFromLower
 * turns them into ChannelHandler callbacks and keeps currentView up to date. The lower node must
 * be registered before start, startUp or any send, because each of them calls it.
 */
package gov.rallaren.dsd.rsgc.util;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.events.BlockEvent;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.ExceptionEvent;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.events.ShutDownEvent;
import gov.rallaren.dsd.rsgc.events.StartUpEvent;
import gov.rallaren.dsd.rsgc.events.UnblockEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericChannel extends EventHandler implements Channel, Node {
  private static final Log log = LogFactory.getLog(GenericChannel.class);
  // Default handler that only logs events until a real one is registered
  private ChannelHandler ch = new ChannelHandler() {
    public void onStartUp(Channel channel) {
      if (log.isInfoEnabled()) log.info("No ChannelHandler registered, Unhandled Init event");
    }

    public void onBlockSend(Channel channel) {
      if (log.isInfoEnabled()) log.info("No ChannelHandler registered, Unhandled Block event");
    }

    public void onUnblockSend(Channel channel) {
      if (log.isInfoEnabled()) log.info("No ChannelHandler registered, Unhandled Unblock event");
    }

    public void onFirstView(Channel channel, View firstView) {
      if (log.isInfoEnabled())
        log.info("No ChannelHandler registered, Unhandled first currentView: " + firstView);
    }

    public void onView(Channel channel, View currentView, View newView) {
      if (log.isInfoEnabled())
        log.info("No ChannelHandler registered, Unhandled currentView: " + currentView);
    }

    public void onLastView(Channel channel, View lastView) {
      if (log.isInfoEnabled())
        log.info("No ChannelHandler registered, Unhandled last currentView: " + lastView);
    }

    public void onData(Channel channel, View currentView, ProcessId senderId, byte[] data) {
      if (log.isInfoEnabled())
        log.info("No ChannelHandler registered, Unhandled data: " + data.toString());
    }

    public void onException(Channel channel, Exception exception) {
      if (log.isErrorEnabled())
        log.error("No ChannelHandler registered, Unhandled RSGCException: ", exception);
    }

    public void onShutDown(Channel channel, Exception exception) {
      if (log.isInfoEnabled())
        log.info("No ChannelHandler registered, Unhandled Shutdown event");
    }
  };
  /**
   * The only neighbour; handle accepts events only when their origin is this same object.
   */
  private Node lower;
  private ProcessId pid;
  private ProcessGroupId pgid;
  private Object attachment;
  /**
   * Kept so that currentView can go back to it after a shutdown.
   */
  private View initialView;
  /**
   * Replaced on each ViewEvent and passed to onView and onData.
   */
  private View currentView;
  /**
   * Makes start and stop do nothing when called twice in a row.
   */
  private boolean isStarted = false;

  public GenericChannel(ProcessId pid, ProcessGroupId pgid, View initialView) {
    StageManager sm = new StageManager(StageManager.DIRECT);
    // Registers this channel as the handler of a stage named "Channel"; the StageManager itself is
    // not kept.
    sm.createStage("Channel", this);
    this.pid = pid;
    this.pgid = pgid;
    this.initialView = initialView;
    this.currentView = initialView;
  }

  public void attach(Object o) {
    attachment = o;
  }

  public Object attachment() {
    return attachment;
  }

  public void setChannelHandler(ChannelHandler channelHandler) {
    if (channelHandler == null)
      throw new IllegalArgumentException("The ChannelHandler you pass cannot be null");

    ch = channelHandler;
  }

  public ChannelHandler getChannelHandler() {
    return ch;
  }

  public void registerNode(Node node, Object parameters) {
    // Only the key "lower" is accepted; a null key throws NullPointerException from equals.
    if (parameters.equals("lower")) {
      lower = node;
    } else
      throw new IllegalArgumentException("Wrong key: " + parameters);
  }

  public Node getNode(Object key) {
    if (key.equals("lower")) {
      return lower;
    } else
      throw new IllegalArgumentException("Wrong key: " + key);

  }

  public ProcessId getProcessId() {
    return pid;
  }

  public ProcessGroupId getProcessGroupId() {
    return pgid;
  }

  public void start() {
    // Starts this channel's stage, then the lower node; stop does the same in reverse order.
    if (isStarted) return;
    getStage().start();
    lower.start();
    isStarted = true;
  }

  public void stop() {
    if (!isStarted) return;
    lower.stop();
    getStage().stop();
    isStarted = false;
  }

  public synchronized void startUp() {
    // Only startUp starts the stack; the other requests assume it is already running.
    this.start();
    enqueueToLower(new StartUpEvent(pid, pgid));
  }

  public synchronized void shutDown() {
    enqueueToLower(new ShutDownEvent(pid, pgid));
  }

  public synchronized void join() {
    enqueueToLower(new JoinEvent(pid, pgid));
  }

  public synchronized void leave() {
    enqueueToLower(new LeaveEvent(pid, pgid));
  }

  public synchronized void send(byte[] message) {
    // The local process id is used both as the event's process and as its sender.
    enqueueToLower(new DataEvent(pid, pgid, pid, message));
  }

  public void enqueue(GenericEvent event) {
    // Events are queued on this channel's stage, which hands them to handle.
    getStage().enqueue(event);
  }

  protected void enqueueToLower(GenericProcessEvent event) {
    // The receiver checks this origin, as handle here does against lower.
    event.setOrigin(this);
    lower.enqueue(event);
  }

  public void handle(Object object) {
    GenericProcessEvent event;

    if (object instanceof GenericProcessEvent)
      event = (GenericProcessEvent) object;
    else
      throw new RuntimeException("GenericChannel only supports GenericProcessEvent");

    // Compared by identity: an equal but different node object is rejected.
    if (event.getOrigin() == lower)
      handleFromLower(event);
    else
      throw new RuntimeException("This event is not coming from a directly registerd node: " + event);
  }

  public void handleFromLower(GenericProcessEvent event) {
    if (log.isDebugEnabled()) log.debug("handleFromLower: " + event);

    if (event instanceof StartUpEvent) {
      ch.onStartUp(this);
    } else if (event instanceof BlockEvent) {
      ch.onBlockSend(this);
      // The same event goes back down once the handler returns, now with this channel as its
      // origin.
      enqueueToLower(event);
    } else if (event instanceof ViewEvent) {
      View newView = ((ViewEvent) event).getView();
      // The handler sees both views before the switch: with v1 current and v2 arriving, it gets
      // onView(v1, v2), and currentView then becomes v2.
      ch.onView(this, currentView, newView);
      currentView = newView;
    } else if (event instanceof UnblockEvent) {
      ch.onUnblockSend(this);
      enqueueToLower(event);
    } else if (event instanceof DataEvent) {
      ch.onData(this, currentView, ((DataEvent) event).getSenderId(), ((DataEvent) event).getData());
    } else if (event instanceof ShutDownEvent) {
      // Stops the lower node and the stage before telling the handler, then resets the view so the
      // next startUp begins from initialView.
      stop();
      ch.onShutDown(this, ((ShutDownEvent) event).getException());
      currentView = initialView;
    } else if (event instanceof ExceptionEvent) {
      ch.onException(this, ((ExceptionEvent) event).getException());
    } else {
      // Unknown event types are only logged, never passed to the handler.
      if (log.isErrorEnabled())
        log.error("handleFromLower: This event is not allowed: " + event);
    }
  }

  public String toString() {
    return "channel";
  }
}
