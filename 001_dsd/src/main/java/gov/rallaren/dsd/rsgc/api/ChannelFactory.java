package gov.rallaren.dsd.rsgc.api;

import gov.rallaren.dsd.rsgc.exceptions.RSGCException;
import gov.rallaren.dsd.rsgc.util.Node;

import java.util.Properties;

/**
 * This interface is implemented by the RSGC groupware.  The
 * ChannelFactory allows the creation of Channels.
 */
public interface ChannelFactory {

    /**
     * Create a Channel using the properties specified in the passed
     * in Properties structure.
     * @param properties - Properties specifying how to set up.
     * @return Channel representing local process.
     * @throws RSGCException
     */
    Channel createChannel(Properties properties) throws RSGCException;

    /**
     * Create a protocol stack using the properties specified in the
     * passed in Properties structure.
     * @param properties - Properties specifying how to set up.
     * @param localProcessId - ProcessId to be used to communicate with
     * remote peers.
     * @param processGroupId - ProcessGroupId associated with process
     * group to join.
     * @return Protocol stack.
     * @throws RSGCException
     */
    Node createProtocol(Properties properties,
                        ProcessId localProcessId, ProcessGroupId processGroupId)
            throws RSGCException;

}
