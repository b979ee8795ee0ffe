/*
 * Runs a client or a server over NetworkLayer on localhost port 12345 to exercise the connect,
 * register, message and disconnect path. main wires this node as the upper node of a NetworkLayer
 * and starts both. It then blocks on this object's monitor until a DisconnectEvent calls
 * notifyAll, and stops. The client connects, registers a CNPv3Protocol, sends one JoinEvent and
 * disconnects when any message comes back. The server listens, registers the protocol on each
 * accept and echoes every message.
 */
package gov.rallaren.dsd.rsgc.network;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;
import gov.rallaren.dsd.rsgc.network.events.AcceptEvent;
import gov.rallaren.dsd.rsgc.network.events.ConnectEvent;
import gov.rallaren.dsd.rsgc.network.events.DisconnectEvent;
import gov.rallaren.dsd.rsgc.network.events.GenericNetworkEvent;
import gov.rallaren.dsd.rsgc.network.events.ListenEvent;
import gov.rallaren.dsd.rsgc.network.events.MessageEvent;
import gov.rallaren.dsd.rsgc.network.events.RegisterEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.net.InetSocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestTransportLayer extends EventHandler implements Node {
	private static final Log log = LogFactory.getLog(TestTransportLayer.class);

	private boolean isClient;

	private Node lower;

	public static void main(String[] argv) {
		boolean isClient = true;
		TestTransportLayer ttp = null;
		// argv[0] selects the role; any value other than client or server returns without starting
		// anything.
		if (argv[0].equalsIgnoreCase("client")) {
			isClient = true;
			ttp = new TestTransportLayer(isClient);
		} else if (argv[0].equalsIgnoreCase("server")) {
			isClient = false;
			ttp = new TestTransportLayer(isClient);
		} else {
			return;
		}

		NetworkLayer transport = new NetworkLayer();
		NetAgent agent = new NetAgent();
		// Nodes are wired in both directions before start, because each side accepts only events
		// whose origin is its registered peer.
		ttp.registerNode(transport, "lower");
		transport.registerNode(ttp, "upper");
		transport.setAgent(agent);

		ttp.start();

		try {
			synchronized (ttp) {
				// Released by notifyAll in handleFromLower when a DisconnectEvent arrives; an
				// exception from wait is ignored and leads straight to stop.
				ttp.wait();
			}
		} catch (Exception ex) {
		}

		ttp.stop();

		if (log.isInfoEnabled()) {
			log.info("END OF MAIN");
		}
	}

	public TestTransportLayer(boolean isClient) {
		this.isClient = isClient;
		if (log.isInfoEnabled()) {
			log.info("isClient: " + this.isClient);
		}

		new StageManager().createStage("client", this);
	}

	public void registerNode(Node node, Object key) {
		if (key.equals("lower")) {
			lower = node;
		} else {
			throw new IllegalArgumentException("Wrong key: " + key);
		}
	}

	public Node getNode(Object key) {
		if (key.equals("lower")) {
			return lower;
		} else {
			throw new IllegalArgumentException("Wrong key: " + key);
		}
	}

	public void start() {
		this.getStage().start();
		// In main the lower node is a NetworkLayer, whose start launches its stage and agent
		// before the connect or listen request is queued.
		this.lower.start();

		if (isClient) {
			this.enqueueToLower(new ConnectEvent(new InetSocketAddress(
					"localhost", 12345)));
		} else {
			this.enqueueToLower(new ListenEvent(new InetSocketAddress(
					"localhost", 12345)));
		}
	}

	public void stop() {
		this.lower.stop();
		this.getStage().stop();
	}

	public void enqueue(GenericEvent event) {
		this.getStage().enqueue(event);
	}

	protected void enqueueToLower(GenericNetworkEvent event) {
		event.setOrigin(this);
		this.lower.enqueue(event);
	}

	public void handle(Object object) {
		if (object instanceof GenericNetworkEvent) {
			GenericNetworkEvent event = (GenericNetworkEvent) object;

			if (event.getOrigin() == this.lower) {
				this.handleFromLower(event);
			} else {
				throw new RuntimeException(
						"This event is not coming from a directly registered node: "
								+ event);
			}
		} else {
			throw new RuntimeException(
					"NetworkLayer only supports GenericNetworkEvent");
		}
	}

	public void handleFromLower(GenericNetworkEvent event) {
		if (log.isInfoEnabled()) {
			log.info("A: " + event);
		}

		if (event instanceof ConnectEvent) {
			// RegisterEvent is queued before the MessageEvent because NetworkLayer encodes
			// messages with the protocol this event installs.
			this.enqueueToLower(new RegisterEvent(event.getAddress(),
					new CNPv3Protocol()));
			this.enqueueToLower(new MessageEvent(event.getAddress(),
					new JoinEvent(new ProcessId(),
							new ProcessGroupId())));
		} else if (event instanceof AcceptEvent) {
			this.enqueueToLower(new RegisterEvent(event.getAddress(),
					new CNPv3Protocol()));
		}

		if (event instanceof MessageEvent) {
			if (!this.isClient) {
				// enqueueToLower resets the origin to this node, which NetworkLayer requires
				// before it accepts the echoed event.
				this.enqueueToLower(event); // echo the message back
			} else {
				// The client ends the exchange after the first reply.
				this.enqueueToLower(new DisconnectEvent(event.getAddress()));
			}
		}

		else if (event instanceof DisconnectEvent) {
			// On the server a DisconnectEvent arrives when the connection closes, which likewise
			// ends main.
			synchronized (this) {
				this.notifyAll();
			}
		}
	}
}
