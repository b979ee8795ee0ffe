package gov.rallaren.dsd.rsgc.ig.old.node.control;

import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

/**
 * Control is the interface for the testing control layer.
 * 
 */
public interface Control {

    /**
     * Adds a process group to the information layer.
     */
    public long addGroup(PGID pg);

    /**
     * Removes a process group from the information layer.
     */
    public void removeGroup(PGID pg);

    /**
     * Sets the local acknowledgement.
     */
    public void setAck(PGID pg, long ack);

    /**
     * Gets the global acknowledgement.
     */
    public long getAck();

    /**
     * Gets the distance to neighbors. Will return 
     * -1 if no neighbor is found.
     */
    public long getDistance(ProcID sender);

    /**
     * This shared instance is built when the class loads. Its constructor joins the multicast
     * group and blocks for five seconds.
     */
    public static final Control CON = new LocalFlatControl();

}
