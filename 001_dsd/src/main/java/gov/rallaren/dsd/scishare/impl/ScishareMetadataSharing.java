/*
 * Answers a remote metadata query. It reads a query message from the incoming service and drops
 * that connection. If the query carries a service description, it opens an outgoing connection
 * built from the first one and attaches that connection's peer certificates to the request. It
 * then notifies observers and passes the request to the shared handler, and streams any query
 * response back over the current service. Read failures are reported to observers and rethrown as
 * ServiceException, and the finally block disconnects the outgoing service whenever one was
 * created.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.UnsupportedServiceException;
import gov.rallaren.dsd.discofish.services.http.HttpService;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.QueryResponseMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.AbstractSharingComponent;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Shares metadata.
 *
 */
public class ScishareMetadataSharing extends AbstractSharingComponent implements AuthConstants {
	/**
	 * Implements ServiceHandler.
	 *
	 * @param serverService The source of the service.
	 * @param service The incoming <CODE>Service</CODE> object.
	 *
	 * @throws IOException If problem reading in the query or writing out the response.
	 *
	 * @see ServiceHandler#handleService
	 */
	public void handleService( ServerService serverService, Service service ) throws IOException {
		QueryMsg qm = new QueryMsg();
		Request request = new Request();
		Response response = new Response();
		Service outService = null;

		try {
			qm.fromStream( service.getInputStream() );
			// The incoming connection is released as soon as the query is read, so a reply can
			// only go out over a service opened from the query's descriptions.
			service.disconnect();
			request.putRequest( "QueryMsg", qm );

			// notifying observer.
			ScishareLog.debug( this, "Notifying observer for a query ", qm, null );

			Iterator it = qm.serviceDescriptions();

			// Only the first service description is used; when the query has none, service stays
			// the incoming object.
			if( it.hasNext() ) {
				ServiceDescription sd = null;
				try {
					sd = (ServiceDescription)it.next();
					// creates the service(it is of type ssl).
					service = outService = Service.createService( sd );
					service.connect();
				} catch( UnsupportedServiceException usex ) {
					ScishareLog.warn( this, "a connection is not established: ", "", usex );
					handleObserver.update( new ScishareRequestHandle( request, response ) );
					throw new ServiceException( 500, "Internal Error" );
				}
			}

			// The cast requires the current service to be an HttpService; any other type raises
			// ClassCastException, which the IOException handler below does not catch.
			HttpService httpService = (HttpService)service;
			//Getting peer certificate chain to authenticate metadata responses to followers.
			try {
				// Certificates are stored under "CertificateMETA" only when the chain is
				// non-empty, so the handler must allow that key to be absent.
				Certificate[] certs = httpService.getPeerCertificateChain();
				if( certs != null && certs.length > 0 ) {
					request.putRequest( "CertificateMETA", certs );
				}
			} catch( SSLPeerUnverifiedException sslEx ) {
				ScishareLog.debug( this, "Authentication problem: ", "", sslEx );
				throw new ServiceException( sslEx );
			}

			// notifying observers.
			handleObserver.update( new ScishareRequestHandle( request, response ) );
			handler.handleRequest( request, response );

			// Something is written back only when the handler stored a QueryResponseMsg under this
			// key; any other value, or none, sends no reply.
			if( response.getResponse( "QueryResponseMsg" ) != null ) {
				Object resp = response.getResponse( "QueryResponseMsg" );
				if( resp instanceof QueryResponseMsg ) {
					QueryResponseMsg qrm = (QueryResponseMsg)resp;
					qrm.toStream( service.getOutputStream() );
					service.flush();
				}
			}
		} catch( IOException ioe ) {
			ScishareLog.warn( this, "Problem handling query message: ", ioe );
			handleObserver.update( new ScishareRequestHandle( request, response ) );
			throw new ServiceException( ioe );
		} finally {
			if( outService != null ) {
				outService.disconnect();
			}
		}
	}
	/**
	 * The failure is passed to observers as a response holding the exception message and the
	 * failing server service, paired with an empty request.
	 */
	public void handleException( ServerService serverService, Exception ex ) {
		ScishareLog.warn( this,
						  "metadata sharing server service has exception -- stopping and giving failure response to observer??",
						  serverService, ex );
		Response resp = new Response();
		resp.putResponse( "META_SERVER_FAILURE", ex.getMessage() );
		resp.putResponse( "META_SERVER", serverService );
		handleObserver.update( new ScishareRequestHandle( new Request(), resp ) );
	}
	/**
	 * Membership changes are ignored by this component.
	 */
	public void handleMembership( ServerService serverService, Set membershipList ) {}
}
