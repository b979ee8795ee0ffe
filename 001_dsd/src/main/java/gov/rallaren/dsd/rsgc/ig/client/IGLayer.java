/*
 * Enforces the lifecycle of one group member between a channel above and the multiplexer below,
 * tracking a state from IDLE through INITIALIZING, INITIAL, JOINING, ACTIVE and LEAVING to
 * SHUTDOWNING, plus a blocked flag and the latest view. Events enter through enqueue onto this
 * layer's own stage; handle then routes them to handleFromUpper or handleFromLower by comparing
 * their origin with the registered nodes. Requests from above are checked against the state and
 * either passed down or answered with an ExceptionEvent; events from below update state and go up
 * unless a check throws. A typical run: StartUp down, StartUp up, Join down, View up, Unblock up,
 * then data may flow.
 */
package gov.rallaren.dsd.rsgc.ig.client;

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
import gov.rallaren.dsd.rsgc.exceptions.JoinException;
import gov.rallaren.dsd.rsgc.exceptions.LeaveException;
import gov.rallaren.dsd.rsgc.exceptions.RSGCException;
import gov.rallaren.dsd.rsgc.exceptions.SendException;
import gov.rallaren.dsd.rsgc.exceptions.StartUpException;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IGLayer
  extends EventHandler
  implements Node
{
  private static final Log log = LogFactory.getLog(IGLayer.igLayerClass == null ? (igLayerClass = classForName("gov.rallaren.dsd.rsgc.ig.client.IGLayer")) : IGLayer.igLayerClass);

  private static final int IDLE = 0;
  private static final int INITIALIZING = 1;
  private static final int INITIAL = 2;
  private static final int JOINING = 3;
  private static final int ACTIVE = 4;
  private static final int LEAVING = 5;
  private static final int SHUTDOWNING = 6;

  private Node upper;
  private Node lower;

  private int state;
  /**
   * Starts true, so data from above is refused until an UnblockEvent arrives from below; Join and
   * Leave set it again.
   */
  private boolean isBlocked;
  private View currentView;

  public IGLayer()
  {
    state = IDLE;
    isBlocked = true;
    currentView = IGView.DEFAULT_IG_VIEW;
    // Binds this handler to a stage named IG; enqueue, start and stop all reach that stage through
    // getStage.
    new StageManager().createStage("IG", this);
  }

  public void start()
  {
    // Starts this layer's stage before the lower node; stop reverses the order and stops the lower
    // node first.
    getStage().start();
    lower.start();
  }

  public void stop()
  {
    lower.stop();
    getStage().stop();
  }

  public void registerNode(Node node, Object key)
  {
    // Only the keys upper and lower are accepted; any other key throws IllegalArgumentException,
    // and a null key fails on equals.
    if (key.equals("upper"))
    {
      upper = node;
    }
    else if (key.equals("lower"))
    {
      lower = node;
    }
    else throw new IllegalArgumentException("Wrong key: " + key);
  }

  public Node getNode(Object key)
  {
    if (key.equals("upper"))
    {
      return upper;
    }
    else if (key.equals("lower"))
    {
      return lower;
    }
    else throw new IllegalArgumentException("Wrong key: " + key);
  }

  public void enqueue(GenericEvent event)
  {
    getStage().enqueue(event);
  }

  protected void enqueueToUpper(GenericProcessEvent event)
  {
    // Stamping the origin is what lets the receiving node's handle tell which side an event came
    // from.
    event.setOrigin(this);
    upper.enqueue(event);
  }

  protected void enqueueToLower(GenericProcessEvent event)
  {
    event.setOrigin(this);
    lower.enqueue(event);
  }

  public void handle(Object object)
  {
    if (!(object instanceof GenericProcessEvent)) throw new RuntimeException("IGLayer only supports GenericProcessEvent");
    GenericProcessEvent event = (GenericProcessEvent)object;
    // Origins are compared by identity, so an event must come from the exact node registered as
    // upper or lower; anything else throws.
    if (event.getOrigin() == upper)
      handleFromUpper(event);
    else if (event.getOrigin() == lower)
      handleFromLower(event);
    else throw new RuntimeException("This event is not coming from a directly registered node: " + event);
  }

  public void handleFromUpper(GenericProcessEvent event)
  {
    try
    {
      if (log.isDebugEnabled()) log.debug("handleFromUpper: " + event);
      // Each branch checks that the request fits the current state and advances it; event types
      // without a branch pass down unchanged.
      if (event instanceof StartUpEvent)
      {
        if (state != IDLE) throw new StartUpException("Not in IDLE state");
        state = INITIALIZING;
      }
      else if (event instanceof JoinEvent)
      {
        if (state != INITIAL) throw new JoinException("Not in INITIAL state");
        state = JOINING;
        // Blocking during the join keeps data sends refused until the lower side sends an
        // UnblockEvent.
        isBlocked = true;
      }
      else if (event instanceof BlockEvent)
      {
        isBlocked = true;
      }
      else if (event instanceof DataEvent)
      {
        // Data changes no state; it is passed down only while ACTIVE and unblocked.
        if (state != ACTIVE)
          throw new SendException("Not in ACTIVE state: state = " + state + " event = " + event);
        else if (isBlocked)
          throw new SendException("Cannot send while blocked");
      }
      else if (event instanceof LeaveEvent)
      {
        if (state != ACTIVE) throw new LeaveException("Not in ACTIVE state");
        state = LEAVING;
        isBlocked = true;
      }
      else if (event instanceof ShutDownEvent)
      {
        // A repeated shutdown is dropped here and not passed down again.
        if (state == SHUTDOWNING) return;
        state = SHUTDOWNING;
      }
      enqueueToLower(event);
    }
    catch (RSGCException ex)
    {
      // An RSGCException keeps the event from going down; the failure goes back up carrying the
      // same process and group ids.
      enqueueToUpper(new ExceptionEvent(event.getProcessId(), event.getProcessGroupId(), ex));
    }
  }

  public void handleFromLower(GenericProcessEvent event)
  {
    if (log.isDebugEnabled()) log.debug("handleFromLower: " + event);
    if (event instanceof StartUpEvent)
    {
      // Sets INITIAL whatever the current state, which is the state a join requires.
      state = INITIAL;
    }
    else if (event instanceof ViewEvent)
    {
      View newView = ((ViewEvent)event).getView();
      log.debug("this.currentView = " + currentView);
      // Case by case: with an empty current view, any incoming view makes the member ACTIVE; an
      // empty new view after a non-empty one returns it to INITIAL; a non-empty change is accepted
      // only while ACTIVE or LEAVING.
      if (currentView.members().isEmpty())
      {
        state = ACTIVE;
      }
      else if (newView.members().isEmpty())
      {
        state = INITIAL;
      }
      else if (state != ACTIVE && state != LEAVING)
      {
        // Not caught here, so the view is not stored and the event is not passed up.
        throw new IllegalStateException("Received intermidiate view while not in ACTIVE state");
      }
      currentView = newView;
    }
    else if (event instanceof DataEvent)
    {
      // Data from below is accepted while LEAVING too; otherwise the throw stops it from reaching
      // the channel.
      if (state != ACTIVE && state != LEAVING)
        throw new IllegalStateException("Received data while neither in ACTIVE nor LEAVING state");
    }
    else if (event instanceof ShutDownEvent)
    {
      // Resets to IDLE and the default view so a new StartUpEvent from above is accepted again.
      state = IDLE;
      currentView = IGView.DEFAULT_IG_VIEW;
    }
    else if (event instanceof UnblockEvent)
    {
      isBlocked = false;
    }

    // Every event that passes the checks goes up, including types with no branch above.
    enqueueToUpper(event);
  }

  static Class igLayerClass;

  /**
   * Same lookup helper as in IGChannelFactory, used by the static log field.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
