/*
 * Sends and receives UDP multicast datagrams that start with a fixed four-byte magic number,
 * followed by a payload whose first byte must equal VERSION. The three-argument constructor opens
 * the socket, and joinGroup joins the group and starts a thread running run. That thread checks
 * each packet in processPacket(DatagramPacket) and passes the payload after the magic number to
 * the subclass's processPacket(byte[]). Outgoing objects are serialized by send(NetObject) into
 * one shared buffer. Receive failures go to an ExceptionHandler that ignores them unless
 * setExceptionHandler installs another.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public abstract class MultiComm implements Runnable, SendListener {

    // Bytes added to the payload length when reporting the size of a sent packet
    private static final int ENCAPSULATION_LENGTH = 32;
    public static final int MAX_PACKET_SIZE = 65504;
    protected static final byte[] MAGIC_NUMBER =
        Helper.unsignedIntToByteArray(1825118467L);
    /**
     * The magic number fills bytes 0-3 of every packet, so the payload starts at DATA_OFF, which
     * is byte 4.
     */
    protected static final int MC_OFF = 0;
    protected static final int MC_LEN = 4;
    protected static final int DATA_OFF = MC_OFF + MC_LEN;
    protected static final byte VERSION = 1;

    private MulticastSocket sock_;
    private InetAddress addr_;
    private final byte[] sendBuf_;
    private volatile boolean run_;
    protected ExceptionHandler eh_ = new NullExceptionHandler();
    /**
     * Each warning below is printed at most once per instance, but the bad packet is still
     * rejected every time.
     */
    private boolean issuedMagic = false;
    private boolean issuedVersion = false;

    /**
     * Copies the magic number into the send buffer once, so send(NetObject) never writes it again;
     * no socket is opened here.
     */
    public MultiComm() {
        sendBuf_ = new byte[MAX_PACKET_SIZE];
      
        System.arraycopy(MAGIC_NUMBER, 0, sendBuf_, 0, MC_LEN);
    }
    
    public MultiComm(InetAddress addr, int port, int ttl) throws IOException {
        this(); 
        if (!addr.isMulticastAddress()) {
            throw new IOException("The address supplied " + addr +
                                  " is not a multicast address.");
        }
        addr_ = addr;
        sock_ = new MulticastSocket(port);
        sock_.setTimeToLive(ttl);
    }

    public void joinGroup() throws IOException {
        sock_.joinGroup(addr_); //join group allows us to receive packets
	run_ = true;
	
        Thread t = new Thread(this, new StringBuffer("MultiComm(").append(addr_).
                              append(")").toString());
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * run_ is cleared first, and closing the socket unblocks the pending receive; sock_ is then
     * null, so run does not report the resulting exception.
     */
    public void leaveGroup() {
        run_ = false;
        if (sock_ != null) {
            try {
                sock_.leaveGroup(addr_);
            } catch (Exception ex) {
            }
            sock_.close();
            sock_ = null;
        }
        addr_ = null;
        eh_ = null;
    }

    /**
     * Adapts the SendListener call: an argument that is not a NetObject raises
     * IllegalArgumentException, and an IOException is swallowed so the caller sees -1.
     */
    public int send(Object o) { 
        int rc = -1;
        
        if (o instanceof NetObject) { 
            try {
                rc = send((NetObject) o);
            } catch (IOException ioe) {
            }
        } else {
            throw new IllegalArgumentException("The argument must implement the NetObject interface");
        }

        return rc;   
    }

    /**
     * Example: a 12-byte Timestamp payload gives a length of 4 + 12 = 16, and the lower send
     * reports 16 + 32 = 48.
     */
    public int send(NetObject o) throws IOException {
        //the magic number is already at the start of the send buffer
	int length = DATA_OFF;

	//put the data from the object after it
	length += o.toByteArray(sendBuf_, DATA_OFF);

        return send(sendBuf_, length);
    }
    
    protected int send(byte[] buf, int length) throws IOException {
        // Sends to the group on the socket's own local port, so instances bound to the same port
        // receive each other's packets.
        DatagramPacket dp = new DatagramPacket(buf, length, addr_,
                                               sock_.getLocalPort());
        sock_.send(dp);
        return (length + ENCAPSULATION_LENGTH);
    }

    public void setExceptionHandler(ExceptionHandler eh) {
        eh_ = eh;
    }

    public int getPort() {
        return sock_.getLocalPort();
    }

    public int getTimeToLive() throws IOException {
        return sock_.getTimeToLive();
    }
    
    protected void processPacket(DatagramPacket dgp) {
        byte[] data = dgp.getData();

	//checking magic number
        for (int i = 0; i < MC_LEN; i++) { 
            if (MAGIC_NUMBER[i] != data[i]) {
                if (!issuedMagic) {
                    System.out.println("WARNING: The multicast group/port pair (" +
                                       addr_ + "[" + sock_.getLocalPort() + "]" +
                                       ") contains data from non-InterGroup applications.  " +
                                       "You may consider switching to another group/port");
                    issuedMagic = true;
                }
                throw new RuntimeException("MAGIC NUMBER does not match");
            }
        }
        // Copies only the received length minus the magic number, because the receive buffer is
        // reused and may hold older bytes past dgp.getLength().
        byte[] newData = new byte[dgp.getLength() - DATA_OFF];

        //checks the version of the app we're talking to
        System.arraycopy(data, DATA_OFF, newData, 0, newData.length);
        // send(NetObject) writes no version byte itself, so a sender's toByteArray output must
        // begin with VERSION for receivers to accept it.
        if (VERSION != newData[0]) {
            if (!issuedVersion) {
                System.out.println("WARNING: The multicast group/port pair (" +
                                   addr_ + "[" + sock_.getLocalPort() + "]" +
                                   ") contains " +
				   " InterGroup applications that are using a newer version.  " +
				   "In order to communicate with these applications you should obtain a " +
                                   "new version of the software from http://downloads.example/intergroup/");
                issuedVersion = true;
            }
            throw new RuntimeException("Newer version of protocol detected");
        }

	//the version matches; hand the payload to the subclass
        processPacket(newData);
    }

    protected abstract void processPacket(byte[] data);
    
    public void run() {

	//the receive buffer
        final byte[] data = new byte[MAX_PACKET_SIZE];
        
	//the run loop to get our messages
        while (run_) {
            try {
                DatagramPacket dgp = new DatagramPacket(data, data.length);

                sock_.receive(dgp); // Blocks
                processPacket(dgp);
            } catch (Exception e) {
                // A null socket means leaveGroup has run, so exceptions from the closed socket are
                // dropped.
                if (sock_ != null) {
                    eh_.handleException(Thread.currentThread(), this, e);
                }
            }
        }
    }
}
