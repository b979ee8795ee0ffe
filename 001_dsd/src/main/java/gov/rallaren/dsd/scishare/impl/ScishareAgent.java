package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.discofish.services.http.HttpService;
import gov.rallaren.dsd.discofish.services.igv2.IGService;
import gov.rallaren.dsd.rdmf.Agent;
import gov.rallaren.dsd.rdmf.QRHandler;
import gov.rallaren.dsd.rdmf.elements.Envelope;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.QueryResponseMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * ScishareAgent is an implementation of the Agent interface.
 * This Agent communicates with HTTP ScishareAgentServers.
 */
public class ScishareAgent implements Agent {
	
	/**
	 * Maps each query to its handler. Pause and resume move a handler between activeQueries and
	 * suspendedQueries, and only handlers in activeQueries receive responses.
	 */
	private Map activeQueries;        // queries that have active response handlers
    private Map suspendedQueries;     // queries that have suspended response handlers
    private Set queryServices = new HashSet(); // query destinations
    private Set responseServices = new HashSet();  // response source,  for setting service descriptions
    private List responseServers;    // services that are receiving reponses to queries
    private boolean isConnected;
    private List serviceHandlers;
    private static ScishareAgent sciAgent = null; 

    private ScishareAgent()
    {
        activeQueries = new HashMap();
        suspendedQueries = new HashMap();
        responseServers = new ArrayList();
        serviceHandlers = new ArrayList();
    }
    /**
     * The single shared agent is created on the first call, and every later call returns that same
     * instance.
     */
    public static ScishareAgent getInstance()
    {
	if (sciAgent == null)
	    {
		sciAgent = new ScishareAgent();
	    }
	return sciAgent;
    }
    /** 
     * A set of connection descriptions which tell the agent
     * where to go to find contact remote servers.
     * This set contains all the initial locations of the servers that are part of the query server network.
     * A query service is created for each ServiceDescription in the array.
     * @param serviceDescriptions - the array of ServiceDescription objects
     **/
    public void setNetworkDescription(ServiceDescription [] serviceDescriptions) throws ServiceException
    {
        // A null array is rejected here. An empty array passes this check but then fails below
        // with a ServiceException, because no service gets created.
        if(serviceDescriptions == null) {
            ScishareLog.error(this,"ServiceDescription array is null", "", null);
            throw new NullPointerException("ServiceDescription array is null");
        }
        
        // Existing query services are disconnected before they are replaced. The first disconnect
        // failure throws before clear(), so the old set stays in place.
        Iterator itr = queryServices.iterator();
        while(itr.hasNext())
        {
            Service service = (Service) itr.next();
            try
              {
                service.disconnect();
              }
            catch(IOException ioe)
              {
                ScishareLog.warn(this, "couldn't disconnect services", "", ioe);
                throw new ServiceException(ioe.getMessage());
              }
        }
        queryServices.clear();
        // A description whose service cannot be created is logged and skipped. The call fails only
        // when none of them succeed.
        for(int i=0; i<serviceDescriptions.length; i++) {
            ServiceDescription sd = serviceDescriptions[i];
            try {
                queryServices.add(Service.createService(sd));
            } catch(IOException e) {
                ScishareLog.warn(this, "Couldn't add query service ", sd, e);
            }
        }
        if(queryServices.isEmpty()) {
            ScishareLog.warn(this, "Couldn't create any query services ", "", null);
            throw new ServiceException("Couldn't create any query services");
        }
	ScishareLog.debug(this, "updated network descriptions for agent", "", null);
    }
    /**
     * set the service descriptions the agent uses to receive responses from queries
     */
    public void setResponseDescriptions(ServiceDescription[] responseDescs)
    {
	if(responseDescs == null) {
            ScishareLog.error(this,"ServiceDescription array is null", "", null);
            throw new NullPointerException("ServiceDescription array is null");
	}
	String myAddress;
	try
	    {
		myAddress = InetAddress.getLocalHost().getHostAddress();
	    }
	catch(UnknownHostException uhe)
	    {
		ScishareLog.fatal(this, "This should never happen ", "", uhe);
		throw new RuntimeException("Couldn't find localhost");
	    }
	// This replaces the previous response descriptions. Servers already started keep running with
	// their old descriptions until stop() and start() are called.
	responseServices.clear();
	for(int i = 0; i < responseDescs.length; i++)
	    {
		responseServices.add(createDescriptionToSend(responseDescs[i], myAddress));
	    }
	ScishareLog.debug(this,"set response descriptions for agent ", "", null );
    }
    
    //#######Helper method for setResponseDesciptions#######/
    private ServiceDescription createDescriptionToSend(ServiceDescription servDesc, String myAddress)
    {
	//Create a copy of the servDesc and replace a local address
	//with the address of this machine (given as an argument)
	//The setResponseDescription method uses this method to create a copy of each entry in the responseDescs array
	//We don't want to send the localhost address; it needs to be set to the address of this machine. 
	//Return new ServiceDescription
	ServiceDescription sd = new ServiceDescription(servDesc);
	// Only these two literal strings are replaced with this machine's address. Any other address
	// is copied unchanged.
	if ((sd.getAddress().equals("localhost")) || (sd.getAddress().equals("127.0.0.1")))
	        sd.setAddress(myAddress);
	return sd;
    }
    
    //#######methods for starting and stopping######/
    
    public synchronized void start() throws IOException
    {
        // Calling start while already connected does nothing. isConnected becomes true only after
        // every server has started, so a failure in server.start() leaves it false.
        if(!isConnected) 
          {
            Iterator it = responseServices.iterator();
	    boolean allStarted = false;
	    try {
	    while(it.hasNext()) {
		    ServiceDescription sd = (ServiceDescription) it.next();
		    ServerService server = ServerService.createServerService(sd);
		    server.setHandler(new ResponseServiceHandler(this));
		    server.start();
		    responseServers.add(server);
	    }
	    allStarted = true;
	    } finally {
		    // servers already started are stopped again when a later one fails
		    if(!allStarted) {
			    while(!responseServers.isEmpty()) {
				    ServerService started = (ServerService)responseServers.remove(0);
				    try {
					    started.stop();
				    } catch(Exception e) {
					    ScishareLog.warn(this, "couldn't stop response server ", e);
				    }
			    }
		    }
	    }
	    isConnected=true;
	  }
    }
    public synchronized void stop() throws IOException{
    	if(isConnected) 
        {
    		// Each server leaves the list before it is stopped. If a stop throws, the servers
    		// still in the list remain and isConnected stays true.
    		while(!responseServers.isEmpty()) {
    			ServerService server = (ServerService)responseServers.remove(0);
    			server.stop();
    		}
    		isConnected = false;
        }
    }
    public boolean isConnected()
    {
    	return isConnected;
    }
    //######queries methods###########/
    public void startQuery(UserQueryMsg qm, QRHandler qh) throws IOException
    {
        doQuery((QueryMsg)qm, qh);
    }
    
    private void doQuery(QueryMsg qm, QRHandler qh) throws IOException{
        // Handlers are registered before anything is sent, so responses that arrive while the send
        // loop is still running find their handler.
        if(!isConnected) 
          {
            ScishareLog.info(this,"Agent is not connected", "", null);
            throw new IOException("Agent is not connected");
        }
        synchronized(this)
          {
            Iterator it = qm.queries();
            while(it.hasNext()) {
                activeQueries.put(it.next(), qh);
            }
        }
        // The response descriptions travel inside the message so receivers know where to send
        // their responses.
        Iterator it = responseServices.iterator();
        while(it.hasNext())
            qm.addServiceDescription((ServiceDescription)it.next());
        it = queryServices.iterator();
        // For each query, every query service is connected, written to, flushed and disconnected
        // again.
        while(it.hasNext()) {
            Service queryService = (Service) it.next();
            try
              {
                ScishareLog.debug(this, "calling connect");
                queryService.connect();
                ScishareLog.debug(this, "calling output stream");
                qm.toStream(queryService.getOutputStream());
                ScishareLog.debug(this, "calling flush");
                queryService.flush();
                ScishareLog.debug(this, "calling disconnect");
                queryService.disconnect();
                ScishareLog.debug(this, "done");
              }
            catch(IOException e)
              {
		// only IGService failures abort the query; other services are skipped
		if (queryService instanceof IGService)
		  {
		    ScishareLog.debug(this, "cleaning up IGService");
		    queryService.disconnect();
		    throw new ServiceException("could not complete query send due to service error", e);
		  }
              }
        }
    }
    /**
     * stop sending responses to the query until it is resumed.
     */    
    public void pauseQuery(UserQueryMsg qm)
    {
    	doPauseQuery((QueryMsg)qm);
    }
    
    private void doPauseQuery(QueryMsg qm){
        synchronized(this)
          {
            Iterator it = qm.queries();
            while(it.hasNext()) 
              {
                Object key = it.next();
                Object value;
                if((value = activeQueries.remove(key)) != null)
                    suspendedQueries.put(key, value);
              }
          }
    }
    /**
     * reset the query's response handler to the previous
     * response handler.
     */
    public void resumeQuery(UserQueryMsg qm)
    {
    	doResumeQuery((QueryMsg)qm);
    }
    
    private void doResumeQuery(QueryMsg qm){
        synchronized(this) {
            Iterator it = qm.queries();
            while(it.hasNext()) {
                Object key = it.next();
                Object value;
                if((value = suspendedQueries.remove(key)) != null)
                    activeQueries.put(key, value);
            }
        }
    }
    /**
     * stop the query from getting responses; its active and suspended
     * handlers are both removed, so it cannot be resumed.
     */
    public void stopQuery(UserQueryMsg qm)
    {
    	doRemoveQuery((QueryMsg)qm);
    }
    private void doRemoveQuery(QueryMsg qm){
        synchronized(this)
          {
            Iterator it = qm.queries();
            while(it.hasNext()) {
                Object key = it.next();
                activeQueries.remove(key);
                suspendedQueries.remove(key);
            }
        }
    }
    
    //#######helper methods for the query responses######/
    
    /* Used only by the ResponseServiceHandler helper class (below)
     * 
     */
    private void handleResponse(QueryResponseMsg qrm, X509Certificate[] chain)
    {
		// Trust is computed once per message from the peer chain. An authorization failure marks
		// the responses untrusted instead of dropping them.
		Boolean trusted;
        try {
        	trusted = new java.lang.Boolean(Enforcer.getInstance().checkUserTrusted(chain));
        } catch(AuthorizationException ae) {
        	ScishareLog.warn(this,"Failed when checking trusted user: ", ae);
        	trusted = new java.lang.Boolean(false);
        }
	    	
		Iterator it = qrm.envelopes();
	while(it.hasNext()) {
	    	Envelope envelope = (Envelope) it.next();
            Query query = envelope.getQuery();
            // An envelope for a query with no active handler (paused, stopped or unknown) is
            // dropped. The lock is held while the handler runs, so pause, resume and stop wait
            // until delivery finishes.
            synchronized(this) {
                QRHandler handler = null;
                if((handler = (QRHandler) activeQueries.get(query)) != null) {
                    Iterator it2 = envelope.itemDescriptions();
                    while(it2.hasNext()) {
                        ItemDescription itemDescription = (ItemDescription) it2.next();
                        // chain[0] is the peer's own certificate, so the chain must be non-null
                        // and non-empty here.
                        itemDescription.addAttribute("USER IDENTITY", chain[0].getSubjectDN().toString());
						itemDescription.addAttribute("TRUSTED",trusted);
			// items without their own service descriptions inherit those of the envelope or the message
			if(itemDescription.numberOfServiceDescriptions() == 0) {
			    if(envelope.numberOfServiceDescriptions() == 0) {
				Iterator it3 = qrm.serviceDescriptions();
				while(it3.hasNext())
				    itemDescription.addServiceDescription((ServiceDescription)it3.next());
			    } else {
				Iterator it3 = envelope.serviceDescriptions();
				while(it3.hasNext())
				    itemDescription.addServiceDescription((ServiceDescription)it3.next());
			    }
			}
                        handler.handleQueryResponse(query, itemDescription);
                    }
                }
            }            
        }
    }
    
	public void addServiceHandler(ServiceHandler handler)
	{
		serviceHandlers.add(handler);
	}
    
    //#######Helper class -- ResponseServiceHandler#######/
    //The response servers call this handler for each incoming response service
/** Pre-condition: serverService is started
    		This method is called by the ResponseServers (which are running the agent) to call this
    		handleService method when requests are sent to the response service
*/    
class ResponseServiceHandler implements ServiceHandler
  {
	private ScishareAgent agent;
    	public ResponseServiceHandler(ScishareAgent agent)
       	{
       		this.agent = agent;
    	}
    
    	public void handleService(ServerService serverService, Service service) throws IOException
    	{
    		try 
    		  {
    			QueryResponseMsg qrm = new QueryResponseMsg();
    			HttpService serviceImpl = (HttpService)service;
    			X509Certificate[] chain = null;
    			try
    			  {
    				// An unverified peer becomes a RuntimeException, which the IOException handler
    				// below does not catch.
    				chain = (X509Certificate[]) serviceImpl.getPeerCertificateChain();
    			  }
    			catch(SSLPeerUnverifiedException s)
    			  {
    				ScishareLog.warn(this, "Authentication problem ", s);
                    throw new RuntimeException(s);
    			}
    			// The whole message is read and the connection closed before the responses are
    			// dispatched.
    			qrm.fromStream(service.getInputStream());
    			service.disconnect();
    			agent.handleResponse(qrm, chain);
    		  } 
    		catch(IOException ioe)
    		  {
    			ScishareLog.warn(this, "problem handling response: ", ioe);
        	  }
    	}
    
    	public void handleException(ServerService serverService, Exception ex)
    	{
    		ScishareLog.info(this, "Agent server encountered exception -- calling handle exception on all serviceHandlers????", serverService, ex);
    		// The exception is forwarded to every handler registered through addServiceHandler, in
    		// the order they were added.
    		for (int i = 0; i < serviceHandlers.size(); i++)
    		{
    			ServiceHandler serviceHandler = (ServiceHandler)serviceHandlers.get(i);
    			serviceHandler.handleException(serverService,ex);
    		}
    	}
    
    	public void handleMembership(ServerService serverService, Set membershipList) { }
    
  }
  }
