/*
 * Callbacks a ServerService's handler receives: a client Service to serve, an exception, or a raw
 * Set.
 */
package gov.rallaren.dsd.discofish;

import java.io.IOException;
import java.util.Set;

public interface ServiceHandler
{
    public void handleService(ServerService ss, Service s)
        throws IOException;

    public void handleException(ServerService ss, Exception s);

    public void handleMembership(ServerService ss, Set ms);
}
