/*
 * Hook consulted first by ServerService.createServerService; a null return falls back to protocol
 * matching.
 */
package gov.rallaren.dsd.discofish;

import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;

public interface ServerServiceFactory
{
    public ServerService createServerService(
        ServiceDescription sd) throws IOException;
}
