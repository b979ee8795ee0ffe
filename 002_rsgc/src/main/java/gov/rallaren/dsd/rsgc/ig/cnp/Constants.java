package gov.rallaren.dsd.rsgc.ig.cnp;

/**
 * Just hold some constants that are needed all over the place.
 *
 */
public interface Constants  {
    public static final String OK_STRING = "";

    // List of possible DeliveryTypes.
    public static final int RTO = 1;

    // Message Types
    public final static int CONNECT_REQ = 1;
    public final static int DISCONNECT_REQ = 2;
    public final static int JOIN_REQ = 3;
    public final static int LEAVE_REQ = 4;
    public final static int SEND_REQ = 5;
    public final static int CONNECT_RES = 6;
    public final static int DISCONNECT_RES = 7;
    public final static int JOIN_RES = 8;
    public final static int LEAVE_RES = 9;
    public final static int SEND_RES = 10;
    public final static int RECEIVE = 11;
    public final static int MEMB = 12;
    public final static int CLIENT_HELLO = 13;
    public final static int NODE_HELLO = 14;
    
    /**
     * Port 1973.
     */
    public static final int INET_PORT = 1973;
    
    // Versions of CNP
    public static final int V1 = 1;
    public static final int V2 = 2;
    
    // Payload length of join request.
    // unsigned short + unsigned byte + unsigned byte + unsigned short
    public static final int JOIN_REQ_PYLD_LEN = 6;
}
