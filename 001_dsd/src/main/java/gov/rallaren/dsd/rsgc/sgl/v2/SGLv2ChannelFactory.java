/*
 * Builds a channel whose stack is an SGL layer placed on a transport stack that comes from another
 * ChannelFactory. createChannel makes the identities, calls createProtocol and links a
 * GenericChannel above the SGL node. Every link is made in both directions, with the keys "upper"
 * and "lower".
 */
package gov.rallaren.dsd.rsgc.sgl.v2;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.exceptions.RSGCException;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.SGLView;
import gov.rallaren.dsd.rsgc.util.GenericChannel;
import gov.rallaren.dsd.rsgc.util.Node;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AlgorithmParameters;
import java.util.Date;
import java.util.Properties;

import javax.crypto.spec.DHParameterSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SGLv2ChannelFactory implements ChannelFactory
{
	private final static Log log = LogFactory.getLog(SGLv2ChannelFactory.class);

	private SGLContext context;
	private ChannelFactory transportFactory;

	public SGLv2ChannelFactory(SGLContext context, ChannelFactory transportFactory)
	{
		this.context = context;
		this.transportFactory = transportFactory;
	}

	public Channel createChannel(Properties props) throws RSGCException
	{
		try
		{
			// The port part is the current millisecond time truncated to int, then reduced with %
			// 65535 and made non-negative, so it lies in 0 to 65534.
			ProcessId pid = new ProcessId(InetAddress.getLocalHost(), Math.abs(new Long((new Date()).getTime()).intValue()%65535));
			ProcessGroupId pgid = new ProcessGroupId(props.getProperty("processGroupName", "224.1.2.3"), Integer.parseInt(props.getProperty("processGroupPort", "1")));
			Node stack = createProtocol(props, pid, pgid);
			GenericChannel channel = new GenericChannel(pid, pgid, new SGLView());
			channel.registerNode(stack, "lower");
			stack.registerNode(channel, "upper");
			return channel;	
		}
		catch(UnknownHostException ex)
		{
			throw new RSGCException(ex);
		}
	}

	public Node createProtocol(Properties props, ProcessId pid, ProcessGroupId pgid) throws RSGCException
	{
		try
		{
			// The primeFile property names a file of encoded DH parameters; the DH
			// AlgorithmParameters decode it into a DHParameterSpec holding p and g.
			FileInputStream fis = new FileInputStream(props.getProperty("primeFile"));
			byte[] data = new byte[fis.available()];
			fis.read(data);

			AlgorithmParameters algParams = AlgorithmParameters.getInstance("DH");
			algParams.init(data);
			DHParameterSpec dhParams = algParams.getParameterSpec(DHParameterSpec.class);

			if(log.isDebugEnabled()) log.debug("params: g = " + dhParams.getG() + "   p = " + dhParams.getP());

			// The transport gets the same properties and ids, so both layers address the same
			// process and group.
			Node transport = transportFactory.createProtocol(props, pid, pgid);
			SGLv2Layer sgl = new SGLv2Layer(pid, pgid, dhParams, context);
			sgl.registerNode(transport, "lower");
			transport.registerNode(sgl, "upper");
			
			return sgl;
		}
		catch(Exception ex)
		{
			// Any failure, including a missing primeFile property, is wrapped in RSGCException.
			throw new RSGCException(ex);	
		}
	}

}
