/*
 * Accepts TCP clients on a port and negotiates the protocol version for each one with a handshake.
 * Each client whose handshake yields version 2 is served by a handler thread placed in a shared
 * group that prints any uncaught exception. main parses options, loads the properties file into
 * InterGroup's shared Properties, builds the server and runs the accept loop on the main thread;
 * run offers the same loop for another thread. In the handshake the client sends a type-13 header
 * followed by 2-byte version numbers, and the server replies with a type-14 header and one 2-byte
 * version, or 0 when none matches.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.cnp.Header;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

public class InetServer implements Runnable {

    private static final String PROG_STRING = "InterGroup Node";
    private static final String VERSION_STRING = "1.5";
    /**
     * Must stay sorted, because main checks it with Arrays.binarySearch.
     */
    private static final int[] SUPPORTED_VERSIONS = { 2 };
    private ServerSocket sock_;
    private PrintWriter log_;
    /**
     * Chooses between the test handler and InetHandlerV2 for each accepted client.
     */
    private boolean test_;
    private ThreadGroup tg_;
    private int version_;

    /**
     * This constructor launches a node server which is waiting for connection on
     * the specified port. 
     *
     * @param port The port on which the server accepts connection.
     * @param file The log file, which can be "System.out", "System.err", 
     *             a file name or null (which means no log should be generated).
     * @param test True if no node should be started, and the server handles 
     *             requests only.
     * @exception IOException If an input/output error occurred.
     */
    public InetServer (int port, String file, boolean test, boolean netlog,
      String nlserv, int version) 
      throws IOException {
        // -1 means no -port option was given.
        if (port == -1) port = 1973;
	sock_ = new ServerSocket (port);
        if (file == null)
	    log_ = null;
	else if (file.equals ("System.out"))
	    log_ = new PrintWriter (System.out, true);
	else if (file.equals ("System.err"))
	    log_ = new PrintWriter (System.err, true);
	else
	    log_ = new PrintWriter (new BufferedWriter (new FileWriter (file)));
	test_ =  test;
	// One group per server, passed to every handler thread it starts.
	tg_ = new ISTGroup (this);
	version_ = version;
	if (netlog)
	  InterGroup.startNetLogger (nlserv);
    }

    protected void finalize () throws Throwable {
        InterGroup.stopNetLogger ();
        // interrupt all threads in this thread group except this one (Thread.destroy is gone)
        Thread t = Thread.currentThread ();    
	ThreadGroup tg = t.getThreadGroup ();
        Thread[] threads = null;
        // Repeats until only one thread in the group is active, interrupting the others again on
        // each pass.
        while (tg.activeCount () > 1) {
	    threads = new Thread [tg.activeCount ()];
	    tg.enumerate (threads);
	    for (int i = 0; i < threads.length; i++) {
	        if (threads[i] != t)
		    threads[i].interrupt ();
	    }
	}
    }

    /**
     * This methods accepts incoming connections, performs the protocol
     * handshake and starts a handler thread for each accepted client.
     */
    private void handleRequests () throws Exception {
	Socket s = null;
	// Counts only connections that get a version-2 handler, so each handler receives a distinct
	// number for its process id.
	int numConnect = 0;
        while (true) 
            try {

		s = sock_.accept ();
		writeToLog ("Accepting connection from: " 
			    + s.getInetAddress ());

		int version = 0;
		try {
			// A failed handshake is logged and leaves version at 0, so that client is not served.
			version = performHandshake (s.getInputStream (), s.getOutputStream (), version_);
		}
		catch (Exception ex) {
			writeToLog (s.getInetAddress () + ": " + ex);
		}

		if (version > 0) {

			Thread ch = null;

			// performHandshake returns only 0 or version_, so with the default version_ of 2 this
			// is the only branch taken.
			if (version == 2) {
				if (test_)
					ch = new InetTestHandlerV2(s.getInputStream (), s.getOutputStream (), log_, tg_, ++numConnect);
				else
					ch = new InetHandlerV2(s.getInputStream (), s.getOutputStream (), log_, tg_, ++numConnect);
			}

			ch.start ();
		}
            }
            catch (Exception ex) { throw ex; }
    }

    /**
     * Reads the whole payload two bytes at a time and keeps the first value equal to
     * allowedVersion. For example, with length 4, values 1 and 2 and allowedVersion 2, the second
     * pair matches and 2 is returned. A trailing odd byte is read but ignored. Consuming the whole
     * payload leaves the stream at the first request header.
     */
    public static int performHandshake (InputStream in, OutputStream out, int allowedVersion) throws IOException {

	DataInputStream din = new DataInputStream (in);
	DataOutputStream dout = new DataOutputStream (out);
        Header hdr = new Header ();
	hdr.fromStream (din);

	if (hdr.getType () != 13)
		throw new IOException ("Did not receive client handshake. Disconnecting.");

	int remaining = hdr.getLen ();
	if (remaining < 0)
		throw new IOException ("Invalid client handshake length. Disconnecting.");

	byte[] payload = new byte[2];

	int version = 0;
	int tmp = 0;
	boolean found = false;

	while (remaining > 0) {
		int n = Math.min (remaining, payload.length);
		din.readFully (payload, 0, n);
		remaining -= n;
		if (!found && n == payload.length) {
			tmp = Helper.byteArrayToUnsignedShort (payload, 0);
			if (tmp == allowedVersion) {
				version = tmp;
				found = true;
			}
		}
	}

	payload = new byte[2];
	// version is still 0 when no offered value matched; the reply then tells the client no version
	// was agreed.
	Helper.unsignedShortToByteArray (version, payload, 0);

	// Reply type 14 with no identifier and a 2-byte payload.
	hdr = new Header (14, null, payload.length);

	try {
		hdr.toStream (dout);
		dout.write (payload);
		dout.flush ();
		return version;
	}
	catch (Exception ex) {
		throw new IOException ("Couldn't send handshake. Disconnecting.");
	}
    }


    private void writeToLog (String s) {
        if (log_ != null) {
	    log_.println ("InetServer: " + s);
	    log_.flush ();
	}
    }

    /**
     * Returns after the loop fails; the cause is only logged.
     */
    public void run () {
        try {
	    handleRequests ();
        } catch (Throwable e) { writeToLog ("stopping request handling due to " + e); 
        }
    }

    public static void usage () {
        System.out.println ("usage: java InetServer [options]\n" +
	  "\nOptions:\n" +
	  "    -version num   the version of the client-node protocol to run: \n" +
	  "                      C++ client = 2 (default)\n" +
          "    -port num      the server accepts connection on this port\n" +
	  "                   (DEFAULT = 1973)\n" +
          "    -log name      logs the server actions to the file handle " +
            "specified \n" +
          "                   by name where:\n" +
	  "                      System.out logs to the output console\n" +
          "                      System.err logs to the error console\n" +
	  "                      otherwise logs to the file specified\n" +
	  "    -test          runs the server in test mode only, i.e. the node is \n" +
	  "                   not started\n" +
	  "    -netlog        enables logging of events to the NetLogger deamon\n" +
          "    -nlserv name   sets the name of the machine running the NetLogger deamon\n" +
	  "                      (DEFAULT = nlserver.example)\n" +
          "    -propFile name sets the name of the InterGroup properties file\n" +
	  "                      (DEFAULT = ig.prop)");
    }
    
    public static void main (String[] args) {
        try {
            InetServer serv = null;
	    int version = 2;
            int port = -1;
            String log = null;
            boolean test = false;
	    boolean netlog = false;
	    String nlserv = "nlserver.example";
	    String propFile = "ig.prop";

	    try {
	    for (int i = 0; i < args.length; i++) 
		if (args[i].equals ("-version")) {
		    // A version not in SUPPORTED_VERSIONS prints usage and exits with status 0.
		    version = new Integer (args[++i]).intValue ();
		    if (Arrays.binarySearch (SUPPORTED_VERSIONS, version) < 0)
		    {
			usage();
	            	System.exit(0);
		    }
		}
                else if (args[i].equals ("-port"))
                    port = new Integer (args[++i]).intValue ();
                else if (args[i].equals ("-log"))
                    log = args[++i];
		else if (args[i].equals ("-test"))
		    test = true;
		else if (args[i].equals ("-netlog"))
		    netlog = true;
		else if (args[i].equals ("-nlserv"))
		    nlserv = args[++i];
	        else if (args[i].equals ("-propFile"))
		    propFile = args[++i];
		else { usage (); System.exit (0); }
	    }
	    catch (IndexOutOfBoundsException ioobe) { usage (); System.exit (0); }

	    // Loaded into the shared Properties before the server is built; a missing file is silently
	    // ignored and the defaults stay.
	    try {
		FileInputStream fis = new FileInputStream (propFile);
		Properties prop = InterGroup.getProperties ();
		prop.load (fis);		    
	    } catch (FileNotFoundException fnfe) {}
			
	    System.out.println ("InterGroup Node - 1.5");
            serv = new InetServer (port, log, test, netlog, nlserv, version);
            // The accept loop runs on the main thread and leaves only by throwing, which is caught
            // below.
            serv.handleRequests ();	   

        } catch (Exception e) { System.out.println (e); System.exit (-1); }
	  catch (Error err) { System.out.println (err); System.exit (-1); }
        System.out.println ("Exiting program...");
	System.exit (0);
    }

    static class ISTGroup extends ThreadGroup {
        private final InetServer server;

        public ISTGroup (InetServer server) {
	    super ("InetServer thread group");
	    this.server = server;
	}

	/**
	 * Prints the time, the thread and the stack trace to standard error for any handler thread
	 * that dies from an uncaught throwable.
	 */
	public void uncaughtException (Thread t, Throwable e) {
	    System.err.println ("Current time: " + new Date () + 
              "\nThread throwing exception = " + t + "\nStack trace:");
	    e.printStackTrace (System.err);
	}

    }

}
