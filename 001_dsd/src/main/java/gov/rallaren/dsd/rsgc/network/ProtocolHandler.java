package gov.rallaren.dsd.rsgc.network;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A new protocol (such as Serialization, HTTP, NNTP, IMAP, SMTP, POP,
 * etc.) can be implemented by implementing this interface.
 * <p>
 * The protocol receives a byte buffer from the NetAgent with some
 * amount of bytes. The implementation of this interface should read the
 * appropriate information from this byte array and return an Object when
 * a complete request has been loaded.
 */
public interface ProtocolHandler {
	/**
	 * Read the data from the buffer and return one object if the request is
	 * complete and ready for processing.
	 */
	public abstract Object readOne(ByteBuffer buffer);

	/**
	 * Returns the ByteBuffer containing the data for the object in the order
	 * appropriate for sending to the NetAgent.
	 */
	public abstract ByteBuffer writeOne(Object msg)
			throws IllegalArgumentException;

	/**
	 * Read the data from the buffer and return as many objects as are
	 * ready for processing.
	 */
	public abstract List readMany(ByteBuffer buffer);

	/**
	 * Returns the ByteBuffer containing the data for the objects in the list in
	 * the order appropriate for sending to the NetAgent.
	 */
	public abstract ByteBuffer writeMany(List msg)
			throws IllegalArgumentException;
}
