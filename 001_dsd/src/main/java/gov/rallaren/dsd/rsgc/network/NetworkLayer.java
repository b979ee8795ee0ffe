/*
 * Bridges one upper Node and a NetAgent. Events from the upper node arrive on this handler's stage
 * and become channel requests to the agent. Agent responses come back through the on* callbacks
 * and go upward as network events. Open connections sit in a map keyed by remote address: an entry
 * is added only when a connect completes or an accept arrives, and removed when the channel
 * closes. setAgent and registerNode must be called before start, because the agent and the upper
 * node are used directly.
 */
package gov.rallaren.dsd.rsgc.network;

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
import gov.rallaren.dsd.sea.StageManager;
import gov.rallaren.dsd.sea.nio.AgentEventHandler;
import gov.rallaren.dsd.sea.nio.NetAgent;
import gov.rallaren.dsd.sea.nio.event.AdminRequest;
import gov.rallaren.dsd.sea.nio.event.ChannelRequest;
import gov.rallaren.dsd.sea.nio.event.ChannelResponse;
import gov.rallaren.dsd.sea.nio.util.NioUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The NetworkLayer sends and receives messages to and from remote nodes,
 * keeping one connection per remote address.
 * 
 * Accepts incoming connections on all ports requested through a ListenEvent.
 */
public class NetworkLayer extends AgentEventHandler implements Node {
	private static final Log log = LogFactory.getLog(NetworkLayer.class);

	private Node upper;

	private NetAgent agent;

	/**
	 * Keys are remote SocketAddress values; RegisterEvent, MessageEvent and DisconnectEvent look
	 * up their connection here, so they need an entry made by onConnected or onAccepted.
	 */
	private Map connections = new HashMap();

	public NetworkLayer() {
		new StageManager().createStage("Transport", this);
	}

	public void start() {
		getStage().start();
		agent.enqueue(new AdminRequest.Start());
	}

	public void stop() {
		getAgent().enqueue(new AdminRequest.Stop());
		getStage().stop();
	}

	public void registerNode(Node node, Object key) {
		if (key.equals("upper")) {
			upper = node;
		} else {
			throw new IllegalArgumentException("Wrong key: " + key);
		}
	}

	public Node getNode(Object key) {
		if (key.equals("upper")) {
			return upper;
		} else {
			throw new IllegalArgumentException("Wrong key: " + key);
		}
	}

	public void setAgent(NetAgent agent) {
		this.agent = agent;
	}

	public NetAgent getAgent() {
		return agent;
	}

	public void enqueue(GenericEvent event) {
		getStage().enqueue(event);
	}

	protected void enqueueToUpper(GenericNetworkEvent event) {
		event.setOrigin(this);
		upper.enqueue(event);
	}

	protected void onApplicationEvent(Object object) {
		if (object instanceof GenericNetworkEvent) {
			GenericNetworkEvent event = (GenericNetworkEvent) object;

			// Senders must set themselves as the event's origin, as
			// TestTransportLayer.enqueueToLower does; an event passed on unchanged from another
			// node is rejected.
			if (event.getOrigin() == this.upper) {
				this.handleFromUpper(event);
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

	protected void handleFromUpper(GenericNetworkEvent event) {
		try {
			if (log.isDebugEnabled()) {
				log.debug("V: " + event);
			}

			Connection c = (Connection) connections.get(event.getAddress());

			if (event instanceof ConnectEvent) {
				// A second ConnectEvent to an address already in the map fails; while a connect is
				// still pending the map has no entry, so this check does not see it.
				if (c != null) {
					throw new RuntimeException("Connection already exists");
				}

				// The Connection is attached to the registration so that onConnected can recover
				// it and put it in the map.
				c = new Connection(NioUtil.createClientChannel(event
						.getAddress()));
				c.setRemoteAddress(event.getAddress());
				this.getAgent().enqueue(
						new ChannelRequest.Register(this.getStage(), c
								.channel(), SelectionKey.OP_CONNECT, c));
			}

			else if (event instanceof ListenEvent) {
				// Listening uses only the port of the event's address; the host part is ignored
				// here.
				this.getAgent().addListenPort(this.getStage(),
						((InetSocketAddress) event.getAddress()).getPort());
			}

			else if (event instanceof RegisterEvent) {
				// The protocol is set once per connection, and reading starts only with this
				// OP_READ registration, so incoming data is always decoded with a protocol in
				// place.
				if (c.getProtocol() != null) {
					throw new IllegalStateException(
							"Cannot register more than one ProtocolHandler");
				}
				c.setProtocol(((RegisterEvent) event).getProtocol());
				this.getAgent().enqueue(
						new ChannelRequest.Register(this.getStage(), c
								.channel(), SelectionKey.OP_READ, c));

			}

			else if (event instanceof MessageEvent) {
				// The connection's protocol encodes the message into one buffer, which is handed
				// to the agent as a write request.
				ByteBuffer bb = c.getProtocol().writeOne(
						((MessageEvent) event).getMessage());
				this.getAgent().enqueue(
						new ChannelRequest.WriteData(c.channel(), bb));
			}

			else if (event instanceof DisconnectEvent) {
				// This only asks the agent to close; the map entry is removed and the upper node
				// told later, in onClosed.
				this.getAgent().enqueue(new ChannelRequest.Close(c.channel()));
			}

			else
				throw new RuntimeException("Unsupported Event");

		} catch (IOException ex) {
			// I/O failures while handling an event go upward as IOExceptionEvent for the event's
			// address; other exceptions propagate.
			this.enqueueToUpper(new IOExceptionEvent(event.getAddress(), ex));
		}
	}

	protected void onConnected(ChannelResponse.Connected rsp) {
		if (log.isDebugEnabled()) {
			log.debug("onConnected");
		}

		Connection c = (Connection) rsp.getKey().attachment();
		connections.put(c.getRemoteAddress(), c);
		this.enqueueToUpper(new ConnectEvent(c.getRemoteAddress()));
	}

	protected void onAccepted(ChannelResponse.Accepted rsp) {
		if (log.isDebugEnabled()) {
			log.debug("onAccepted");
		}

		// An accepted connection has no protocol until the upper node sends a RegisterEvent for
		// this address.
		Connection c = new Connection((SocketChannel) rsp.getKey().channel());
		c.setRemoteAddress(((SocketChannel) c.channel()).socket()
				.getRemoteSocketAddress());
		connections.put(c.getRemoteAddress(), c);
		this.enqueueToUpper(new AcceptEvent(c.getRemoteAddress()));
	}

	protected void onClosed(ChannelResponse.Closed rsp) {
		if (log.isDebugEnabled()) {
			log.debug("onClosed");
		}

		Connection c = (Connection) rsp.getKey().attachment();
		// A key with no Connection attached is treated as the listening channel and is not
		// reported upward.
		if (c == null) {
			if (log.isInfoEnabled())
				log.info("Listening channel ended");
			return;
		}

		Object o = this.connections.remove(c.getRemoteAddress());
		if (o != null)
			log.debug("Deleted: " + (Connection) o);
		// An exception on close is reported as IOExceptionEvent instead of DisconnectEvent.
		if (rsp.getException() != null)
			this.enqueueToUpper(new IOExceptionEvent(c.getRemoteAddress(), rsp
					.getException()));
		else
			this.enqueueToUpper(new DisconnectEvent(c.getRemoteAddress()));
	}

	protected void onRegistered(ChannelResponse.Registered rsp) {
	}

	protected void onRead(ChannelResponse.Read rsp) {
		Connection c = (Connection) rsp.getKey().attachment();

		// readMany may return several complete messages from one buffer, or none while data is
		// still partial.
		List l = c.getProtocol().readMany(rsp.getBuffer());
		// the buffer has been decoded, give it back to the agent's pool
		rsp.getAgent().getReadBufferPool().put(rsp.getBuffer());

		Iterator i = l.iterator();
		while (i.hasNext()) {
			this.enqueueToUpper(new MessageEvent(c.getRemoteAddress(), i.next()));
		}
	}

	protected void onWrite(ChannelResponse.Write rsp) {
	}

	/**
	 * Per-channel state: the socket channel, the remote address used as the map key, and the
	 * protocol set by RegisterEvent.
	 */
	private class Connection {
		private SocketAddress remoteAddress;

		private SocketChannel channel;

		private ProtocolHandler protocol;

		public Connection(SocketChannel channel) {
			this.channel = channel;
		}

		public SelectableChannel channel() {
			return channel;
		}

		public void setProtocol(ProtocolHandler protocol) {
			this.protocol = protocol;
		}

		public ProtocolHandler getProtocol() {
			return protocol;
		}

		public void setRemoteAddress(SocketAddress remoteAddress) {
			this.remoteAddress = remoteAddress;
		}

		public SocketAddress getRemoteAddress() {
			return remoteAddress;
		}

		public String toString() {
			return new StringBuffer()
					.append("Connection: remoteAddress = [")
					.append(this.remoteAddress)
					.append("]")
					.toString();
		}
	}

}
