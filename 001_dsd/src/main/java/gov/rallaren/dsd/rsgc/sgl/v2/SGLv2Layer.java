/*
 * Event-driven stack node that runs on its own stage between an upper node and a lower transport
 * node, and converts events to and from calls on an SGL engine. Events are told apart by origin.
 * Those from upper drive the lifecycle IDLE, INITIALIZING, INITIAL, JOINING, ACTIVE, LEAVING.
 * Those from lower finish those steps or are passed to the engine. As the engine's wrapper it
 * turns callbacks into events for upper (block, unblock, view, data, exception) or lower (outgoing
 * data, leave). Exceptions raised while handling become ExceptionEvents sent upward.
 */
package gov.rallaren.dsd.rsgc.sgl.v2;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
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
import gov.rallaren.dsd.rsgc.exceptions.SendException;
import gov.rallaren.dsd.rsgc.exceptions.StartUpException;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.SGLView;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngine;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import javax.crypto.spec.DHParameterSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SGLv2Layer extends EventHandler implements Node, SGLEngineWrapper
{
	private final static Log log = LogFactory.getLog(SGLv2Layer.class);

	private static final int IDLE = 0;
	private static final int INITIALIZING = 1;
	private static final int INITIAL = 2;
	private static final int JOINING = 3;
	private static final int ACTIVE = 4;
	private static final int LEAVING = 5;
	private static final int SHUTDOWNING = 6;

	/**
	 * Names indexed by state value, in the same order as the constants above.
	 */
	private static final String[] STRINGS = {
		"IDLE",
		"INITIALIZING",
		"INITIAL",
		"JOINING",
		"ACTIVE",
		"LEAVING",
		"SHUTDOWNING"
		};

	private Node upper;
	private SGLEngine sgl;
	private Node lower;
	private int state = IDLE;
	private ProcessId pid;
	private ProcessGroupId pgid;

	/**
	 * Registers this handler as the stage named "SGL", then builds the engine with this object as
	 * its wrapper, so the engine's callbacks come back here.
	 */
	public SGLv2Layer(ProcessId pid, ProcessGroupId pgid, DHParameterSpec params, SGLContext context)
	{
		this.pid = pid;
		this.pgid = pgid;
		new StageManager().createStage("SGL", this);
		sgl = new SGLv2Engine(this, pid, pgid, params, context);
	}


	/**
	 * Only the keys "upper" and "lower" are accepted; anything else throws
	 * IllegalArgumentException. Both nodes must be set before start is called or events flow.
	 */
	public void registerNode(Node node, Object key)
	{
		if(key.equals("upper"))
		{
			this.upper = node;	
		}
		else if(key.equals("lower"))
		{
			this.lower = node;
		}
		else throw new IllegalArgumentException("Wrong key: " + key);
	}

	public Node getNode(Object key)
	{
		if(key.equals("upper")) return upper;
		else if(key.equals("lower")) return lower;
		else throw new IllegalArgumentException("Wrong key: " + key);
	}

	/**
	 * This stage starts before the transport, and stop runs in the reverse order.
	 */
	public void start()
	{
		getStage().start();
		lower.start();	
	}

	public void stop()
	{
		lower.stop();
		getStage().stop();
	}

	public void enqueue(GenericEvent event)
	{
		getStage().enqueue(event);
	}

	/**
	 * Stamping this layer as the origin lets the receiving node route by origin, as handle does
	 * here.
	 */
	protected void enqueueToUpper(GenericProcessEvent event)
	{
		event.setOrigin(this);
		upper.enqueue(event);
	}

	public void onBlock()
	{
		BlockEvent e = new BlockEvent(pid, pgid);
		enqueueToUpper(e);
	}

	public void onUnblock()
	{
		UnblockEvent e = new UnblockEvent(pid, pgid);
		enqueueToUpper(e);	
	}

	public void onView(SGLView newView)
	{
		// While LEAVING, the engine's view is not passed up; a LeaveEvent goes to the transport
		// instead, and the leave ends when the transport later reports an empty view.
		if(state == LEAVING)
		{
			LeaveEvent e = new LeaveEvent(pid, pgid);
			enqueueToLower(e);
			return;
		}
		// The first view while JOINING makes the layer ACTIVE. States other than JOINING, ACTIVE
		// and LEAVING throw.
		if(state == JOINING)
		{
			state = ACTIVE;
		}
		else if(state != ACTIVE && state != LEAVING) throw new IllegalStateException("Received intermidiate view while not in ACTIVE state"); 
		ViewEvent event = new ViewEvent(pid, pgid, newView);	
		enqueueToUpper(event);
	}

	public void send(byte[] data)
	{
		// Outgoing bytes go down as a DataEvent whose sender is this process.
		DataEvent event = new DataEvent(pid, pgid, pid, data);
		enqueueToLower(event);
	}

	public void onData(ProcessId sender, byte[] data)
	{
		// Data for the application goes up with its original sender kept.
		DataEvent event = new DataEvent(pid, pgid, sender, data);
		enqueueToUpper(event);
	}

	public void onException(Exception ex)
	{
		enqueueToUpper(new ExceptionEvent(pid, pgid, ex));	
	}

	protected void enqueueToLower(GenericProcessEvent event)
	{
		event.setOrigin(this);
		lower.enqueue(event);
	}

	// Handle an event
	public void handle(Object event)
	{
		// The type check is outside the try, so a non-GenericProcessEvent throws out of handle
		// instead of becoming an ExceptionEvent.
		if(!(event instanceof GenericProcessEvent)) throw new IllegalArgumentException("SGLv2Layer only supports GenericProcessEvent");
		GenericProcessEvent gpe = (GenericProcessEvent)event;

		try
		{
			// Routing compares origins by identity; an event whose origin is neither node is
			// dropped.
			if(gpe.getOrigin() == upper)
			{
				handleFromUpper(gpe);	
			}
			else if(gpe.getOrigin() == lower)
			{
				handleFromLower(gpe);
			}
		}
		catch(Exception ex)
		{
			// The ExceptionEvent reuses the failed event's process and group ids.
			ExceptionEvent e = new ExceptionEvent(gpe.getProcessId(), gpe.getProcessGroupId(), ex);
			enqueueToUpper(e);
		}
	}

	protected void handleFromUpper(GenericProcessEvent event) throws Exception
	{
		if(log.isDebugEnabled()) log.debug("V: " + event);

		if(event instanceof StartUpEvent)
		{
			// Start-up is allowed only from IDLE; the state stays INITIALIZING until a
			// StartUpEvent comes back from the lower node.
			if(state != IDLE) throw new StartUpException("Not in IDLE state");
			state = INITIALIZING;
			enqueueToLower(event);
		}
		else if(event instanceof JoinEvent)
		{
			// Joining requires INITIAL. The SGL join itself starts when the transport's
			// UnblockEvent arrives.
			if(state != INITIAL) throw new JoinException("Not in INITIAL state");
			state = JOINING;
			enqueueToLower(event);
		}
		else if(event instanceof BlockEvent)
		{
			// Block and unblock from upper go to the handshake in any state.
			sgl.block();
		}
		else if(event instanceof DataEvent)
		{
			// Outside ACTIVE a send throws SendException, which handle turns into an
			// ExceptionEvent sent upward.
			if(state != ACTIVE) throw new SendException("Not in ACTIVE state");
			sgl.send(((DataEvent)event).getData());
		}
		else if(event instanceof LeaveEvent)
		{
			// Leave is valid only when ACTIVE. The transport LeaveEvent is sent later, from
			// onView, once a view arrives in LEAVING.
			if(state != ACTIVE) throw new LeaveException("Not in ACTIVE state");
			state = LEAVING;
			sgl.leave();
		}
		else if(event instanceof UnblockEvent)
		{
			sgl.unblock();
		}
		else if(event instanceof ShutDownEvent)
		{
			// Repeated shutdowns are ignored. The first one goes down from any state, and the
			// state becomes IDLE when the transport's ShutDownEvent returns.
			if(state == SHUTDOWNING) return;
			state = SHUTDOWNING;
			enqueueToLower(event);
		}
	}

	protected void handleFromLower(GenericProcessEvent event) throws Exception
	{
		if(log.isDebugEnabled()) log.debug("A: " + event);

		if(event instanceof StartUpEvent)
		{
			// This completes start-up: INITIALIZING becomes INITIAL, and the event goes up so the
			// upper node may send a JoinEvent.
			if(state != INITIALIZING) throw new StartUpException("not in INITIALIZING state");
			state = INITIAL;
			enqueueToUpper(event);
		}
		else if(event instanceof BlockEvent)
		{
			// Absorb this one
		}
		else if(event instanceof ViewEvent)
		{
			// The view the transport gives on joining comes before the unblock that starts the
			// SGL join, and tells the network detector whom it joins.
			if(state == ACTIVE || state == JOINING)
			{
				// Views arriving in IDLE, INITIALIZING or INITIAL, and non-empty views while
				// LEAVING, are not passed anywhere.
				sgl.onView(((ViewEvent)event).getView());
			}
			else if(state == LEAVING && ((ViewEvent)event).getView().members().isEmpty())
			{
				// The empty view of the transport finishes the leave (views of other members'
				// changes may still come first). The state returns to INITIAL and an empty view
				// goes up, so a new JoinEvent is accepted.
				state = INITIAL;
				enqueueToUpper(new ViewEvent(pid, pgid, new SGLView()));
			}
		}
		else if(event instanceof UnblockEvent)
		{
			// This runs in every state, not only JOINING.
			sgl.join();
		}
		else if(event instanceof DataEvent)
		{
			// Transport data reaches the record layer through the engine, with the sender id kept.
			sgl.onData(((DataEvent)event).getSenderId(), ((DataEvent)event).getData());
		}
		else if(event instanceof ShutDownEvent)
		{
			// Returning to IDLE lets a later StartUpEvent be accepted again.
			state = IDLE;
			enqueueToUpper(event);
		}
		else
		{
			// Event types from the transport not listed above pass up unchanged.
			enqueueToUpper(event);	
		}
	}
}
