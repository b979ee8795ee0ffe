/*
 * Connects the layer stack to a CNP peer over a Transport. startUp connects, sends a client hello
 * carrying version 2, checks the node hello, sets the running flag and starts a thread on run().
 * Events coming down from the upper layer are dispatched by type in onSendEvent and written to the
 * transport output stream as a Header followed by a payload. The receive thread reads one header
 * at a time, turns responses, data and membership messages into events, and passes them to the
 * upper layer. If the receive thread fails, it shuts the layer down and sends a shutdown event
 * upward.
 */
package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.ig.util.DeliveryType;
import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.MembershipType;
import gov.rallaren.dsd.rsgc.ig.util.NetIdentifier;
import gov.rallaren.dsd.rsgc.util.Event;
import gov.rallaren.dsd.rsgc.util.EventFactory;
import gov.rallaren.dsd.rsgc.util.Layer;
import gov.rallaren.dsd.rsgc.util.RSGCException;
import gov.rallaren.dsd.rsgc.util.Status;
import gov.rallaren.dsd.rsgc.util.Transport;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.StringTokenizer;

/*
 * This class must eventually schedule events delivered from the network on a
 * separate thread.  Currently we are just running all events as they are
 * received on the main network thread
 */
public class CNPLayer extends Layer implements Runnable {
    /**
     * Sent in the client hello and required in the node hello; any other node version makes
     * startUp fail.
     */
    private static final int SUPPORTED_VERSION = 2;
    
    private Transport transport;
    /**
     * Becomes true only after the handshake succeeds and is cleared by shutDown; every send method
     * checks it, and the receive loop tests it between messages.
     */
    private boolean running;
    
    public CNPLayer(Transport transport) {
        this.transport = transport;
        this.running = false;
    }
    
    // ----------------------------------------------------------------------
    //                     Public Methods
    // ----------------------------------------------------------------------
    
    public void onSendEvent(Event event) throws RSGCException {
        // Types 3 to 8 need a started layer; type 7 and every other unlisted type throw
        // IllegalArgumentException.
        switch (event.getType()) {
            case 1:
                startUp();
                break;

            case 2:
                shutDown();
                break;

            case 3:
                sendConnectEvent(event);
                break;

            case 4:
                sendDisconnectEvent(event);
                break;

            case 5:
                sendJoinEvent(event);
                break;

            case 6:
                sendLeaveEvent(event);
                break;

            case 8:
                sendDataEvent(event);
                break;

            default:
                throw new IllegalArgumentException(
                  "The provided event is not known by this layer");
        }
    }

    /**
     * Incoming traffic comes from the run thread reading the transport, not from a lower layer.
     */
    public void onReceiveEvent(Event event) {
        throw new UnsupportedOperationException(
          "This layer has no layer below it");
    }
    
    // Process events from the network.
    public void run() {
        try {
            // One stream serves every message, so each handler must consume exactly getLen() bytes
            // to keep the next header aligned; processData and processMemb read exactly that many.
            DataInputStream in = new DataInputStream(transport.getInputStream());

            Header rcvHdr = null;
            Event event = null;
            
            // The flag is checked only before each header read, so a message already being read is
            // finished first.
            while (running) {
                rcvHdr = new Header();
                rcvHdr.fromStream(in);
            
                switch (rcvHdr.getType()) {
                case Constants.CONNECT_RES:
                    event = processResponse(in, rcvHdr, EventFactory.createConnectEvent());
                    break;
                case Constants.DISCONNECT_RES:
                    event = processResponse(in, rcvHdr, EventFactory.createDisconnectEvent());
                    break;
                case Constants.JOIN_RES:
                    event = processResponse(in, rcvHdr, EventFactory.createJoinEvent());
                    break;
                case Constants.LEAVE_RES:
                    event = processResponse(in, rcvHdr, EventFactory.createLeaveEvent());
                    break;
                // A send response produces no upward event; a nonzero code throws, which ends the
                // loop and shuts the layer down.
                case Constants.SEND_RES:
                    verifyResponse(in, rcvHdr);
                    continue;
                case Constants.RECEIVE:
                    event = processData(in, rcvHdr);
                    break;
                case Constants.MEMB:
                    event = processMemb(in, rcvHdr);
                    break;
                default:
                    // An unknown type cannot be skipped because its length is unused, so the
                    // thread stops instead.
                    throw new IllegalArgumentException(
                      "Received unexpected header type " + rcvHdr.getType());
                }
                
                // Delivery runs synchronously on the receive thread, so the next message is not
                // read until the upper layer returns.
                getUpperLayer().onReceiveEvent(event);
            }
        }
        catch (Throwable e) {
            System.out.println("NEED TO LOG HERE INSTEAD");
            e.printStackTrace();
                
            try {
                shutDown();
            }
            catch (RSGCException ee) {
                System.out.println("NEED TO LOG HERE INSTEAD");
                ee.printStackTrace();
            }
            finally {
                try {
                    getUpperLayer().onReceiveEvent(EventFactory.createShutdownEvent());
                }
                catch (Exception ee) {
                    System.out.println("NEED TO LOG HERE INSTEAD");
                    ee.printStackTrace();
                }
            }
        }
        
        // Reached both after a normal stop and after the failure handling above.
        System.out.println("exiting thread");
    }
    
    // ----------------------------------------------------------------------
    //                     Private Methods
    // ----------------------------------------------------------------------
    
    // Sending Methods
    
    private void sendConnectEvent(Event event) throws RSGCException {
        // Each send method repeats this check, so sends before startUp or after shutDown throw
        // IllegalStateException.
        if (!running) {
            throw new IllegalStateException(
              "Must startUp this layer before sending");
        }
        
        Identifier identifier = (Identifier)event.get("IDENTIFIER");
        // An empty payload gives a header length of 0, so only the type and identifier are sent.
        sendCNPMessage(Constants.CONNECT_REQ, identifier, new byte[] {});
    }

    private void sendDisconnectEvent(Event event) throws RSGCException {
        if (!running) {
            throw new IllegalStateException(
              "Must startUp this layer before sending");
        }
        
        Identifier identifier = (Identifier)event.get("IDENTIFIER");
        sendCNPMessage(Constants.DISCONNECT_REQ, identifier, new byte[] {});
    }

    private void sendJoinEvent(Event event) throws RSGCException {
        if (!running) {
            throw new IllegalStateException(
              "Must startUp this layer before sending");
        }
        
        Identifier identifier = (Identifier)event.get("IDENTIFIER");
        
        // Each key must hold the cast type; a value of another type throws ClassCastException
        // before anything is written.
        int ttl = ((Integer)event.get("TTL")).intValue();
        boolean wantMemb = ((Boolean)event.get("WANT_MEMB")).booleanValue();
        boolean wantData = ((Boolean)event.get("WANT_DATA")).booleanValue();
        int deliveryType = deliveryTypeToCNP((DeliveryType)event.get("DELIVERY_TYPE"));
        
        // Six bytes: TTL in 0-1, membership flag in 2, data flag in 3, delivery type in 4-5. For
        // TTL 1, both flags true and RTO, the fields are 1, 1, 1, 1.
        byte[] payload = new byte[Constants.JOIN_REQ_PYLD_LEN];
        Helper.unsignedShortToByteArray(ttl, payload, 0);
        payload[2] = wantMemb ? (byte)1 : (byte)0;
        payload[3] = wantData ? (byte)1 : (byte)0;
        Helper.unsignedShortToByteArray(deliveryType, payload, 4);
        sendCNPMessage(Constants.JOIN_REQ, identifier, payload);
    }

    private void sendLeaveEvent(Event event) throws RSGCException {
        if (!running) {
            throw new IllegalStateException(
              "Must startUp this layer before sending");
        }
        
        Identifier identifier = (Identifier)event.get("IDENTIFIER");
        sendCNPMessage(Constants.LEAVE_REQ, identifier, new byte[] {});
    }

    private void sendDataEvent(Event event) throws RSGCException {
        if (!running) {
            throw new IllegalStateException(
              "Must startUp this layer before sending");
        }
        
        Identifier identifier = (Identifier)event.get("IDENTIFIER");
        Identifier sender = (Identifier)event.get("SENDER");
        byte[] payload = (byte[])event.get("PAYLOAD");
        
        NetIdentifier nid = null;
        
        try {
            // A null identifier leaves nid null, and null is handed to the Header.
            if (identifier != null) {
                nid = createNetIdentifier(identifier);
            }
            
            // The payload is preceded by the 20 byte sender identifier.
            OutputStream out = transport.getOutputStream();
            // The length counts the sender bytes as well as the payload, so a 5-byte "hello"
            // payload gives a length of 25.
            Header header = new Header(Constants.SEND_REQ, nid,
              payload.length + 20);
            header.toStream(out);
            // Unlike the destination, the sender is parsed with no null check.
            out.write(createNetIdentifier(sender).toByteArray());
            out.write(payload);
            out.flush();
        }
        catch (IOException e) {
            throw new RSGCException(e.getMessage());
        }
    }

    /**
     * Shared framing for the requests without a sender: a header holding type, optional identifier
     * and payload length, then the payload, then a flush so the message goes out at once.
     */
    private void sendCNPMessage(int msgType, Identifier identifier, byte[] payload)
      throws RSGCException
    {
        NetIdentifier nid = null;
        
        try {
            if (identifier != null) {
                nid = createNetIdentifier(identifier);
            }
            
            OutputStream out = transport.getOutputStream();
            Header header = new Header(msgType, nid, payload.length);
            header.toStream(out);
            out.write(payload);
            out.flush();
        }
        catch (IOException e) {
            throw new RSGCException(e.getMessage());
        }
    }

    // Only RTO is supported.
    private int deliveryTypeToCNP(DeliveryType delType) {
        // Anything other than RTO is rejected, and a null delivery type throws
        // NullPointerException from the equals call.
        if (delType.equals(DeliveryType.RTO)) {
            return Constants.RTO;
        }
        
        throw new IllegalArgumentException(
          new StringBuffer()
            .append("The DELIVERY_TYPE ")
            .append(delType)
            .append(" is unknown to CNP")
            .toString()
        );
    }

    // Lifecycle Methods
    
    private void startUp() throws RSGCException {
        // A second startUp throws. Because running is set only after the handshake, a failed
        // handshake leaves the layer stopped.
        if (running) {
            throw new IllegalStateException("CNPLayer already started");
        }
        
        try {
            // The hello exchange runs synchronously on the caller's thread before the receive
            // thread exists, so run() never sees a NODE_HELLO.
            transport.connect();
            sendClientHello();
            receiveNodeHello();
            running = true;
            // The new thread runs run() on this same instance and shares the running flag and
            // transport.
            new Thread(this).start();
        }
        catch (IOException e) {
            throw new RSGCException(e.getMessage());
        }
    }
    
    private void sendClientHello() throws RSGCException {
        try {
            OutputStream out = transport.getOutputStream();
            // The two-byte version forms the whole hello payload.
            byte[] payload = Helper.unsignedShortToByteArray(SUPPORTED_VERSION);
            Header header = new Header(Constants.CLIENT_HELLO, null, payload.length);
            header.toStream(out);
            out.write(payload);
            out.flush();
        }
        catch (IOException e) {
            throw new RSGCException(e.getMessage());
        }
    }
    
    private void receiveNodeHello() throws RSGCException {
        try {
            DataInputStream in = new DataInputStream(transport.getInputStream());

            Header rcvHdr = new Header();
            rcvHdr.fromStream(in);
            
            if (rcvHdr.getType() != Constants.NODE_HELLO) {
                throw new RSGCException("Did not receive other end of handshake");
            }

            // Two bytes are needed for the version. A longer payload is read in full and only its
            // first two bytes are used: a length of 4 reads 4 bytes and checks bytes 0-1.
            if (rcvHdr.getLen() < 2) {
                throw new RSGCException("Invalid node hello length " + rcvHdr.getLen());
            }

            byte[] payload = new byte[rcvHdr.getLen()];
            in.readFully(payload);

            int nodeVersion = Helper.byteArrayToUnsignedShort(payload, 0);

            if (nodeVersion != SUPPORTED_VERSION) {
                throw new RSGCException("Unsupported CNP version");
            }
        }
        catch (IOException e) {
            throw new RSGCException(e.getMessage());
        }
    }
    
    private void shutDown() throws RSGCException {
        try {
            // Cleared before disconnecting, so the flag is already false even if disconnect
            // throws.
            running = false;
            transport.disconnect();
        }
        catch (IOException e) {
            throw new RSGCException(e.getMessage());
        }
    }
    
    // Message Processing Methods
    
    // Throws if the send response reports a failure.
    private void verifyResponse(DataInputStream in, Header rcvHdr)
      throws IOException, RSGCException
    {
        // A nonzero code throws here on the receive thread, which triggers shutdown.
        RespPyld payload = new RespPyld(in, rcvHdr.getLen());

        if (payload.getCode() != 0) {
            throw new RSGCException("Data was not sent: " + payload);
        }
    }

    /**
     * Fills the event the caller created for the response type, so one method serves all four
     * response kinds.
     */
    private Event processResponse(DataInputStream in, Header rcvHdr, Event event)
      throws IOException
    {
        RespPyld payload = new RespPyld(in, rcvHdr.getLen());
        // The header's network identifier is turned back into the "proc[id]" text form through
        // toString.
        event.put("IDENTIFIER", new Identifier(rcvHdr.getIdentifier().toString()));
        event.put("STATUS", createStatusFromResponsePayload(payload));
        return event;
    }

    private Event processData(DataInputStream in, Header rcvHdr)
      throws IOException
    {
        byte[] sender = new byte[20];
        // The length must cover the 20-byte sender: a length of 25 yields a 5-byte payload, and a
        // length of 19 throws.
        if (rcvHdr.getLen() < sender.length) {
            throw new IOException("Invalid data message length " + rcvHdr.getLen());
        }
        in.readFully(sender);
        byte[] payload = new byte[rcvHdr.getLen() - sender.length];
        in.readFully(payload);

        Event event = EventFactory.createDataEvent();
        event.put("IDENTIFIER", new Identifier(rcvHdr.getIdentifier().toString()));
        event.put("SENDER", new Identifier(new NetIdentifier(sender, 0).toString()));
        event.put("PAYLOAD", payload);
        return event;
    }

    private Event processMemb(DataInputStream in, Header rcvHdr)
      throws IOException, RSGCException
    {
        // Four bytes are needed: the membership type in 0-1 and the entry count in 2-3.
        if (rcvHdr.getLen() < 4) {
            throw new RSGCException("Invalid membership message length " +
                                    rcvHdr.getLen());
        }
        byte[] payload = new byte[rcvHdr.getLen()];
        in.readFully(payload);
        Event event = EventFactory.createMembershipEvent();
        event.put("IDENTIFIER", new Identifier(rcvHdr.getIdentifier().toString()));
        
        event.put("MEMB_TYPE",
          CNPtoMembershipType(Helper.byteArrayToUnsignedShort(payload, 0)));
          
        int numProc = Helper.byteArrayToUnsignedShort(payload, 2);
        // The count must fit in the payload: 3 entries need 4 + 60 = 64 bytes, so a 60-byte
        // payload throws. Trailing extra bytes are accepted.
        if (4 + numProc * 20 > payload.length) {
            throw new RSGCException("Membership count " + numProc +
                                    " exceeds message length " + payload.length);
        }
        // Entries are held in a set, so duplicate identifiers collapse into one.
        HashSet s = new HashSet(numProc);
        
        for (int i = 0; i < numProc; i++) {
            s.add(new Identifier(new NetIdentifier(payload,
                                                   4 + i *
                                                   20)
              .toString()));
        }
        
        event.put("MEMB_SET", s);
        return event;
    }
    
    /**
     * Any value other than 1 or 2 throws, and on the receive thread this shuts the layer down.
     */
    private MembershipType CNPtoMembershipType(int cnpType) throws RSGCException {
        switch(cnpType) {
        case 1:
            return MembershipType.ADD;
        case 2:
            return MembershipType.REMOVE;
        default:
            throw new RSGCException("Unknown CNP membership type (" +
                                    cnpType + ") received from remote");
        }
    }
    
// Helper Methods
    
    // Parses an identifier of the form "proc[id]".
    private NetIdentifier createNetIdentifier(Identifier identifier) throws IOException
    {
        StringTokenizer st = new StringTokenizer(identifier.toString(), "[");
        String proc = st.nextToken();
        StringTokenizer st2 = new StringTokenizer(st.nextToken(), "]");
        long nid = Long.parseLong(st2.nextToken());
        return new NetIdentifier(proc, nid);
    }
    
    /**
     * The status copies the response code and text; a code of 0 is what verifyResponse treats as
     * success.
     */
    private Status createStatusFromResponsePayload(RespPyld payload) {
        return new Status(payload.getCode(), payload.getString());
    }
    

    /**
     * Only prints a line when the object is collected.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        System.out.println("GC - CNPLayer");
    }
}
