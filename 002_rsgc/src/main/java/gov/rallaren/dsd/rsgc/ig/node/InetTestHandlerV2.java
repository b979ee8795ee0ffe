/*
 * Thread that serves one test client over a stream pair, reading a header per loop and dispatching
 * on its type: 1 connect, 2 disconnect, 3 join, 4 leave, 5 send. Each request gets a response
 * whose type is the request type plus five (6 to 10), with code 0 on success or 1 and an error
 * text when a state or length check fails. Rejected requests have their payload skipped so the
 * next header read stays aligned. Joined groups live in pgs_, and data echoes (type 11) and
 * membership messages (type 12) go out only if the last JOIN asked for them. An unknown type, any
 * exception or a successful disconnect ends the loop through closeConnection.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.NetworkId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;
import gov.rallaren.dsd.rsgc.ig.old.cnp.Header;
import gov.rallaren.dsd.rsgc.ig.old.cnp.RespPyld;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//////
//////  Test protocol handler thread.
//////
public class InetTestHandlerV2 extends Thread {

    // The checked constants
    private static final int JOIN_PAYLOAD_LENGTH = 6;

    // The socket streams
    private DataInputStream in_;
    /**
     * Buffered, so every send must flush; it is also the lock that keeps a header and its payload
     * together on the wire.
     */
    private DataOutputStream out_;

    // The log device
    private PrintWriter log_;

    // The process name
    private ProcessId procName_;

    // The process groups
    private Map pgs_;

    // The connection state
    private boolean connected_;

    // The data
    private byte[] data_;

    // The message pieces
    private Header rcvHdr_;
    /**
     * Reused for every outgoing header, so each send overwrites it with update before writing it.
     */
    private Header sndHdr_;
    private RespPyld res_;

    // The want's
    private boolean wantMemb_;
    /**
     * These are single fields, so the flags from the most recent JOIN apply to every joined group.
     */
    private boolean wantData_;

    // Loop control
    private boolean run_;

    // Constructor
    public InetTestHandlerV2(InputStream in, OutputStream out, PrintWriter log, ThreadGroup tg,
			     int num) throws IOException { 
	super(tg, "InetTestHandlerV2");
	in_ = new DataInputStream(new BufferedInputStream(in));
	out_ = new DataOutputStream(new BufferedOutputStream(out));
	log_ = log;
	pgs_ = new HashMap();
	connected_ = false;
	data_ = new byte[60000];
	run_ = true;
	rcvHdr_ = new Header();
	sndHdr_ = new Header();
	res_ = new RespPyld();
	// The name handed out on CONNECT is the local host address plus the caller's number, and
	// DISCONNECT must carry exactly this identifier; getLocalHost can throw UnknownHostException,
	// which is why the constructor throws IOException.
	procName_ = new ProcessId(InetAddress.getLocalHost(), num);
    }

    // THE MAIN METHOD
    public void run() {
	try {
	    if (log_ != null) {
		writeToLog("Started test handler thread");
	    }
	    while (run_) {
		// Blocks until a header arrives; every branch must then consume exactly getLen() payload
		// bytes, by reading them in a handler or through skipBytes.
		rcvHdr_.fromStream(in_);
		if (log_ != null) {
		    writeToLog("Received header: " + rcvHdr_);
		}
		switch (rcvHdr_.getType()) {
		case 1:
		if (connected_) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(6, null, 1, new String("CONNECT from already connected process -- " + procName_));
		} else if (rcvHdr_.getLen() != 0) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(6, null, 1, new String("CONNECT should not have a payload"));
		} else {
		    // The client's suggested identifier is only logged; the reply always assigns
		    // procName_.
		    onConnect(rcvHdr_.getIdentifier());
		    connected_ = true;
		}
		break;
		case 2:
		if (!connected_) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(7, procName_, 1, new String("DISCONNECT from process that is not connected"));
		} else if (rcvHdr_.getLen() != 0) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(7, procName_, 1, new String("DISCONNECT should not have a payload"));
		} else if (!rcvHdr_.getIdentifier().equals(procName_)) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(7, procName_, 1, new String("DISCONNECT does not contain the correct process name -- " + procName_));
		} else {
		    onDisconnect();
		    connected_ = false;
		}
		break;
		case 3:
		// The group check comes before the connection check, so a repeated JOIN is reported as
		// already joined even when the client is not connected.
		if (pgs_.containsKey(rcvHdr_.getIdentifier())) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(8, rcvHdr_.getIdentifier(), 1, new String("JOIN for already joined group"));
		} else if (!connected_) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(8, rcvHdr_.getIdentifier(), 1, new String("JOIN from process that is not connected"));
		} else if (rcvHdr_.getLen() != JOIN_PAYLOAD_LENGTH) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(8, rcvHdr_.getIdentifier(), 1, new String("JOIN payload length is not correct"));
		} else {
		    onJoin(rcvHdr_.getIdentifier(), rcvHdr_.getLen());
		}
		break;
		case 4:
		if (!pgs_.containsKey(rcvHdr_.getIdentifier())) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(9, rcvHdr_.getIdentifier(), 1, new String("LEAVE for not joined group"));
		} else if (!connected_) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(9, rcvHdr_.getIdentifier(), 1, new String("LEAVE from process that is not connected"));
		} else if (rcvHdr_.getLen() != 0) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(9, null, 1, new String("LEAVE should not have a payload"));
		} else {
		    onLeave(rcvHdr_.getIdentifier());
		}
		break;
		case 5:
		if (!pgs_.containsKey(rcvHdr_.getIdentifier())) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(10, rcvHdr_.getIdentifier(), 1, new String("SEND for not joined group"));
		} else if (!connected_) {
		    skipBytes(rcvHdr_.getLen());
		    sendResponse(10, rcvHdr_.getIdentifier(), 1, new String("SEND from process that is not connected"));
		} else {
		    // SEND accepts a payload of any length, including zero.
		    onSend(rcvHdr_.getIdentifier(), rcvHdr_.getLen());
		}
		break;
		default:
		// The payload is not skipped here because the stream can no longer be realigned, so the
		// connection is dropped instead.
		closeConnection("Unknown type of message -- " + rcvHdr_.getType(), -1);
		break;
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    // If a handler already closed the streams, its next write can throw and lands here;
	    // closeConnection ignores close errors, so calling it a second time is harmless.
	    closeConnection(e.toString(), -1);
	} catch (Error err) {
	    closeConnection(err.toString(), -1);
	}
    }

    /**
     * DataInputStream.skipBytes may skip fewer bytes than asked, so this loops; for example, len
     * 10 might go as 6 and then 4, and a len of zero or less skips nothing.
     */
    private void skipBytes(int len) {
	if (log_ != null) {
	    writeToLog("Skipping " + len + " bytes");
	}
	int skipped = 0;
	while (skipped < len) {
	    try {
		int n = in_.skipBytes(len - skipped);
		// skipBytes returns 0 at end of stream, which would otherwise loop forever.
		if (n <= 0) {
		    closeConnection("End of stream while skipping payload", -1);
		    return;
		}
		skipped += n;
	    } catch (Exception ex) {
		if (in_ == null) {
		    return;
		}
		closeConnection(ex.toString(), -1);
		return;
	    }
	}
    }

    private void onConnect(NetworkId id) 
	throws IOException
    {	
	if (log_ != null) {
	    if (id != null) {
		writeToLog("Suggested connection name : " + id);
	    }
	    writeToLog("Connection name : " + procName_);
	}
	// Code 0 with an empty message signals success; the header identifier carries the assigned
	// name.
	sendResponse(6, procName_, 0, "");
    } // onConnect()

    private void onDisconnect() 
	throws IOException
    {
	NetworkId id;
	Iterator it = pgs_.keySet().iterator();
	while (it.hasNext()) {
	    id = (NetworkId)it.next();
	    // Each joined group gets a leave-type membership message and a LEAVE response, as if the
	    // client had left it explicitly.
	    sendMembMessage(id, createMembData(2));
	    sendResponse(9, id, 0, "");
	}
	// Cleared after the loop, since removing entries while iterating the key set would throw
	// ConcurrentModificationException.
	pgs_.clear();
	// Send DISCONNECT response
	sendResponse(7, procName_, 0, "");
	// Sleep here to allow response to be sent out, 
	// then close the connection
	try {
	    Thread.sleep(10);
	} catch (Exception ex) {
	}
	closeConnection("Disconnected...Closing connection...", 0);
    } // onDisconnect()

    /**
     * Builds 24 bytes: the type (1 for join, 2 for leave) at offset 0, a fixed 1 at offset 2, and
     * procName_'s socket address in the 20 bytes from offset 4.
     */
    private byte[] createMembData(int type) {
	byte[] data = new byte[24];
	
	Helper.unsignedShortToByteArray(type, data, 0);
	Helper.unsignedShortToByteArray(1, data, 2);
	// The wrapped buffer starts at index 4 with its limit at 24, so the address is written
	// straight into data.
	CNPv3Protocol.putInetSocketAddress(ByteBuffer.wrap(data, 4, 20), procName_.getInetSocketAddress());

	return data;
    }

    private void onJoin(NetworkId id, int len)
	throws IOException
    {
	int ttl;
	int delType;
	// run() has already checked that len is JOIN_PAYLOAD_LENGTH, so this reads exactly 6 bytes.
	byte[] buf = new byte[len];
	in_.readFully(buf, 0, len);
	ttl = Helper.byteArrayToUnsignedShort(buf, 0);
	// Only a byte value of exactly 1 counts as true; any other value means false.
	wantMemb_ = (buf[2] == 1) ? true : false;
	wantData_ = (buf[3] == 1) ? true : false;
	delType = Helper.byteArrayToUnsignedShort(buf, 4);
	if (log_ != null) {
	    writeToLog("onJoin() - " + id + " - " + ttl + " - " + wantMemb_ + " - " + wantData_ + " - " + delType);
	}
        // Join the group
	pgs_.put(id, this);
	// Send reponse
	sendResponse(8, id, 0, "");
	// Send membership message
	sendMembMessage(id, createMembData(1));
    }
        
    private void onLeave(NetworkId id)
	throws IOException
    {
	// Remove from the process group
	pgs_.remove(id);
	// Send leave response
	sendResponse(9, id, 0, "");
	// Send membership changed
	sendMembMessage(id, createMembData(2));
    }

  
    private void onSend(NetworkId id, int len)
	throws IOException 
    {	
	byte[] buf = new byte[len];
	// The whole payload is read even when wantData_ is false, which keeps the stream aligned.
	in_.readFully(buf, 0, len);
	if (log_ != null) {
	    writeToLog("onSend() - " + new String(buf));
	}
	sendResponse(10, id, 0, "");
	// Echoes the same bytes back to the sender as a type 11 message.
	sendMessage(id, buf);
    }
        
    private void sendResponse(int req, NetworkId id,
			      int respCode, String respMsg)
	throws IOException
    {
	if (log_ != null) {
	    writeToLog("Response:\n"+
		       "\t" + req + "\n" +
		       "\t" + id + "\n" +
		       "\t" + respCode + "\n" +
		       "\t" + respMsg);
	}
	// Create the payload
	res_.update(respCode, respMsg);
	// Create the header
	sndHdr_.update(req, id, res_.getLength());
	synchronized (out_) {
	    // Send it
	    sndHdr_.toStream(out_);
	    // Now send the response payload
	    res_.send(out_);
	    out_.flush();
        }
    }
        
    private void sendMessage(NetworkId id, byte[] data)
	throws IOException 
    {	
	// When data was not requested at join time, the message is silently dropped.
	if (wantData_) {
	    if (log_ != null) {
		writeToLog("Rcv:\n"+
			   "\t" + 11 + "\n" +
			   "\t" + id + "\n" +
			   "\t" + data.length + "\n");
	    }
	    // Create the header
	    sndHdr_.update(11, id, data.length);
	    synchronized (out_) {
		sndHdr_.toStream(out_);
		out_.write(data, 0, data.length);
		out_.flush();
            }
	}
    }

    private void sendMembMessage(NetworkId id, byte[] data)
	throws IOException 
    {
	// Membership messages are dropped unless the last JOIN set the membership flag.
	if (wantMemb_) {
	    if (log_ != null) {
		writeToLog("Rcv:\n"+
			   "\t" + 12 + "\n" +
			   "\t" + id + "\n" +
			   "\t" + data.length + "\n");
	    }
	    // Create the header
	    sndHdr_.update(12, id, data.length);
	    synchronized (out_) {
		sndHdr_.toStream(out_);
		out_.write(data, 0, data.length);
		out_.flush();
            }
	}
    }

    private void writeToLog(String s) {
	// Dereferences log_ directly, so every caller checks it for null first.
	log_.println("InetTestHandlerV2: " + procName_ + " " + s + "\n");
	log_.flush();
    }

    private void closeConnection(String s,
				 int exitVal)
    {
	if (log_ != null) {
	    writeToLog(s);
	    writeToLog("Closing connection");
	}
	
	try {
	    // Close errors are ignored; closing out_ also flushes any bytes still buffered.
	    in_.close();
	    out_.close();
	} catch (IOException ioe) {
	}

	if (log_ != null) {
	    log_.flush();
	}

	// run() finishes its current iteration and then leaves the loop.
	run_ = false;
	
	interrupt();
    }

}
