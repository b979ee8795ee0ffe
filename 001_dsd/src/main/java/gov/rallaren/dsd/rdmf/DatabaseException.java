package gov.rallaren.dsd.rdmf;

import java.io.IOException;

/**
 * Checked exception for database operations; as an IOException it travels through any I/O throws
 * clause.
 */
public class DatabaseException extends IOException {

	/**
	 * Constructor the creates an instance with a custom description String
	 *
	 * @param msg the description String
	 */
	public DatabaseException(String msg) {
		super(msg);
	}

}
