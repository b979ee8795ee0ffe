package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.net.InetAddress;

/**
 * <p>Description: <code>LocalFlatControl</code> is the flat
 * group implementation of the control layer.</p>
 * 
 */
public class LocalFlatControl implements Control {

    // Constants for the control group
    private static final String DEF_GROUP =
        new String("224.24.25.23");
    private static final int DEF_PORT = 6045;
    private static final int DEF_TTL = 127;

    // Information maintained for local and global group
    private final LocalInfo linfo_;

    // Information maintained locally for each process
    private ProcID me_;
    private final Info info_;

    // Control information sending layer
    private final GlobalSendModule gsm_;
    
    public LocalFlatControl() {
        // set up local information
        try {
            // Any failure here ends the process through Helper.exit. The steps below assume me_ is
            // set.
            me_ = InterGroup.getID();
        } catch (Exception e) {
            Helper.exit(this, "Couldn't create an InetAddress for this host");
        }
        // Info must exist before the send module and comm, since both hold references to it.
        linfo_ = new LocalInfo();
        info_ = new Info(me_, linfo_);

        // create the control communication layer
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(DEF_GROUP);
        } catch (Exception e) {
            Helper.exit(this, "Couldn't create an InetAddress on the control group");
        }

        // start the sending module
        gsm_ = new GlobalSendModule(info_);

        // now start the communication layers
        GlobalComm gcom = null;
        try {
            // The send module doubles as the DataDist, so received packet sizes tune its send
            // interval.
            gcom = new GlobalComm(addr, DEF_PORT, DEF_TTL, me_, gsm_, info_);
        } catch (Exception e) {
            Helper.exit(this, "Couldn't create a socket to the control group");
        }

        // add the communication layer to the send module
        gsm_.setComm(gcom);

        // join the control multicast group
        try {
            gcom.joinGroup();
        } catch (Exception e) {
            Helper.exit(this, "Couldn't join the control group");
        }

        // start the control sending layer
        gsm_.start(); 
        try {
            // This gives time for peers' messages to arrive before callers read acks or distances.
            Thread.sleep(5000L);
        } catch (Exception e) {		
        }
    }

    /**
     * Adds a process group to the information layer.
     */
    public long addGroup(PGID pg) {
        return linfo_.addGroup(pg);
    }
    
    /**
     * Removes a process group from the information layer.
     */
    public void removeGroup(PGID pg) {
        linfo_.removeGroup(pg);
    }
    
    /**
     * Gets the distance to neighbors. Will return 
     * -1 if no neighbor is found.
     */
    public long getDistance(ProcID sender) {
        return info_.getDistance(sender);
    }

    /**
     * Gets the global acknowledgement.
     */
    public long getAck() {
        // The returned ack is kept 25 below the system ack as a fixed margin.
        return linfo_.getSysAck()-25L;
    }

    /**
     * Sets the local acknowledgement.
     */
    public void setAck(PGID pg, long ack) {
        linfo_.setAck(pg, ack);
    }
    
}
