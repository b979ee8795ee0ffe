/*
 * Builds the five v2 sub-protocols (network detector, handshake, application, alert and record
 * layer), wires them to each other and to the wrapper, and serves SGLEngine by plain delegation.
 * Join, leave and views go to the network detector; block and unblock go to the handshake.
 * Outgoing data goes to the application layer, and incoming bytes go to the record layer. The only
 * state kept is the five references set in the constructor.
 */
package gov.rallaren.dsd.rsgc.sgl.v2;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Alert;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Application;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Handshake;
import gov.rallaren.dsd.rsgc.sgl.interfaces.NetworkDetector;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngine;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper;
import gov.rallaren.dsd.rsgc.sgl.v2.alert.Alertv2;
import gov.rallaren.dsd.rsgc.sgl.v2.app.Appv2;
import gov.rallaren.dsd.rsgc.sgl.v2.hs.HSv2;
import gov.rallaren.dsd.rsgc.sgl.v2.nd.NDv2;
import gov.rallaren.dsd.rsgc.sgl.v2.rl.RLv2;

import javax.crypto.spec.DHParameterSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Aggregating thingy of all the different layers within the SGL protocol
 */
public class SGLv2Engine implements SGLEngine
{
	private final static Log log = LogFactory.getLog(SGLv2Engine.class);

	private NetworkDetector nd;
	private Handshake hs;
	private Application app;
	private Alert alert;
	private RecordLayer rl;


	public SGLv2Engine(SGLEngineWrapper wrapper, ProcessId pid, ProcessGroupId pgid, DHParameterSpec params, SGLContext context)
	{
		nd = new NDv2(pid);
		hs = new HSv2(pid, params, context);
		app = new Appv2(pid);
		alert = new Alertv2();
		rl = new RLv2();

		// The network detector gets the handshake rather than the wrapper. The handshake and
		// application layers get the wrapper so that they can call back into the owner.
		nd.setHandshake(hs);
		nd.setRecordLayer(rl);

		hs.setWrapper(wrapper);
		hs.setRecordLayer(rl);

		app.setWrapper(wrapper);
		app.setRecordLayer(rl);	

		// The alert layer gets only the record layer, with no wrapper.
		alert.setRecordLayer(rl);

		// Each record-receiving sub-protocol is registered under its SGLv2ContentType key.
		rl.addRecordReceiver(SGLv2ContentType.ND, nd);
		rl.addRecordReceiver(SGLv2ContentType.HANDSHAKE, hs);
		rl.addRecordReceiver(SGLv2ContentType.APPLICATION, app);
		rl.addRecordReceiver(SGLv2ContentType.ALERT, alert);

		// The record layer also reports through the same wrapper as the handshake and application
		// layers.
		rl.setWrapper(wrapper);
	}

	public void join()
	{
		nd.join();
	}

	public void leave()
	{
		nd.leave();
	}

	public void block()
	{
		hs.block();
	}

	public void unblock()
	{
		hs.unBlock();
	}

	public void onView(View view)
	{
		nd.onView(view);
	}

	public void send(byte[] data)
	{
		app.send(data);
	}

	/**
	 * Bytes from the transport enter only through the record layer, never directly into a
	 * sub-protocol.
	 */
	public void onData(ProcessId sender, byte[] ciphertext)
	{
		rl.onData(sender, ciphertext);	
	}
}
