package gov.rallaren.dsd.rdmf;

import java.io.IOException;

/**
 * Checked exception for reading or writing an XML element; as an IOException it travels through
 * any I/O throws clause.
 */
public class ElementException extends IOException {

	/**
	 * Creates an instance that wraps the cause, such as a JAXBException
	 *
	 * @param cause the cause
	 */
	public ElementException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates an instance with a custom description String and a cause
	 *
	 * @param msg the description String
	 * @param cause the cause
	 */
	public ElementException(String msg, Throwable cause) {
		// Keeps the cause, so getCause returns the wrapped exception while msg adds context.
		super(msg, cause);
	}

}
