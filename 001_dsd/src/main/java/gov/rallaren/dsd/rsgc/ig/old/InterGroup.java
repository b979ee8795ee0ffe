package gov.rallaren.dsd.rsgc.ig.old;

import gov.rallaren.dsd.rsgc.ig.old.node.IGRM;
import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;

import java.io.IOException;
import java.util.Properties;
import java.util.Timer;

public final class InterGroup {

    /**
     * @return ME
     */
    public static ProcID getID() throws IOException {
        // Lazy creation without synchronization, so two threads calling this at once can each
        // build an IP4ProcID.
        if (ME == null)
            ME = new IP4ProcID();

        return ME;
    }

    /**
     * @return CON
     */
    public static Control getControl() {
        if (CON == null)
            CON = Control.CON;

        return CON;
    }

    /**
     * @return TIMER
     */
    public static Timer getTimer() {
        if (TIMER == null)
            TIMER = new Timer();

        return TIMER;
    }

    /**
     * @return RM
     */
    public static IGRM getRM() {
        // ME, CON and TIMER are obtained through their getters, which build them if not yet set.
        if (RM == null) {
            try {
                RM = new IGRM(getID(), getControl(), getTimer());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        return RM;
    }

    /**
     * @return the InterGroup properties
     */
    public static Properties getProperties() {
        // Created once and shared; every caller reads and writes the same Properties object.
        return properties;
    }

    /**
     * Start the NetLogger daemon. This is a no-op.
     * 
     * @param nlserv -
     *            IP address/DNS hostname of NetLogger server. Can be null.
     */
    public static void startNetLogger(String nlserv) {

    }

    /**
     * Stop the NetLogger daemon. This is a no-op.
     */
    public static void stopNetLogger() {

    }

    /**
     * Log an event. This is a no-op.
     * 
     * @return always 0.
     * @param event
     *            Event string
     * @param userData
     *            user-defined data . Can be null. NetLogger key/value pairs
     *            should be separated by whitespace.
     */
    public static int writeNetLog(String event, String userData) {
        // Always returns zero; nothing is logged.
        return 0;
    }

    private static ProcID     ME    = null;

    private static Control    CON   = null;

    private static Timer      TIMER = null;

    private static IGRM       RM    = null;

    /**
     * used for accessing InterGroup properties
     */
    private static final Properties properties = new Properties();
}
