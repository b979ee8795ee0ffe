package gov.rallaren.dsd.discofish.nodes;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.discofish.UnsupportedServiceException;
import gov.rallaren.dsd.rdmf.Database;
import gov.rallaren.dsd.rdmf.DatabaseException;
import gov.rallaren.dsd.rdmf.Node;
import gov.rallaren.dsd.rdmf.elements.Envelope;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.QueryResponseMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that implements a {@link Node} with a single database
 * that handles remote queries over the specified network interfaces.
 */
public class GenericNode extends Observable implements Node {
    private Database database;
    /**
     * Shared by all instances; the first constructor call names it after its own runtime class,
     * and later instances reuse it.
     */
    private static Log log = null;

    // a list of network services
    private ArrayList serverList = new ArrayList();

    /**
     * Creates a new <code>GenericNode</code> instance.
     *
     * @param networkDescs network services that we should use to listen
     * to remote requests.
     *
     * @param database the database that this node will use to resolve
     * remote requests.
     * 
     * @exception IOException if every request to start a server used
     *  for communications fails.
     */

    public GenericNode(Iterator networkDescs, Database database)
        throws IOException
    {
        if (log == null) {
            log = LogFactory.getLog(this.getClass());
        }
        this.database = database;
        boolean networkUp = false;
        // An empty iterator means no server is made, so the constructor throws.
        while (networkDescs.hasNext()) {
            try {
                // make a server with this service description
                ServiceDescription sd =
                    (ServiceDescription)networkDescs.next();
                
                // Only IOException is caught, so a bad description is logged and skipped while the
                // rest are still tried; other exceptions leave the constructor.
                ServerService server = ServerService.createServerService(sd);
                
                // set up the class that will handle incoming requests
                server.setHandler(new RequestServiceHandler(database));
                
                // add this service to our list
                serverList.add(server);

                // we got at least one good network service made 
                networkUp = true;
            } catch (IOException ioe) {
                if (log.isWarnEnabled()) {
                    log.warn("Couldn't start server network service ", ioe);
                }
                
            }
        }

        // did we get at least one server?
        if (!networkUp) {
            // Thrown only when not a single server service could be created.
            throw new ServiceException("Couldn't start any network services");
        }
    }

    /* (non-Javadoc)
     * @see gov.rallaren.dsd.rdmf.Node#startNode()
     */
    public void startNode() throws IOException {
        // Servers start in list order; if one start throws, later ones are not started and earlier
        // ones keep running.
        for (int i = 0; i < serverList.size(); i++) {
            // start every server service
            ServerService server = (ServerService)serverList.get(i);
            server.start();
        }
    }

    /* (non-Javadoc)
     * @see gov.rallaren.dsd.rdmf.Node#stopNode()
     */
    public void stopNode() throws IOException {
        // As with start, a failing stop leaves the later servers running.
        for (int i = 0; i < serverList.size(); i++) {
            // stop every service
            ServerService server = (ServerService)serverList.get(i);
            server.stop();
        }
    }

    /**
     * A class used to handle remote requests
     */
    class RequestServiceHandler implements ServiceHandler {
        private Database db;
        
        /**
         * Creates a new <code>RequestServiceHandler</code> instance.
         *
         * @param db the database to query for local results.
         */
        public RequestServiceHandler(Database db) {
        	this.db = db;
        }
        
        /**
         * A <i>non-client</i> service handler method.  The service
         * passed in <i>must</i> already be connected.  This method simply
         * reads a message from the service, notifies any
         * observers and handles the incoming request.
         *
         * @param service an existing connection carrying an
         * incoming message. 
         */
        public void handleService(ServerService serverService, Service service) {
            try {
                // read the message from the service
                QueryMsg qm = new QueryMsg();
                qm.fromStream(service.getInputStream());
                // The incoming connection is closed right after reading; any response goes over a
                // new connection built from the message's service descriptions.
                service.disconnect();
                if (log.isDebugEnabled()) {
                    log.debug("Notifying observer for a query");
                }
                // in case anyone is listening, notify them about this event
                GenericNode.this.setChanged();
                GenericNode.this.notifyObservers(qm);
                
                // IO failures while sending the response are caught and logged below.
                handleRequest(qm);
            } catch (IOException ioe) {
                if (log.isWarnEnabled()) {
                    log.warn("Problem handling query message: " + ioe);
                }
            }
        }
        
        private void handleRequest(QueryMsg qm) throws IOException {
            boolean haveResponse = false;
            QueryResponseMsg qrm = new QueryResponseMsg();

            // for each query, execute it on the local database
            Iterator queryIterator = qm.queries();
            while (queryIterator.hasNext()) {
                Query query = (Query)queryIterator.next();
                try {
                    // A DatabaseException for one query is logged and the remaining queries still
                    // run.
                    Item[] items = db.executeQuery(query);
                    // Empty results add no envelope; if every query is empty, nothing is sent
                    // back.
                    if (items.length != 0) {
	                    // create an envelope and fill it with the item descrs
                        Envelope envelope = new Envelope();
                        
                        // put the query/queryScope in the envelope
                        envelope.setQuery(query);
                        // Every envelope carries the scope of the whole message.
                        envelope.setQueryScope(qm.getQueryScope());
                        
                        // add the item descriptions in reverse order
                        for (int i = (items.length - 1); i >= 0; i--) {
                            // Items [a, b, c] are added as c, b, a.
                            envelope.addItemDescription(items[i].getItemDescription());
                        }
                        
                        // add the envelope to our response list
                        qrm.addEnvelope(envelope);
                        haveResponse = true;
                    }
                    
                } catch (DatabaseException dex) {
                    if (log.isWarnEnabled()) {
                        log.warn("database could not execute query: "
                                 + query + " (" + dex + ")");
                    }
                }
            }

            // If we got a positive response to the query, route back the response
            if (haveResponse) {
                // use the first service description that can be turned
                // into a service to send the response
                Service service = null;             
                Iterator serviceIterator = qm.serviceDescriptions();
                while (serviceIterator.hasNext()) {
                    // new connection based on this service description
                    try {
                        // The first description that yields a service is used; unsupported ones
                        // are skipped. If none works, the response is dropped.
                        service = Service.createService((ServiceDescription)serviceIterator.next());
                    } catch (UnsupportedServiceException usex) {
                        if (log.isWarnEnabled()) {
                            log.warn(usex);
                        }
                        continue;
                    }
                    // we made a usable service object
                    break;
                }
                if (service != null) {
                    // Connect sits outside the try, so a failed connect skips disconnect and
                    // propagates to handleService.
                    service.connect();
                    try {
                        qrm.toStream(service.getOutputStream());
                        // make sure the data goes out
                        service.flush();
                    } finally {
                        // Runs even if writing or flushing fails, so the outgoing connection is
                        // always closed once connected.
                        service.disconnect();
                    }
                }
            }
        }

        /**
         * Server-side errors are only logged; the node keeps running.
         */
        public void handleException(ServerService serverService, Exception ex) {
            if (log.isWarnEnabled()) {
                log.warn("Request server problem: " + ex);
            }
        }

        /**
         * Membership changes are ignored.
         */
        public void handleMembership(ServerService serverService, Set membership) { }
    }
}
