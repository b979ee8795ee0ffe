/*
 * Server-side service base: start and stop call the subclass hooks doStart and doStop only when
 * the running flag changes, and a caller-set ServiceHandler receives the work delegated to the
 * service. Instances come from createServerService. It asks a process-wide factory first, then
 * picks an HTTP or igv2 implementation from the description's protocol.
 */
package gov.rallaren.dsd.discofish;

import gov.rallaren.dsd.discofish.services.http.HttpServerService;
import gov.rallaren.dsd.discofish.services.igv2.IGServerService;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;
import java.util.Observable;

public abstract class ServerService extends Observable 
{
    /**
     * Shared by every ServerService; while null, createServerService uses only its built-in
     * protocol matching.
     */
    private static ServerServiceFactory serviceFactory = null;

    /**
     * The ServiceHandler for this service is where actual Service requests
     * are delegated.
     * @label handles
     * @directed
     */
    private ServiceHandler handler = null;

    /**
     * Set before doStart runs, so a nested start call made from inside doStart returns without
     * starting twice.
     */
    private boolean running = false;

    public ServerService()
    {
    }

    public final void start() throws IOException
    {
        if(!running)
        {
            running = true;

            try
            {
                doStart();
            }
            catch(IOException ioe)
            {
                // Cleared so a later start can retry; ServiceException is itself an IOException,
                // so a ServiceException thrown by doStart is wrapped once more here.
                running = false;
                throw new ServiceException(ioe);
            }
        }
    }

    public final void stop() throws IOException
    {
        if(running)
        {
            // Cleared before doStop, so the service reads as stopped even if doStop throws.
            running = false;

            doStop();
        }
    }

    public final ServiceHandler getHandler()
    {
        return handler;
    }

    public final void setHandler(ServiceHandler handler)
    {
        this.handler = handler;
    }

    protected abstract void doStart() throws IOException;

    protected abstract void doStop() throws IOException;

    public boolean isRunning()
    {
        return running;
    }

    /**
     * The installed factory wins when it returns non-null. A null result or an IOException from it
     * falls through to case-insensitive protocol matching. For example "HTTPS" gives
     * HttpServerService and "IgV2" gives IGServerService, while any other protocol throws
     * UnsupportedServiceException.
     */
    public static ServerService createServerService(
        ServiceDescription sd)
        throws IOException
    {
        ServerService service = null;

        try
        {
            if(serviceFactory !=null)
            {
                service = serviceFactory.createServerService(sd);
            }
        }
        catch(IOException ex)
        {
        }

        if(service == null)
        {
            String prot = sd.getProtocol();
            if(prot.equalsIgnoreCase("http") || prot.equalsIgnoreCase("https"))
                service = new gov.rallaren.dsd.discofish.services.http.HttpServerService(sd);
            else if(prot.equalsIgnoreCase("igv2"))
                service = new gov.rallaren.dsd.discofish.services.igv2.IGServerService(sd);
            else
            {
                throw new UnsupportedServiceException(prot + " is unsupported");
            }
        }

        return service;
    }

    /**
     * Replaces the factory for every later call; passing null returns to protocol matching alone.
     */
    public static void setServerServiceFactory(ServerServiceFactory serviceFactory)
    {
        ServerService.serviceFactory = serviceFactory;
    }
}
