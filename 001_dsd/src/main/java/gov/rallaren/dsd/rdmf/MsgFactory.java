package gov.rallaren.dsd.rdmf;

import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;

/**
 * This class is responsible for the creation of the various kinds of messages that are used throughout the system
 *
 * @see QueryMsg
 */
public class MsgFactory {

	/**
	 * Private constructor to prevent instantiation of this class
	 */
	private MsgFactory() {
	}

	/**
	 * Createsr an instance of a UserQueryMsg
	 *
	 * @return a UserQueryMsg instance
	 */
	public static UserQueryMsg createUserQueryMsg() {

		// Callers get the UserQueryMsg interface, so the concrete QueryMsg class can change here
		// without touching them.
		return new QueryMsg();

	}
}
