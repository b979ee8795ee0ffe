package gov.rallaren.dsd.rsgc.ig.control;

import gov.rallaren.dsd.rsgc.ig.InterGroup;
import gov.rallaren.dsd.rsgc.ig.util.Helper;
import gov.rallaren.dsd.rsgc.ig.util.PGID;
import gov.rallaren.dsd.rsgc.ig.util.ProcID;

import java.net.InetAddress;

/** This class aims to be a complete wrapper around all the distributed
 * stuff that is going on in the control layer.
 */
public class LocalFlatControl implements Control {

	// The default group and port
	private final static String DEF_GROUP = new String("224.24.25.23");
	private final static int DEF_PORT = 6045;
	private final static int DEF_TTL = 127;

	// The local information about the process
	private LocalInfo linfo_;

	// My ProcID
	private ProcID me_;

	// The global information about the processes
	private Info info_;

	//The SendModule that is responsible for sending all data out onto
	//the global group
	private GlobalSendModule gsm_;

	/**
	 * Order matters: info_ needs me_, gsm_ needs info_, the comm needs gsm_, and the comm must be
	 * set on gsm_ before gsm_ starts sending.
	 */
	public LocalFlatControl() {
		//First I need to do some small bootstrapping.  I need to figure
                //out my ProcID
		try {
			// Any failure here ends the process through Helper.exit, so me_ is set before
			// LocalInfo and Info are built from it.
			me_ = InterGroup.getID();
		}
		catch (Exception e) {
			Helper.exit(this,
							"Couldn't create an InetAddress for this host");
		}
		
		linfo_ = new LocalInfo();
		info_ = new Info(me_, linfo_);

		/* I need to create an InetAddress that represents the group to which
		 * I want to join
		 */
		InetAddress addr = null;
		try {
			addr = InetAddress.getByName(DEF_GROUP);
		}
		catch (Exception e) {
			Helper.exit(this,
							"Couldn't create an InetAddress on the control group");
		}
		/* Create a GlobalSendModule that does all the sending for this node */
		gsm_ = new GlobalSendModule(info_);

		/* Create the communication object for the control group from the
		 * group address, port, ttl and my ProcID
		 */

		GlobalComm gcom = null;
		try {
			// If this fails the constructor still goes on to gcom.joinGroup, so it relies on
			// Helper.exit not returning.
			gcom = new GlobalComm(addr, DEF_PORT, DEF_TTL, me_, gsm_, info_);
		}
		catch (Exception e) {
			/* Either there is a problem creating the socket, of the port
			 * is already in use..
			 */
			Helper.exit(this,
							"Couldn't create a socket to the control group");
		}
		//Now I need to add it to the send module
		
		gsm_.setComm(gcom);

		/* Now I need to join the control group */
		try {
			gcom.joinGroup();
		}
		catch (Exception e) {
			Helper.exit(this,
							"Couldn't join the control group");
		}

		/* Now I need to start the send module */
		gsm_.start();
		try {
			// Gives the send module five seconds to run before the constructor returns; an
			// interrupt only shortens the wait.
			Thread.sleep(5000);
		}
		catch (Exception e) {
			//This is just a good intentioned 'sleep'.
		}
	}

	public long addGroup(PGID pg) {
		return linfo_.addGroup(pg);
	}

	public void removeGroup(PGID pg) {
		linfo_.removeGroup(pg);
	}

	public long getDistance(ProcID sender) {
		return info_.getDistance(sender);
	}

	/**
	 * Reports 25 below the system ack, for example a system ack of 1000 gives 975.
	 */
	public long getAck() {
		//I need to get the System ack
		return linfo_.getSysAck()-25;
	}

	public void setAck(PGID pg, long ack) {
		linfo_.setAck(pg, ack);
	}
	
}
