/*
 * Sends user queries to every query service that could be started, and collects the replies that
 * arrive on its own response servers, routing each returned item to the handler registered for its
 * query. The constructor builds both service sets and starts the servers. Each server gets a
 * ResponseServiceHandler, which reads the incoming message, attaches the peer's certificate chain
 * and calls handleResponse. activeQueries and suspendedQueries map each query to its handler and
 * are guarded by the agent's monitor. Pause, resume and stop only move or drop entries, so items
 * for a query are delivered only while it sits in activeQueries.
 */
package gov.rallaren.dsd.discofish.agents;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.discofish.services.http.HttpService;
import gov.rallaren.dsd.rdmf.Agent;
import gov.rallaren.dsd.rdmf.QRHandler;
import gov.rallaren.dsd.rdmf.elements.Envelope;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.QueryResponseMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;

import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A generic implementation of a discofish rdf agent.
 */
public class GenericAgent implements Agent {
    /**
     * Keyed by query and valued by the QRHandler passed to startQuery; only activeQueries is
     * consulted when responses arrive, so queries held in suspendedQueries keep their handler but
     * receive nothing.
     */
    private Map activeQueries,suspendedQueries;
    /**
     * Client services that doQuery connects to, writes each query message to, flushes and
     * disconnects, one after another.
     */
    private Set queryServices;
    /**
     * Descriptions of the started response servers, with loopback addresses rewritten; they are
     * added to every outgoing query message so that answers are sent back to this agent.
     */
    private Set responseServices;
	/**
	 * Shared by all instances and by the inner handler; it is assigned by the first constructor
	 * call.
	 */
	private	static	Log log = null;

    /**
     * Both iterators must yield ServiceDescription objects. A description whose service fails with
     * IOException is logged and skipped, but the constructor throws ServiceException when no
     * service of one kind starts.
     */
    public GenericAgent(Iterator networkDescs, Iterator responseDescs) throws IOException {

        if (log == null) 
	  log = LogFactory.getLog(getClass());

        queryServices = new HashSet();
        responseServices = new HashSet();
        activeQueries = new HashMap();
        suspendedQueries = new HashMap();

        // Create the service descriptions for the query service.
        while (networkDescs.hasNext()) {
            ServiceDescription sd = (ServiceDescription) networkDescs.next();
            try {
                queryServices.add(Service.createService(sd));
            } catch (IOException e) {
				if (log.isWarnEnabled())
				  log.warn("Couldn't start query service " + sd + ": " + e);
            }
        }
        // Query services are checked before any response server is created, so when all of them
        // fail no server is started.
        if (queryServices.isEmpty()) {
            throw new ServiceException("Couldn't start any query services");
        }

		String myAddress = InetAddress.getLocalHost().getHostAddress();

        // Create the service descriptions for the response service.
        while (responseDescs.hasNext()) {
            ServiceDescription sd = (ServiceDescription) responseDescs.next();
            try {
                ServerService server = ServerService.createServerService(sd);
                // Each server gets its own handler bound to this agent, which is how incoming
                // replies reach handleResponse.
                server.setHandler(new ResponseServiceHandler(this));
                server.start();

		// Create the service descriptions to be sent to the query service
		responseServices.add(createDescriptionToSend(sd,myAddress));

            } catch (IOException e) {
				if (log.isWarnEnabled())
				  log.warn("Couldn't start query response server service " + sd 
						   + ": " + e);
            }
        } 
        if (responseServices.isEmpty()) {
            throw new ServiceException("Couldn't start any query response services");
        }
    }

	// Create the service to send to the query service. This takes care of
	// translating for clients if the bindAddress is the localhost.
	private ServiceDescription createDescriptionToSend(ServiceDescription servDesc,
													   String myAddress) {
	  ServiceDescription sd = new ServiceDescription(servDesc);
	  if (sd.getAddress().equals("localhost") ||
		  sd.getAddress().equals("127.0.0.1"))
		sd.setAddress(myAddress);
	  return sd;
	}

    public void startQuery(UserQueryMsg qm, QRHandler qh) 
        throws IOException {
        // The cast requires every UserQueryMsg handed to this agent to also be a QueryMsg; the
        // same holds for pause, resume and stop.
        doQuery((QueryMsg)qm, qh);
    }

    
    /**
     * Handlers are registered before anything is written, so a reply that comes back quickly still
     * finds its handler. The response descriptions are added before the message is serialized so
     * that each query service receives them.
     */
    private void doQuery(QueryMsg qm, QRHandler qh) throws IOException {
        // Add the queries to the list of queries being executed
        synchronized(this) {
            // Every query in the message maps to the same handler, and an existing entry for a
            // query is replaced.
            Iterator it = qm.queries();
            while(it.hasNext()) {
                activeQueries.put(it.next(),qh);
            }
        }

        // Add all the service descriptions to the query message
        Iterator it = responseServices.iterator();
        while (it.hasNext()) {
            qm.addServiceDescription((ServiceDescription)it.next());
        }

        // Write the query to all the services to which we can connect
        it = queryServices.iterator();
        // An IOException from any service ends the loop and propagates, so later services in the
        // set get no copy while the queries stay registered.
        while(it.hasNext()) {
            Service queryService = (Service)it.next();
            queryService.connect();
            qm.toStream(queryService.getOutputStream());
            queryService.flush();
            queryService.disconnect();
        }
    }


    public void pauseQuery(UserQueryMsg qm) {
        doPauseQuery((QueryMsg)qm);
    }


    /**
     * Only queries that are currently active are moved; unknown or already paused queries are left
     * as they are.
     */
    private void doPauseQuery(QueryMsg qm) {
        synchronized(this) {
            Iterator it = qm.queries();
            while(it.hasNext()) {
                Object key = it.next();
                Object value;
                if ((value = activeQueries.remove(key)) != null)
                    suspendedQueries.put(key,value);
            }
        }
    }


    public void resumeQuery(UserQueryMsg qm) {
        doResumeQuery((QueryMsg)qm);
    }
    

    /**
     * Only paused queries return to activeQueries; a query that was stopped or never started stays
     * absent.
     */
    private void doResumeQuery(QueryMsg qm) {
        synchronized(this) {
            Iterator it = qm.queries();
            while(it.hasNext()) {
                Object key = it.next();
                Object value;
                if ((value = suspendedQueries.remove(key)) != null)
                    activeQueries.put(key,value);
            }
        }
    }

    public void stopQuery(UserQueryMsg qm) {
        doRemoveQuery((QueryMsg)qm);
    }

    /**
     * Drops the query from both maps whatever its state, so later replies for it are ignored.
     */
    private void doRemoveQuery(QueryMsg qm) {
        synchronized(this) {
            Iterator it = qm.queries();
            while(it.hasNext()) {
                Object key = it.next();
                activeQueries.remove(key);
                suspendedQueries.remove(key);
            }
        }
    }


    /**
     * The handler to handle responses that are given to the server service.
     */
    class ResponseServiceHandler implements ServiceHandler {
        private GenericAgent agent;

        public ResponseServiceHandler(GenericAgent agent) {
            this.agent = agent;
        }

        /**
         * The cast requires the server to hand over HttpService connections. An unverified peer
         * leaves chain null, which handleResponse treats as untrusted and reports as the pseudo
         * user.
         */
        public void handleService(ServerService serverService, Service service) {

            try {
                HttpService serviceImpl = (HttpService) service;
                Certificate[] chain = null;
                try {
		            chain = serviceImpl.getPeerCertificateChain();
                } catch (SSLPeerUnverifiedException s) {
	             if (log.isWarnEnabled()) log.warn(s.getMessage(),s);
                }
				QueryResponseMsg qrm = new QueryResponseMsg();
				// The message is read fully and the connection is closed before handleResponse
				// runs, so handler callbacks do not run while the connection is still open.
				qrm.fromStream(service.getInputStream());
				QueryResponseSecMsg qrsm = new QueryResponseSecMsg(qrm, chain);
				service.disconnect();
				agent.handleResponse(qrsm);

            } catch (IOException ioe) {
				if (log.isWarnEnabled())
				  log.warn("problem handling response: " + ioe);
            }

        }

        public void handleException(ServerService serverService, Exception ex) {
            if (log.isWarnEnabled())
                log.warn("response server problem: " + ex);
        }

        public void handleMembership(ServerService serverService, Set membership) { }
    }

    /**
     * Pairs a received message with the peer certificate chain so that both pass through
     * handleResponse's QueryResponseMsg parameter; readers take the wrapped message from
     * getQueryResponseMsg rather than the wrapper itself.
     */
    class QueryResponseSecMsg extends QueryResponseMsg {
        private QueryResponseMsg qrm;
        private Certificate[] chain;



        public QueryResponseSecMsg (QueryResponseMsg qrm, Certificate[] chain) {
            this.chain = chain;
            this.qrm = qrm;
        }

        public QueryResponseMsg getQueryResponseMsg() {

            return qrm;
        }
        public Certificate[] getCertificateChain() {

            return chain;
        }

    }

    /**
     * This is the heart of responding to responses to queries.
     * It iterates over all the query responses and for each query
     * calls the given QRHandler for that response. The handler is
     * given a single item description per response to a query.
     */
    private void handleResponse(QueryResponseMsg qrm) {

        // Messages reach this method only from ResponseServiceHandler, which always passes the
        // wrapper type.
        QueryResponseSecMsg qrsm = (QueryResponseSecMsg)qrm;
        Certificate[] chain = qrsm.getCertificateChain();
        qrm = qrsm.getQueryResponseMsg();

        // Find out if the response came from a user whom we trust
        Boolean trusted;
        // Trust is decided once per message, and that value is attached to every item in it; a
        // missing chain or a failed check counts as untrusted.
        if(chain == null) {
            trusted = new Boolean(false);
        } else {
            // The elements are copied into an X509Certificate array for the enforcer;
            // System.arraycopy throws ArrayStoreException if any element is not an
            // X509Certificate.
            X509Certificate[] ret = new X509Certificate[chain.length];
            System.arraycopy(chain,0,ret,0,ret.length);
            try {
                trusted = new Boolean(Enforcer.getInstance().checkUserTrusted(ret));
            } catch (AuthorizationException ae) {
                if (log.isWarnEnabled()) log.warn("Failed when checking trusted user: " + ae);
                trusted = new Boolean(false);
            }
        }

        Iterator it = qrm.envelopes();
        while(it.hasNext()) {
            Envelope envelope = (Envelope) it.next();
            Query query = envelope.getQuery();
            QRHandler handler;
            synchronized(this) {
                // Envelopes for queries not in activeQueries, whether paused, stopped or unknown,
                // are dropped. The handler runs while the agent's lock is held, so pause, resume
                // or stop calls from other threads wait until it returns.
                if((handler = (QRHandler)activeQueries.get(query)) != null) {
                    Iterator it2 = envelope.itemDescriptions();
                    while(it2.hasNext()) {
                        ItemDescription itemDescription
                            = (ItemDescription) it2.next();
                        itemDescription.addAttribute("USER IDENTITY",
                                                     getUserIdentity(chain));
                        itemDescription.addAttribute("TRUSTED", trusted);
                        // An item without service descriptions of its own inherits the envelope's;
                        // if the envelope has none either, it gets the message-wide ones. For
                        // example, an item with 0 descriptions in an envelope with 2 gets those 2,
                        // and the message's list is not consulted.
                        if (itemDescription.numberOfServiceDescriptions()==0) {
                            if ( envelope.numberOfServiceDescriptions() == 0 ) {
                                Iterator it3 = qrm.serviceDescriptions();
                                while (it3.hasNext()) {
                                    itemDescription.addServiceDescription(
                                        (ServiceDescription) it3.next());
                                }
                            } else { 
                                Iterator it3 = envelope.serviceDescriptions();
                                while (it3.hasNext()) {
                                    itemDescription.addServiceDescription(
                                        (ServiceDescription) it3.next());
                                }
                            }
                        }
                        handler.handleQueryResponse(query, itemDescription);
                    }
                }
            }
        }
    }

    /**
     * Helper method to get the user identity from the certificate chain
     * given
     */
    private String getUserIdentity(Certificate[] chain) {
        // The identity is the subject of the chain's first certificate; a null or empty chain
        // yields the fixed string "PSEUDO USER".
        if(chain == null || chain.length < 1) {
            return "PSEUDO USER";
        }
        X509Certificate[] ret = new X509Certificate[chain.length];
        System.arraycopy(chain,0,ret,0,ret.length);
        return ret[0].getSubjectDN().toString();
    }

}
