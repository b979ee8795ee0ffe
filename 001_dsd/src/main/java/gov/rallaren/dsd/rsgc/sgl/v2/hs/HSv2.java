package gov.rallaren.dsd.rsgc.sgl.v2.hs;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.sgl.Random;
import gov.rallaren.dsd.rsgc.sgl.Record;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.SGLView;
import gov.rallaren.dsd.rsgc.sgl.SecurityParameters;
import gov.rallaren.dsd.rsgc.sgl.extensions.Extension;
import gov.rallaren.dsd.rsgc.sgl.extensions.X509CertificateExtension;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Handshake;
import gov.rallaren.dsd.rsgc.sgl.interfaces.KeyExchangeWrapper;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2ContentType;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2Session;
import gov.rallaren.dsd.rsgc.sgl.v2.rl.RLv2;
import gov.rallaren.dsd.rsgc.sgl.v2.security.AnonymousGDHKeyExchange;
import gov.rallaren.dsd.rsgc.sgl.v2.security.GDHKeyExchange;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SGL v2 handshake, run by every member for each view the network detector gives. It asks the
 * application to block, sends a hello (random, view id, cipher suites, certificate extension),
 * agrees the cipher suite once every member's hello is in and checks the peers' certificates with
 * the context's trust managers, then agrees a group key by group Diffie-Hellman. The master secret
 * is an HMAC of that key over the members' randoms; each member then sends a Finished message (an
 * HMAC of the master secret over its id) and starts writing with the new key. When the Finished
 * message of every member has been verified, the new view goes up and the application is unblocked.
 * Messages of a sender belong to the handshake its last hello names; those of a handshake this
 * process has not started yet are kept until it starts.
 */
public class HSv2 implements Handshake, KeyExchangeWrapper
{
	private static final Log log = LogFactory.getLog(HSv2.class);

	private ProcessId pid;
	private DHParameterSpec params;
	private SGLContext context;
	private SGLEngineWrapper wrapper;
	private RecordLayer rl;
	private HSv2Protocol protocol = new HSv2Protocol();
	private SecureRandom random;

	private SGLv2Session session;
	private GDHKeyExchange kx;
	private SecurityParameters securityParameters;
	/**
	 * The view id of the last finished handshake, sent in each hello; 0 until one finishes.
	 */
	private int lastViewId = 0;

	/** sender -> the messages it sent since its last hello */
	private Map runs = new HashMap();

	/**
	 * One sender's messages since its last hello, hello first; next is the index of the first
	 * message not yet processed.
	 */
	private static class Run
	{
		HelloMessage hello;
		List messages = new ArrayList();
		int next = 0;

		Run(HelloMessage hello)
		{
			this.hello = hello;
			messages.add(hello);
		}
	}

	public HSv2(ProcessId pid, DHParameterSpec params, SGLContext context)
	{
		this.pid = pid;
		this.params = params;
		this.context = context;
		this.random = context.getRandom() != null ? context.getRandom() : new SecureRandom();
	}

	public void setWrapper(SGLEngineWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	public void setRecordLayer(RecordLayer recordLayer)
	{
		this.rl = recordLayer;
	}

	public void block()
	{
		if (log.isDebugEnabled()) log.debug("application blocked");
	}

	public void unBlock()
	{
		if (log.isDebugEnabled()) log.debug("application unblocked");
	}

	public void startHandshake(View view)
	{
		// Drop any handshake in progress, so late messages of the old view wait in their runs
		// instead of being processed.
		session = null;
		securityParameters = null;
		// This process is not in the view: its keys are dropped and it gets an empty view without
		// being blocked.
		if (!view.members().contains(pid))
		{
			// this process left: the group key is no longer its own
			runs.clear();
			if (rl instanceof RLv2) ((RLv2)rl).reset();
			wrapper.onView(new SGLView());
			return;
		}
		// Runs of remaining members are kept, since their hellos for this view may have come
		// before this call.
		runs.keySet().retainAll(view.members());
		if (log.isInfoEnabled()) log.info("Handshake started for view " + view.viewId() + " members = " + view.members());
		// Block before sending the hello, so the application stops writing while the key changes.
		wrapper.onBlock();
		session = new SGLv2Session(view.members(), view.viewId());
		kx = new AnonymousGDHKeyExchange(this, pid, params);

		// 28 random bytes plus the 4-byte time in seconds make each member's random.
		byte[] bytes = new byte[28];
		random.nextBytes(bytes);
		List extensions = new ArrayList();
		Extension[] toSend = context.getExtensionsToSend();
		for (int i = 0; i < toSend.length; i++)
		{
			if (toSend[i] != null) extensions.add(toSend[i]);
		}
		send(new HelloMessage(SGL.PROTOCOL_VERSION,
				new Random((int)(System.currentTimeMillis() / 1000), bytes),
				view.viewId(), lastViewId,
				context.getEnabledCipherSuites(), new int[] {0},
				(Extension[])extensions.toArray(new Extension[extensions.size()])));
		// Messages of this view that came earlier can now be processed.
		pump();
	}

	public void onRecord(Record record)
	{
		HSMessage msg = (HSMessage)protocol.readOne(ByteBuffer.wrap(record.getData()));
		ProcessId sender = record.getSenderId();
		msg.setSenderId(sender);
		if (log.isDebugEnabled()) log.debug("onRecord: " + msg);
		if (msg instanceof HelloMessage)
		{
			// A new hello replaces the sender's run and drops its unprocessed messages; other
			// messages from a sender with no run are dropped.
			runs.put(sender, new Run((HelloMessage)msg));
		}
		else if (runs.containsKey(sender))
		{
			((Run)runs.get(sender)).messages.add(msg);
		}
		pump();
	}

	/**
	 * Processes, in each sender's order, the messages of the current handshake that can be
	 * processed now.
	 */
	private void pump()
	{
		try
		{
			boolean progress = true;
			// Repeat until a full pass makes no progress: a message of one sender, such as the
			// last hello, can unblock messages of others.
			while (progress && session != null)
			{
				progress = false;
				for (Iterator it = session.members().iterator(); it.hasNext() && session != null; )
				{
					ProcessId sender = (ProcessId)it.next();
					Run run = (Run)runs.get(sender);
					// Runs whose hello names another view are left for a later handshake.
					if (run == null || !run.hello.getViewId().equals(session.viewId())) continue;
					// Stop at the first message that must wait, keeping each sender's order;
					// finish() or a failure clears session.
					while (session != null && run.next < run.messages.size() && process(sender, (HSMessage)run.messages.get(run.next)))
					{
						run.next++;
						progress = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			if (log.isErrorEnabled()) log.error("Handshake failed: ", ex);
			// The failed handshake is dropped; no new view goes up until the next handshake.
			session = null;
			wrapper.onException(ex);
		}
	}

	/**
	 * Returns false if the message has to wait for the handshake to go further.
	 */
	private boolean process(ProcessId sender, HSMessage msg) throws GeneralSecurityException
	{
		if (msg instanceof HelloMessage)
		{
			HelloMessage hello = (HelloMessage)msg;
			// A second hello of the same sender for this handshake is consumed and ignored.
			if (session.getPeerHello(sender) != null) return true;
			session.setPeerHello(sender, hello);
			session.setPeerExtensions(sender, hello.getExtensions());
			// Once every member's hello is in: the suite must be agreed before verifyPeers reads
			// it, and certificates are checked before the key exchange starts.
			if (session.isHelloPhaseFinished())
			{
				session.computeCipherSuite();
				session.computeCompressionMethod();
				verifyPeers();
				session.verifyPeers();
				kx.startKeyExchange(session);
			}
			return true;
		}
		if (msg instanceof KeyExchangeMessage)
		{
			// The key exchange starts only when the hello phase ends, so earlier key exchange
			// messages wait.
			if (!session.isHelloPhaseFinished()) return false;
			kx.receiveKeyExchangeMessage(sender, ((KeyExchangeMessage)msg).getPayload());
			return true;
		}
		if (msg instanceof FinishedMessage)
		{
			// Waits until this process has derived its own master secret.
			if (securityParameters == null) return false;
			// MessageDigest.isEqual compares without stopping at the first differing byte.
			if (!MessageDigest.isEqual(((FinishedMessage)msg).getVerifyData(), verifyData(sender)))
			{
				throw new GeneralSecurityException("Finished message of " + sender + " does not match the group key");
			}
			// The read state for this sender switches only after its Finished is verified,
			// matching the sender's write switch when it sent it.
			session.setPeerFinished(sender, (FinishedMessage)msg);
			((RLv2)rl).changeReadState(sender, securityParameters);
			// The view goes up only when every member's Finished is in.
			if (session.isFlushFinished()) finish();
			return true;
		}
		// Other message types are consumed and ignored.
		return true;
	}

	/**
	 * For suites authenticated by RSA, every member must show a certificate chain its trust
	 * managers accept.
	 */
	private void verifyPeers() throws GeneralSecurityException
	{
		// Suites not authenticated by RSA skip the certificate check.
		if (!"RSA".equalsIgnoreCase(session.generateView().getCipherSuite().getAuthentification())) return;
		TrustManager[] tms = context.getTrustManagers();
		for (Iterator it = session.members().iterator(); it.hasNext(); )
		{
			ProcessId member = (ProcessId)it.next();
			Extension[] ext = session.getPeerHello(member).getExtensions();
			X509CertificateExtension cert = null;
			for (int i = 0; i < ext.length; i++)
			{
				if (ext[i] instanceof X509CertificateExtension) cert = (X509CertificateExtension)ext[i];
			}
			// Every member, this process too, must have sent a certificate extension.
			if (cert == null) throw new GeneralSecurityException("No certificate from " + member);
			// Each X509 trust manager must accept the chain, and a refusal fails the handshake;
			// with no trust managers only the certificate's presence is checked.
			for (int i = 0; tms != null && i < tms.length; i++)
			{
				if (tms[i] instanceof X509TrustManager)
				{
					((X509TrustManager)tms[i]).checkClientTrusted(cert.getCertificateChain(), "RSA");
				}
			}
		}
	}

	public void sendKeyExchangeMessage(byte[] data)
	{
		send(new KeyExchangeMessage(data));
	}

	/**
	 * The group key is in the session: derive the master secret, send the Finished message and
	 * write with the new key from now on.
	 */
	public void keyExchangeFinished()
	{
		try
		{
			// Keeps members in the session's order.
			Map randoms = new LinkedHashMap();
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(session.getPreMasterSecret(), "HmacSHA1"));
			mac.update("master secret".getBytes());
			for (Iterator it = session.members().iterator(); it.hasNext(); )
			{
				ProcessId member = (ProcessId)it.next();
				Random r = session.getPeerHello(member).getRandom();
				randoms.put(member, r);
				mac.update(ByteBuffer.allocate(4).putInt(r.getGmtUnixTime()).array());
				mac.update(r.getRandomBytes());
			}
			// Master secret = HMAC-SHA1 keyed by the group key over "master secret" and, per
			// member in order, its 4-byte time and random bytes; all members must iterate in the
			// same order to agree.
			session.setMasterSecret(mac.doFinal());
			SGLView view = session.generateView();
			securityParameters = new SecurityParameters(view, view.getCipherSuite(), view.getMasterSecret(), randoms);
			// The Finished goes out before the write switch, so records under the new key follow
			// it.
			send(new FinishedMessage(verifyData(pid)));
			((RLv2)rl).changeWriteState(securityParameters);
		}
		catch (GeneralSecurityException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private byte[] verifyData(ProcessId member) throws GeneralSecurityException
	{
		// HMAC-SHA1 of the master secret over "finished", the member's address bytes and 4-byte
		// port, cut to 12 bytes.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(securityParameters.getMasterSecret(), "HmacSHA1"));
		mac.update("finished".getBytes());
		mac.update(member.getAddress().getAddress());
		mac.update(ByteBuffer.allocate(4).putInt(member.getPort()).array());
		byte[] verify = new byte[12];
		System.arraycopy(mac.doFinal(), 0, verify, 0, 12);
		return verify;
	}

	private void finish() throws GeneralSecurityException
	{
		SGLView view = session.generateView();
		if (log.isInfoEnabled())
		{
			// Logs a SHA-1 fingerprint, never the secret, so members can compare keys.
			byte[] fp = MessageDigest.getInstance("SHA-1").digest(view.getMasterSecret());
			log.info("Handshake finished for view " + view.viewId() + " members = " + view.members()
					+ " cipherSuite = " + view.getCipherSuite()
					+ " group key fingerprint = " + new BigInteger(1, fp).toString(16));
		}
		// Named in the next handshake's hellos.
		lastViewId = view.viewId().getValue();
		// Only runs of the finished view go; runs already naming a newer view are kept.
		for (Iterator it = runs.values().iterator(); it.hasNext(); )
		{
			if (((Run)it.next()).hello.getViewId().equals(view.viewId())) it.remove();
		}
		// Cleared before the callbacks so pump stops processing this handshake.
		session = null;
		wrapper.onView(view);
		wrapper.onUnblock();
	}

	private void send(HSMessage msg)
	{
		// Handshake records are not of the application type, so the record layer sends them in
		// clear.
		rl.sendRecord(new Record(SGLv2ContentType.HANDSHAKE, pid, protocol.writeOne(msg).array()));
	}
}
