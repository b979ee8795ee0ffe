/*
 * Builds channels over a protocol stack made of a per-channel IGLayer on top of one
 * MultiplexingLayer and NetworkLayer that the factory owns and shares. The constructor links
 * multiplexing and network in both directions and hands the network a NetAgent. createChannel
 * derives process and group ids from the local host and the properties, asks createProtocol for a
 * new IGLayer wired to the shared multiplexer, and links a GenericChannel above it. Each channel's
 * IGLayer is registered in the multiplexer under that channel's process id.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.exceptions.RSGCException;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.rsgc.util.GenericChannel;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IGChannelFactory
  implements ChannelFactory
{
  /**
   * Resolves the class through classForName once and caches it in igChannelFactoryClass.
   */
  private static final Log log = LogFactory.getLog(IGChannelFactory.igChannelFactoryClass == null ? (igChannelFactoryClass = classForName("gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory")) : IGChannelFactory.igChannelFactoryClass);

  /**
   * Lazily created instance returned by getFactory; that method is synchronized so concurrent
   * first calls create a single instance.
   */
  private static IGChannelFactory factory;

  private MultiplexingLayer multiplexing;
  private NetworkLayer network;
  private NetAgent agent;

  public synchronized static IGChannelFactory getFactory()
  {
    if (factory == null)
    {
      factory = new IGChannelFactory();
    }
    return factory;
  }

  public IGChannelFactory()
  {
    multiplexing = new MultiplexingLayer();
    network = new NetworkLayer();
    agent = new NetAgent();
    multiplexing.registerNode(network, "lower");
    network.registerNode(multiplexing, "upper");
    network.setAgent(agent);
  }

  public Channel createChannel(Properties properties)
    throws RSGCException
  {
    // Example: a clock reading whose int value is 1000000 gives 1000000 % 65535 = 16975; Math.abs
    // turns negative int remainders positive, so the number lies in 0..65534.
    try
    {
      // The process id is the local host plus a number derived from the current time
      ProcessId pid = new ProcessId(InetAddress.getLocalHost(),
                                    Math.abs(new Long(new Date().getTime()).intValue() % 65535));
      // Group name and port come from processGroupName and processGroupPort with fixed defaults; a
      // non-numeric port makes parseInt throw NumberFormatException, which is not wrapped.
      ProcessGroupId pgid = new ProcessGroupId(properties.getProperty("processGroupName", "224.1.2.3"),
                                               Integer.parseInt(properties.getProperty("processGroupPort", "1")));
      // The stack is built first, then the channel and IGLayer register each other as lower and
      // upper.
      Node stack = createProtocol(properties, pid, pgid);
      GenericChannel channel = new GenericChannel(pid, pgid, new IGView());
      channel.registerNode(stack, "lower");
      stack.registerNode(channel, "upper");
      return channel;
    }
    catch (UnknownHostException ex)
    {
      // Only a failure to resolve the local host becomes an RSGCException.
      throw new RSGCException(ex);
    }
  }

  public Node createProtocol(Properties properties, ProcessId pid, ProcessGroupId pgid)
  {
    InetSocketAddress isa = new InetSocketAddress(properties.getProperty("nodeName", "localhost"),
                                                  Integer.parseInt(properties.getProperty("nodePort", "1973")));
    // The node address, from nodeName and nodePort with defaults, is bound to this process id in
    // the shared multiplexer before the new layer is registered under the same id.
    multiplexing.associate(pid, isa);
    IGLayer ig = new IGLayer();
    ig.registerNode(multiplexing, "lower");
    // Keying by process id lets the shared multiplexer hold one IGLayer per channel.
    multiplexing.registerNode(ig, pid);
    return ig;
  }

  static Class igChannelFactoryClass;

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so it can be called from
   * a static field initializer.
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
