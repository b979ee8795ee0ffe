/*
 * Manages one ServerService per service description, all sharing the ServiceHandler given at
 * construction. setServiceDescription stops any running servers and rebuilds the list; start then
 * starts them in order and stop stops them. The running flag makes a repeated start or stop a
 * no-op, so servers rebuilt by setServiceDescription run only after another call to start.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates, starts and stops the server services
 * for the configured service descriptions.
 */
public class NetworkHandler {

    private ServiceHandler serviceHandler = null;
    private List serverList = new ArrayList();
    /**
     * Set only after every server in the list has started.
     */
    private boolean running = false;

    public NetworkHandler(ServiceHandler serviceHandler) {
        if (serviceHandler == null) {
            ScishareLog.error(this, "ServiceHandler is null", "", null);
            throw new NullPointerException("ServiceHandler is null");
        }
        this.serviceHandler = serviceHandler;
    }

    public void setServiceDescription(ServiceDescription[] serviceDescs)
            throws IOException {

        if (serviceDescs == null) {
            ScishareLog.error(this, "ServiceDescription[] is null", "", null);
            throw new NullPointerException("ServiceDescription[] is null");
        }

        // Running servers are stopped before the list is cleared, so none keep running without
        // being tracked.
        stop();
        serverList.clear();

        boolean networkUp = false;
        for (int i = 0; i < serviceDescs.length; i++) {
            ServerService server = ServerService.
                    createServerService(serviceDescs[i]);
            server.setHandler(serviceHandler);
            serverList.add(server);
            networkUp = true;
        }
        // An empty array throws only after the old servers have been stopped and cleared, leaving
        // nothing to start.
        if (!networkUp) {
            ScishareLog.warn(this, "Couldn't set network descriptions ", "",null);
            throw new ServiceException("Couldn't start any network services");
        }
    }

    public void start() throws IOException {

        if (running) return;
        for (int i = 0; i < serverList.size(); i++) {
            ServerService server =
                    (ServerService) serverList.get(i);
            ScishareLog.debug(this, "starting server service", server);
            // If server i fails to start, the finally block stops servers i-1 down to 0 and logs
            // any that fail to stop. The original exception then propagates, so running stays
            // false. Example: if the third of three fails, the second and then the first are
            // stopped.
            boolean started = false;
            try {
                server.start();
                started = true;
            } finally {
                if (!started) {
                    for (int j = i - 1; j >= 0; j--) {
                        try {
                            ((ServerService) serverList.get(j)).stop();
                        } catch (Exception e) {
                            ScishareLog.warn(this, "Couldn't stop server service", "", null);
                        }
                    }
                }
            }
        }
        running = true;
    }



    /**
     * shutdown the network servers
     */
    public void stop() throws IOException {

        // If any server.stop throws, the remaining servers are not stopped and running stays true.
        if (!running) return;
        for (int i = 0; i < serverList.size(); i++) {
            ServerService server =
                    (ServerService) serverList.get(i);
            server.stop();
        }
        running = false;
    }


}
