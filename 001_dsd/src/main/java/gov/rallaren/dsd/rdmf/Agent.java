package gov.rallaren.dsd.rdmf;

import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;

import java.io.IOException;

/**
 * This interface defines the operation that can be performed on an Agent instance
 *
 */
public interface Agent {

	/**
	 * start a query
	 *
	 * @param m the query
	 * @param h the query response handler
	 *
	 * @throws IOException in case some internal error occurs
	 */
	void startQuery(UserQueryMsg m,QRHandler h) throws IOException;

	/**
	 * pause a running query
	 *
	 * @param m the query message
	 */
	void pauseQuery(UserQueryMsg m);

	/**
	 * resume a paused query
	 *
	 * @param m the query message
	 */
	void resumeQuery(UserQueryMsg m);

	/**
	 * stop a query
	 *
	 * @param m the query message
	 */
	void stopQuery(UserQueryMsg m);

}
