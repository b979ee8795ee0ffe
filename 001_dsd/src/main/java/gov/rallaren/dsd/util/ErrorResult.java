/*
 * Defines a fixed set of numbered error values, each pairing an integer code with a readable
 * description. The constructor is private, so the static constants declared here are the only
 * instances, and callers compare them by reference, either with == or with equals.
 */
package gov.rallaren.dsd.util;

public class ErrorResult {

	private int codeError = 0;

	private String descError = null;

	public static ErrorResult NO_ERROR = new ErrorResult(0, "No Error");

	public static ErrorResult INVALID_REQUEST = new ErrorResult(100, "Invalid Request");

	public static ErrorResult INVALID_RESULT = new ErrorResult(101, "Invalid Result");

	public static ErrorResult FILE_NOT_FOUND = new ErrorResult(102, "File not found");

	public static ErrorResult AUTHENTICATION_FAILED = new ErrorResult(103, "Authentication failed");

	public static ErrorResult PERMISSION_DENIED = new ErrorResult(104, "Permission denied");

	public static ErrorResult TOO_BUSY = new ErrorResult(105, "Too busy");

	public static ErrorResult DATABASE_ERROR = new ErrorResult(106, "Couldn't execute the query in the database");

	public static ErrorResult UNSUPORTED_SERVICE = new ErrorResult(107, "Unsuported Service");

	public static ErrorResult INVALID_PROTOCOL = new ErrorResult(108, "Invalid protocol");

	public static ErrorResult UNKNOWN_ERROR = new ErrorResult(109, "Unknown error");

	public static ErrorResult ITEMS_NOT_FOUND = new ErrorResult(110, "Items not found");

	public static ErrorResult INTERNAL_ERROR = new ErrorResult(500, "Internal error");

	/**
	 * Private, so no instances exist beyond the constants above. Each constant carries a distinct
	 * code.
	 */
	private ErrorResult(int codeError, String descError) {
		this.codeError = codeError;
		this.descError = descError;
	}

	public int getCodeError() {
		return this.codeError;
	}

	public String getDescError() {
		return this.descError;
	}

	/**
	 * Returns true only when o is this same instance. Codes are not compared, which is enough
	 * because each code belongs to exactly one constant.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ErrorResult)) {
			return false;
		}

		return (o == this);
	}

	/**
	 * For example, INVALID_REQUEST renders as "Error: 100 - Invalid Request".
	 */
	public String toString() {
		return new StringBuffer().append("Error: ").append(codeError).append(" - ").append(descError).toString();
	}

}
