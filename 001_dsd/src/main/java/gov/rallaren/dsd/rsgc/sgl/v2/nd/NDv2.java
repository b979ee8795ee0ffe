package gov.rallaren.dsd.rsgc.sgl.v2.nd;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.sgl.Record;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Handshake;
import gov.rallaren.dsd.rsgc.sgl.interfaces.NetworkDetector;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2ContentType;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SGL v2 network detector. It follows the views of the transport and the join and leave
 * announcements of the SGL peers: the SGL members are the transport members that announced their
 * join (on joining, a process takes the members it finds as announced). Each change of the SGL
 * members starts a handshake for the new view. The view id is computed from the members, so every
 * member names the same view alike.
 */
public class NDv2 implements NetworkDetector
{
	private static final Log log = LogFactory.getLog(NDv2.class);

	private ProcessId pid;
	private RecordLayer rl;
	private Handshake hs;
	private NDv2Protocol protocol = new NDv2Protocol();

	private boolean joined = false;
	/**
	 * Sorted sets give every member the same member order, which the handshake relies on for the
	 * master secret.
	 */
	private Set transport = new TreeSet();
	private Set announced = new TreeSet();
	private Set members = new TreeSet();

	public NDv2(ProcessId pid)
	{
		this.pid = pid;
	}

	public void setRecordLayer(RecordLayer recordLayer)
	{
		this.rl = recordLayer;
	}

	public void setHandshake(Handshake handshake)
	{
		this.hs = handshake;
	}

	public void join()
	{
		joined = true;
		// On joining, every current transport member counts as announced.
		announced.clear();
		announced.addAll(transport);
		announced.add(pid);
		send(new NDJoinMessage(pid));
		update();
	}

	public void leave()
	{
		// The leave is sent before joined is cleared; members are reset so a later join builds a
		// new view.
		send(new NDLeaveMessage(pid));
		joined = false;
		announced.clear();
		members = new TreeSet();
		hs.startHandshake(NDv2View.DEFAULT_VIEW);
	}

	public void onView(View view)
	{
		transport = new TreeSet(view.members());
		// Before joining, the transport is tracked but no view is made.
		if (joined) update();
	}

	public void onRecord(Record record)
	{
		NDMessage msg = (NDMessage)protocol.readOne(ByteBuffer.wrap(record.getData()));
		msg.setSenderId(record.getSenderId());
		if (log.isDebugEnabled()) log.debug("onRecord: " + msg);
		// Announcements before joining and this process's own are ignored.
		if (!joined || pid.equals(msg.getSenderId())) return;
		if (msg instanceof NDJoinMessage)
		{
			announced.add(msg.getSenderId());
		}
		else if (msg instanceof NDLeaveMessage)
		{
			announced.remove(msg.getSenderId());
		}
		update();
	}

	private void send(NDMessage msg)
	{
		rl.sendRecord(new Record(SGLv2ContentType.ND, pid, protocol.writeOne(msg).array()));
	}

	private void update()
	{
		Set newMembers = new TreeSet(announced);
		newMembers.retainAll(transport);
		// No handshake when the member set is unchanged.
		if (newMembers.equals(members)) return;
		members = newMembers;
		// Masking clears the sign bit, e.g. a hash of -5 gives 2147483643; equal sets give equal
		// ids, but different sets can share one.
		NDv2View view = new NDv2View(new TreeSet(members), new ViewId(members.hashCode() & 0x7fffffff));
		if (log.isDebugEnabled()) log.debug("new view: " + view);
		hs.startHandshake(view);
	}
}
