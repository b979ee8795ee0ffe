package gov.rallaren.dsd.rsgc.sgl.v2.rl;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.CipherSuite;
import gov.rallaren.dsd.rsgc.sgl.ConnectionState;
import gov.rallaren.dsd.rsgc.sgl.Record;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.SecurityParameters;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordReceiver;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2ContentType;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SGL v2 record layer. Records go to the group as encoded by RLv2Protocol. Application records
 * are protected with the group key of the last handshake: the payload is the sender's sequence
 * number followed by the cipher text of a random block, the data and an HMAC over sequence number,
 * type, sender and data. The other content types travel in clear. The sender switches its write
 * state when it sends its Finished message, and each receiver switches its read state for that
 * sender when it accepts that message, so records are read with the key they were written with.
 */
public class RLv2 implements RecordLayer
{
	private static final Log log = LogFactory.getLog(RLv2.class);

	private RLv2Protocol protocol = new RLv2Protocol();
	/**
	 * Keyed by content type; onData dispatches by the record's type.
	 */
	private Map receivers = new HashMap();
	private SGLEngineWrapper wrapper;
	private SecureRandom random = new SecureRandom();

	/**
	 * Null until the first handshake's Finished is sent; application records fail until then.
	 */
	private ConnectionState writeState;
	private Map readStates = new HashMap();

	public RLv2()
	{
	}

	public void addRecordReceiver(Object key, RecordReceiver recordReceiver)
	{
		receivers.put(key, recordReceiver);
	}

	public void setWrapper(SGLEngineWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	/**
	 * Application records written from now on use the given parameters.
	 */
	public void changeWriteState(SecurityParameters params) throws GeneralSecurityException
	{
		writeState = createState(params, Cipher.ENCRYPT_MODE);
	}

	/**
	 * Application records of the given sender read from now on use the given parameters.
	 */
	public void changeReadState(ProcessId sender, SecurityParameters params) throws GeneralSecurityException
	{
		readStates.put(sender, createState(params, Cipher.DECRYPT_MODE));
	}

	/**
	 * Forgets every state, as after leaving the group.
	 */
	public void reset()
	{
		writeState = null;
		readStates.clear();
	}

	/**
	 * Cipher key, MAC key and IV are taken in this order from SHA-1 over the master secret and a
	 * block counter.
	 */
	private ConnectionState createState(SecurityParameters params, int mode) throws GeneralSecurityException
	{
		CipherSuite suite = params.getCipherSuite();
		// The NULL suite gets a state with no cipher and no MAC, so data passes unchanged.
		if (suite.equals(SGL.SGL_NULL_WITH_NULL_NULL)) return new ConnectionState(null, null);
		// 8 is the IV length used for every suite.
		int blockSize = 8;
		// For DES and SHA: 8 + 20 + 8 = 36 bytes, from two SHA-1 rounds of 20 cut to 36; key at 0,
		// MAC key at 8, IV at 28.
		byte[] block = new byte[suite.getKeySize() + suite.getDigestSize() + blockSize];
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		for (int i = 0, off = 0; off < block.length; i++)
		{
			sha.update(params.getMasterSecret());
			// digest() resets sha, so round i is SHA-1(master secret, i), the same on every
			// member.
			sha.update((byte)i);
			byte[] d = sha.digest();
			int n = Math.min(d.length, block.length - off);
			System.arraycopy(d, 0, block, off, n);
			off += n;
		}
		Cipher cipher = Cipher.getInstance(suite.getCipherAlgorithm() + "/" + suite.getCipherType() + "/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(block, 0, suite.getKeySize(), suite.getCipherAlgorithm()),
				new IvParameterSpec(block, suite.getKeySize() + suite.getDigestSize(), blockSize));
		// SHA names SHA-1, as in the TLS suite names
		Mac mac = Mac.getInstance("SHA".equals(suite.getDigestAlgorithm()) ? "HmacSHA1" : "Hmac" + suite.getDigestAlgorithm());
		mac.init(new SecretKeySpec(block, suite.getKeySize(), suite.getDigestSize(), mac.getAlgorithm()));
		return new ConnectionState(cipher, mac);
	}

	/**
	 * The MAC ties the data to its sequence number (4 bytes), type (2 bytes), sender address and
	 * 4-byte port.
	 */
	private byte[] mac(Mac mac, int seq, Short type, ProcessId sender, byte[] data, int off, int len)
	{
		mac.update(ByteBuffer.allocate(6).putInt(seq).putShort(type.shortValue()).array());
		mac.update(sender.getAddress().getAddress());
		mac.update(ByteBuffer.allocate(4).putInt(sender.getPort()).array());
		mac.update(data, off, len);
		return mac.doFinal();
	}

	public void sendRecord(Record record)
	{
		try
		{
			byte[] data = record.getData();
			if (SGLv2ContentType.APPLICATION.equals(record.getType()))
			{
				data = protect(record);
			}
			ByteBuffer buffer = protocol.writeOne(new Record(record.getType(), record.getSenderId(), data));
			wrapper.send(buffer.array());
		}
		catch (GeneralSecurityException ex)
		{
			wrapper.onException(ex);
		}
	}

	private byte[] protect(Record record) throws GeneralSecurityException
	{
		if (writeState == null) throw new GeneralSecurityException("No write state: the handshake is not finished");
		if (writeState.getCipher() == null) return record.getData();
		// The number is read before the increment, so the first record uses the state's initial
		// number.
		int seq = writeState.getSequenceNumber();
		writeState.incrementSequenceNumber();
		byte[] data = record.getData();
		byte[] mac = mac(writeState.getMac(), seq, (Short)record.getType(), record.getSenderId(), data, 0, data.length);
		// doFinal returns the cipher to its initial IV, so every record starts from the same IV; a
		// random first block keeps equal data from giving equal cipher text.
		byte[] first = new byte[writeState.getCipher().getBlockSize()];
		random.nextBytes(first);
		Cipher cipher = writeState.getCipher();
		// update, update, doFinal chain one CBC stream; doFinal pads the MAC.
		byte[] head = cipher.update(first);
		byte[] body = cipher.update(data);
		byte[] tail = cipher.doFinal(mac);
		// update may return null when it has no full block to output.
		ByteBuffer out = ByteBuffer.allocate(4 + (head == null ? 0 : head.length) + (body == null ? 0 : body.length) + tail.length);
		out.putInt(seq);
		if (head != null) out.put(head);
		if (body != null) out.put(body);
		out.put(tail);
		return out.array();
	}

	/**
	 * Returns the data of an application record, or null if the record is refused.
	 */
	private byte[] unprotect(Record record)
	{
		// Records from a sender whose Finished has not been accepted are refused.
		ConnectionState state = (ConnectionState)readStates.get(record.getSenderId());
		if (state == null)
		{
			if (log.isWarnEnabled()) log.warn("Record refused: no read state for " + record.getSenderId());
			return null;
		}
		if (state.getCipher() == null) return record.getData();
		try
		{
			ByteBuffer in = ByteBuffer.wrap(record.getData());
			int seq = in.getInt();
			// Everything after the clear 4-byte sequence number is cipher text.
			byte[] plain = state.getCipher().doFinal(record.getData(), 4, in.remaining());
			int skip = state.getCipher().getBlockSize();
			int macSize = state.getMac().getMacLength();
			// Example: 48 plain bytes, 8-byte block, 20-byte MAC leave 20 data bytes.
			int len = plain.length - skip - macSize;
			if (len < 0) throw new GeneralSecurityException("record too short");
			byte[] mac = mac(state.getMac(), seq, (Short)record.getType(), record.getSenderId(), plain, skip, len);
			byte[] recvMac = new byte[macSize];
			System.arraycopy(plain, skip + len, recvMac, 0, macSize);
			// The MAC is checked before the sequence test, so a forged number cannot move the
			// counter.
			if (!MessageDigest.isEqual(mac, recvMac)) throw new GeneralSecurityException("bad record MAC");
			// a number already passed is a replay; a gap left by refused records is skipped
			if (seq < state.getSequenceNumber()) throw new GeneralSecurityException("replayed record");
			while (state.getSequenceNumber() <= seq) state.incrementSequenceNumber();
			// Reached only after the counter has moved past seq, to seq + 1.
			byte[] data = new byte[len];
			System.arraycopy(plain, skip, data, 0, len);
			return data;
		}
		catch (Exception ex)
		{
			if (log.isWarnEnabled()) log.warn("Record refused from " + record.getSenderId() + ": " + ex);
			return null;
		}
	}

	public void onData(ProcessId sId, byte[] ciphertext)
	{
		Record record;
		try
		{
			// Bytes that do not decode are dropped; only runtime exceptions are caught here.
			record = (Record)protocol.readOne(ByteBuffer.wrap(ciphertext));
		}
		catch (RuntimeException ex)
		{
			if (log.isWarnEnabled()) log.warn("Record refused from " + sId + ": " + ex);
			return;
		}
		// Only application records are decrypted; other types arrive in clear.
		if (SGLv2ContentType.APPLICATION.equals(record.getType()))
		{
			byte[] data = unprotect(record);
			if (data == null) return;
			record = new Record(record.getType(), record.getSenderId(), data);
		}
		// Records of a type with no receiver are dropped.
		RecordReceiver receiver = (RecordReceiver)receivers.get(record.getType());
		if (receiver == null)
		{
			if (log.isWarnEnabled()) log.warn("No receiver for record type " + record.getType());
			return;
		}
		receiver.onRecord(record);
	}
}
