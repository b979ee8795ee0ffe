/*
 * Hook consulted first by Service.createService; returning null falls back to protocol matching.
 */
package gov.rallaren.dsd.discofish;

import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;

public interface ServiceFactory
{
    public Service createService(ServiceDescription sd) throws IOException;
}
