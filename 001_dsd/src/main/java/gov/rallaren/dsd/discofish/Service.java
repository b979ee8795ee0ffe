/*
 * Client-side connection base: connect and disconnect flip the connected flag and call the
 * doConnect and doDisconnect hooks. When a hook fails, they restore the flag and wrap the cause in
 * ServiceException. The stream and flush accessors call connect first, so callers may use them
 * without connecting explicitly. createService follows the same path as
 * ServerService.createServerService: a static factory first, then http, https or igv2 by protocol.
 */
package gov.rallaren.dsd.discofish;

import gov.rallaren.dsd.discofish.services.http.HttpServiceImpl;
import gov.rallaren.dsd.discofish.services.igv2.IGService;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;

/**
 * Abstract class representing a client side service.
 * @stereotype Abstract Factory
 */
public abstract class Service extends Observable
{
    private static ServiceFactory serviceFactory = null;

    /**
     * Guards the hooks so doConnect and doDisconnect each run once per change of state.
     */
    private boolean connected = false;

    public Service()
    {
    }

    public boolean isConnected()
    {
        return connected;
    }

    public final void connect() throws IOException
    {
        if(!connected)
        {
            // Set before doConnect so that a nested connect, stream or flush call made inside the
            // hook does not connect again.
            connected = true;

            try
            {
                doConnect();
            }
            catch(IOException e)
            {
                // Reset so the next connect retries; a ServiceException from the hook is caught as
                // an IOException and wrapped again.
                connected = false;
                throw new ServiceException(e);
            }
        }
    }

    public final void disconnect() throws IOException
    {
        if(connected)
        {
            connected = false;

            try
            {
                doDisconnect();
            }
            catch(IOException e)
            {
                // Unlike ServerService.stop, a failed disconnect restores the flag, so the service
                // still counts as connected and disconnect can be retried.
                connected = true;
                throw new ServiceException(e);
            }
        }
    }

    public final OutputStream getOutputStream() throws IOException
    {
        // Connects lazily; once connected this returns at once, and a connect failure surfaces
        // here as a ServiceException.
        connect();

        return doGetOutputStream();
    }

    public final InputStream getInputStream() throws IOException
    {
        connect();

        return doGetInputStream();
    }

    public final void flush() throws IOException
    {
        // Flushing a service that was never used first runs doConnect.
        connect();

        doFlush();
    }

    protected abstract void doConnect() throws IOException;

    protected abstract void doDisconnect() throws IOException;

    protected abstract OutputStream doGetOutputStream() throws IOException;

    protected abstract InputStream doGetInputStream() throws IOException;

    protected abstract void doFlush() throws IOException;

    /**
     * An IOException from the custom factory is swallowed and handled like a null result; only an
     * unmatched protocol raises UnsupportedServiceException.
     */
    public static Service createService(ServiceDescription sd)
        throws IOException
    {
        Service service = null;

        try
        {
            if(serviceFactory !=null)
            {
                service = serviceFactory.createService(sd);
            }
        }
        catch(IOException ex)
        {
        }

        if(service == null)
        {
            String prot = sd.getProtocol();
            if(prot.equalsIgnoreCase("http") || prot.equalsIgnoreCase("https"))
            {
                service =
                    new gov.rallaren.dsd.discofish.services.http.HttpServiceImpl(sd);
            }
            else if(prot.equalsIgnoreCase("igv2"))
            {
                service =
                    new gov.rallaren.dsd.discofish.services.igv2.IGService(sd);
            }
            else
            {
                throw new UnsupportedServiceException(prot + " is unsupported");
            }
        }

        return service;
    }

    public static void setServiceFactory(ServiceFactory serviceFactory)
    {
        // One factory is shared by every Service; null restores plain protocol matching.
        Service.serviceFactory = serviceFactory;
    }
}
