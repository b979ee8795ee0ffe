/*
 * Serves one client connection on its own thread. It reads framed requests (a Header, then a
 * payload of the length the header gives) and dispatches on the type: 1 CONNECT, 2 DISCONNECT, 3
 * JOIN, 4 LEAVE, 5 SEND. Each request is answered by sendResponse with a header that echoes the
 * request type and a RespPyld whose code is 0 for success and 1 for error. Joined groups live in
 * pgs_, keyed by the request's NetworkId. Each group has an InetRcvListener that writes group data
 * (type 11) and membership (type 12) frames back to the client over the same output stream, so
 * every frame write locks that stream. A read or dispatch failure, an unknown type or a DISCONNECT
 * ends in closeConnection, which leaves all groups and stops the loop.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.NetworkId;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConMemb;
import gov.rallaren.dsd.rsgc.ig.old.cnp.Header;
import gov.rallaren.dsd.rsgc.ig.old.cnp.RespPyld;
import gov.rallaren.dsd.rsgc.ig.old.node.PGv2;
import gov.rallaren.dsd.rsgc.ig.old.util.Exitable;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InetHandlerV2 extends Thread {

    /**
     * A JOIN payload is six bytes: an unsigned short TTL, a membership-list flag byte, a data-list
     * flag byte and an unsigned short reserved field, in that order.
     */
    private static final int JOIN_PAYLOAD_LENGTH = 6;
    /**
     * Written into byte 0 of every SEND buffer; it differs from the 0 that InetRcvListener.rcv
     * uses to mark membership messages.
     */
    private static final int CDATA_TYPE = 1;

    private ProcessId procName_;
    /**
     * Maps NetworkId to PGv2; it is locked by join, disconnect and close while they insert or
     * iterate.
     */
    private Map pgs_;
    /**
     * Set only after a successful CONNECT and cleared after DISCONNECT; JOIN, LEAVE and SEND are
     * rejected while it is false.
     */
    private boolean connected_;
    private DataInputStream in_;
    private DataOutputStream out_;
    private PrintWriter log_;
    private byte[] data_;
    private Header rcvHdr_;
    private Header sndHdr_;
    private RespPyld res_;
    private boolean run_;

    public InetHandlerV2 (InputStream in, OutputStream out, 
      PrintWriter log, ThreadGroup tg, int num) throws IOException {
        super (tg, "InetHandlerV2");
        in_ = new DataInputStream (new BufferedInputStream (in));
        out_ = new DataOutputStream (new BufferedOutputStream (out));
        log_ = log;
        pgs_ = new HashMap ();
        connected_ = false;
        data_ = new byte [60000];
        run_ = true;
        rcvHdr_ = new Header ();
        sndHdr_ = new Header ();
        res_ = new RespPyld ();
	// The assigned name of this connection, built from the local host and the per-server counter
	// num; it is the member id used for every group join and leave.
	procName_ = new ProcessId (InetAddress.getLocalHost (), num);
    }

    public void run () {
        try {
            if (log_ != null)
                writeToLog ("Started test handler thread");
            while (run_) {
	        // Blocks until a whole header arrives; an end of stream or a closed stream throws here
	        // and reaches the catch below.
	        rcvHdr_.fromStream (in_);
                if (log_ != null)
                    writeToLog ("Received header: " + rcvHdr_);

	        switch (rcvHdr_.getType ()) {
	        case 1:
		    if (connected_) {
		        // Each rejection path skips the declared payload first, so the next header read
		        // starts on a frame boundary; without this the payload bytes would be parsed as a
		        // header.
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (6, null, 
			  1, new String
			  ("CONNECT from already connected process -- " + 
			   procName_));
		        break;
		    }
		    if (rcvHdr_.getLen () != 0) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (6, null, 
			  1, 
			  new String ("CONNECT should not have a payload"));
			break;		      
		    }
		    // The client's suggested identifier is only logged; the reply always carries
		    // procName_.
		    onConnect (rcvHdr_.getIdentifier ());
		    connected_ = true;
		    break;
	        case 2:
		    if (!connected_) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (7, procName_, 
			  1, 
			  new String ("DISCONNECT from process that " + 
			  "is not connected"));
			break;
		    }
		    if (rcvHdr_.getLen () != 0) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (7, procName_, 
			  1, 
			  new String ("DISCONNECT should not have a payload"));
			break;
		    }
		    // DISCONNECT must name this connection's assigned name, not the name the client
		    // suggested.
		    if (!rcvHdr_.getIdentifier ().equals (procName_)) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (7, procName_, 
			  1, 
			  new String ("DISCONNECT does not contain the " +
			  "correct process name -- " + procName_));
			break;
		    }
		    onDisconnect ();
		    connected_ = false;
		    break;
	        case 3:
		    // JOIN checks run in this order: already joined, then connected, then an exact payload
		    // length of six.
		    if (pgs_.containsKey (rcvHdr_.getIdentifier ())) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (8, rcvHdr_.getIdentifier (), 
			  1, 
			  new String ("JOIN for already joined group"));
			break;
		    }
		    if (!connected_) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (8, rcvHdr_.getIdentifier (), 
			  1, 
			  new String ("JOIN from process that is not connected"));
			break;
		    }
		    if (rcvHdr_.getLen () != JOIN_PAYLOAD_LENGTH) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (8, rcvHdr_.getIdentifier (), 
			  1, 
			  new String ("JOIN payload length is not correct"));
			break;
		    }
		    // onJoin consumes the six payload bytes itself.
		    onJoin (rcvHdr_.getIdentifier (), rcvHdr_.getLen ());
		    break;
	        case 4:
		    if (!pgs_.containsKey (rcvHdr_.getIdentifier ())) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (9, rcvHdr_.getIdentifier (), 
			  1, 
			  new String ("LEAVE for not joined group"));
			break;
		    }
		    if (!connected_) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (9, rcvHdr_.getIdentifier (), 
			  1, 
			  new String ("LEAVE from process that is not connected"));
			break;
		    }
		    if (rcvHdr_.getLen () != 0) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (9, null, 1, 
			  new String ("LEAVE should not have a payload"));
			break;		      
		    }
		    onLeave (rcvHdr_.getIdentifier ());
		    break;
	        case 5:
		    if (!pgs_.containsKey (rcvHdr_.getIdentifier ())) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (10, rcvHdr_.getIdentifier (), 
			  1, 
			  new String ("SEND for not joined group"));
			break;
		    }
		    if (!connected_) {
		        skipBytes (rcvHdr_.getLen ());
			sendResponse (10, 
			  rcvHdr_.getIdentifier (), 1, 
			  new String ("SEND from process that is not connected"));
			break;
		    }
		    // A SEND payload of any length is read and forwarded by onSend.
		    onSend (rcvHdr_.getIdentifier (), rcvHdr_.getLen ());
		    break;
		default:
		    // closeConnection clears run_, so the loop ends after this iteration.
		    closeConnection ("Unknown type of message -- " + 
		      rcvHdr_.getType (), -1);
		}
	    }
	}
	catch (Exception e) { 
	    if (log_ != null)
	        writeToLog ("Problem with connection " + procName_); 
	    closeConnection (e.toString (), -1); 
	}
	catch (Error err) { 
	    if (log_ != null)
	        writeToLog ("Problem with connection " + procName_); 
	    closeConnection (err.toString (), -1); 
	}
	// Reached after a normal or a failed end of the loop.
	System.gc ();
    }

    /**
     * DataInputStream.skipBytes may skip fewer bytes than asked, so this loops. When it skips 0,
     * one read tells end of stream (-1, stop) apart from a short pause (count one byte). For
     * example, len 10 can go 4, then 6. Any exception stops skipping silently.
     */
    private void skipBytes (int len) {
        int skipped = 0;
	while (skipped < len) {
	    try {
	        int n = in_.skipBytes (len - skipped);
	        if (n == 0) {
	            if (in_.read () < 0) break;
	            n = 1;
	        }
	        skipped += n;
	    }
	    catch (Exception ex) {
	    	break;
	    }
	}
    }

    private void onConnect (NetworkId id) throws IOException {
        if (log_ != null) {
	    if (id != null)
	        writeToLog ("Suggested connection name : " + id);
	    writeToLog ("Connection name : " + procName_);
        }
	// The success reply (type 6, code 0) carries the assigned name as its identifier.
	sendResponse (6, procName_, 0, "");
    }

    /**
     * Leaves every joined group and sends one LEAVE response per group: code 0, or code 1 with the
     * exception text. It then acknowledges the DISCONNECT before closeConnection closes the
     * streams.
     */
    private void onDisconnect () throws IOException {
        PGv2 pg = null;
        synchronized (pgs_) {
	    Iterator it = pgs_.entrySet ().iterator ();
	    Map.Entry mpe = null;
	    NetworkId id = null;
	    while (it.hasNext ()) {
		mpe = (Map.Entry) (it.next ());
		id = (NetworkId) mpe.getKey ();
		pg = (PGv2) mpe.getValue ();
		try  {
		    pg.leave (procName_);
		    sendResponse (9, id, 
		      0, "Leave caused by disconnect");				    
		}
		catch (Exception ex) {
		    sendResponse (9, id, 
		      1, ex.toString ());
		}
		// Removing through the iterator avoids a ConcurrentModificationException; the emptied map
		// means closeConnection has nothing left to leave.
		it.remove ();
	    }
	    pgs_.clear ();
	}
	sendResponse (7, procName_, 0, "");
	try {
	    sleep (10);
	} catch (Exception ex) {}
	closeConnection ("Disconnected...Closing connection...", 
	  0);
    }

    private void onJoin (NetworkId id, int len) throws IOException {
        PGv2 pgCon = null;
        byte[] buf = new byte[len]; 
	in_.readFully (buf, 0, len);	  
	// A flag is true only when its byte is exactly 1; any other value turns that forwarding off.
	int ttl = Helper.byteArrayToUnsignedShort (buf, 0);
	boolean hasMembList = (buf[2] == 1);
	boolean hasDataList = (buf[3] == 1);
	int reserved = Helper.byteArrayToUnsignedShort (buf, 4);
        try {
            // On failure the payload has already been consumed, so returning after the error
            // response keeps the stream aligned.
            pgCon = PGv2.getInstance (new ProcessGroupId (id.getInetSocketAddress ()), ttl, procName_);
        } catch(Exception e) {
	    e.printStackTrace ();
            sendResponse (8, id, 1, 
	      e.toString ());
	    return;
        }
        // The success reply goes out before the join is attempted, so a failed join produces a
        // second, error reply to the same request.
        sendResponse (8, id, 0, "");

        // The listener writes to the same out_ as this handler; both lock that object so frames do
        // not interleave.
        RcvListener ici = new InetRcvListener (out_, id, 
          hasMembList, hasDataList, pgCon, procName_);

        try {
            pgCon.join (procName_, ici);
        } catch(Exception e) {
            e.printStackTrace ();
            sendResponse (8, id, 1, 
	      e.toString ());
	    return;
        }
	synchronized (pgs_) {
	    // Registered only after join succeeds, so a failed join leaves no entry and a retry is
	    // accepted.
	    pgs_.put (id, pgCon);
	}
    }

    /**
     * Callback that PGv2 invokes for each message delivered to one group. It drops the first byte
     * and forwards the rest to the client under the group's id, when forwarding was enabled at
     * JOIN.
     */
    class InetRcvListener implements Exitable, RcvListener {

	/**
	 * Byte 0 is the message tag and is never sent to the client. For example, a 101-byte buffer
	 * yields header length 100 and bytes 1 to 100.
	 */
	private static final int DATA_OFF = 1;

	private DataOutputStream out;
	private boolean hasml;
	private boolean hasdl;
	private NetworkId group;
	private byte[] buf;
        private Header sndHdr;
	private PGv2 pg;
	private ProcessId me;

	public InetRcvListener (DataOutputStream out, NetworkId group, 
	  boolean hasMembList, boolean hasDataList, PGv2 pg, ProcessId me) {
	    this.pg = pg;
	    this.me = me;
	    this.out = out;
	    this.group = group;
	    hasml = hasMembList;
	    hasdl = hasDataList;
	    sndHdr = new Header ();
	}

	private void sendMsg (byte[] data) throws IOException {
	    int len = data.length - DATA_OFF;
	    sndHdr.update (11, group, len);

	    // The header and body are written under one lock so a handler response or another
	    // listener's frame cannot land between them.
	    synchronized (out) {
		sndHdr.toStream (out);
		out.write (data, DATA_OFF, len);
		out.flush ();
	    }
	    if (log_ != null) {
		writeToLog ("msg - " + group + " - len = " + len);
		writeToLog ("sending header: " + sndHdr);
	    }
	}

	private void sendMembMsg (byte[] data) throws IOException {
	    int len = data.length - DATA_OFF;
	    sndHdr.update (12, group, len);

	    synchronized (out) {
		sndHdr.toStream (out);
		out.write (data, DATA_OFF, len);
		out.flush ();
	    }
	    if (log_ != null) {
		writeToLog ("memb - " + group + " - len = " + len);
		writeToLog ("sending header: " + sndHdr);
	    }
	}

	public void exit () {
	    hasml = false;
	    hasdl = false;
	    if (out != null) {
	        try {
	            // Closes the stream that is also the handler's out_.
	            out.close ();
	        } catch (Exception ex) {}
	        out = null;
            }
	    group = null;
	    buf = null;
	    sndHdr = null;
	}

	/**
	 * Always returns 0. Send errors are swallowed, so delivery keeps going without notice when the
	 * client stream fails.
	 */
	public int rcv (Object data) {
	    buf = (byte[]) data;
	    // first byte 0 marks a membership message, anything else is data
	    if (buf[0] == 0) {
		if (hasml) {
		    try {
			sendMembMsg (buf);
		    }
		    catch (Exception ex) {}
		}
		// once its own leave comes back, the connection lets go of the group
		ConMemb cm = new ConMemb (buf);
		if (cm.getType () == 2 && cm.getMemb ().contains (me))
		    PGv2.freeInstance (pg, me);
	    }
	    else {
		if (hasdl) {
		    try {
			sendMsg (buf);
		    }
		    catch (Exception ex) {}
		}
	    }
	    return 0;
	}
    }

    private void onLeave (NetworkId pg) throws IOException {
        // Removed before the ack and the leave, and outside the pgs_ lock; a failing leave adds a
        // second, error reply.
        PGv2 pgCon = (PGv2) pgs_.remove (pg);
	try {
	    sendResponse (9, pg, 0, "");
	    pgCon.leave (procName_);
	} catch (Exception e) {
	    sendResponse (9, pg, 1, e.toString ());
	}

    }

    private void onSend (NetworkId id, int len) throws IOException {

        // One extra slot holds the tag. A payload of 100 bytes fills indices 1 to 100 and
        // CDATA_TYPE goes into index 0.
        byte[] buf = new byte[len+1];
	in_.readFully (buf, 1, len);    
        buf[0] = CDATA_TYPE;
            
        PGv2 pgCon = (PGv2) pgs_.get (id);
        if (pgCon != null)
            pgCon.send (buf);
	else
	    sendResponse (10, id, 1, 
	      new String ("Group connection does not exist anymore"));
	sendResponse (10, id, 0, "");	
    }

    /**
     * Reuses the shared res_ and sndHdr_ objects. The method lock keeps two callers from
     * overwriting them mid-frame, and the out_ lock orders the frame against listener writes.
     */
    private synchronized void sendResponse (int req, NetworkId group, 
      int respCode, String respMsg) throws IOException {
        res_.update (respCode, respMsg);
        sndHdr_.update (req, group, res_.getLength ());

	synchronized (out_) {
	    sndHdr_.toStream (out_);
	    res_.send (out_);
	    out_.flush ();
	}
	if (log_ != null) {
	    writeToLog (req + " - " + group + " - " + 
	      respCode + " - " + respMsg);
	    writeToLog ("sent header: " + sndHdr_);
	}
    }

    /**
     * Dereferences log_, so every caller first checks it for null.
     */
    private void writeToLog (String s) {
        log_.println ("InetHandlerV2: " + procName_ + " " + s + "\n");
        log_.flush ();
    }

    /**
     * Closes both streams first, which makes a blocked read in run fail. It then leaves every
     * remaining group, logging any failure, and clears run_ so the loop exits.
     */
    private void closeConnection (String s, int exitVal) {
        if (log_ != null) {
	    writeToLog (s);
	    writeToLog ("Closing connection");
	}
        try {
	    in_.close ();
	    out_.close ();
        } catch (IOException ioe) {}

	if (log_ != null)
            log_.flush ();

	PGv2 pg = null;
	synchronized (pgs_) {
	    Iterator it = pgs_.entrySet ().iterator ();
	    Map.Entry mpe = null;
	    while (it.hasNext ()) {
		mpe = (Map.Entry) (it.next ());
		pg = (PGv2) mpe.getValue ();
		try { 
		    pg.leave (procName_); 
		} 
		catch (Exception ex) { 
		    Helper.error (this, ex, ex.toString ()); 
		}
		it.remove ();
	    }
	    pgs_.clear ();
	}

        run_ = false;
        interrupt ();

	procName_ = null;
	pgs_ = null;
	in_ = null;
	out_ = null;
	log_ = null;
	data_ = null;
	rcvHdr_ = null;
	sndHdr_ = null;
	res_ = null;
    }
}
