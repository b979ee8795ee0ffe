/*
 * Fixed set of local repository action names, written as a type-safe enumeration. The constructor
 * is private, so only these five instances exist and they can be compared by reference.
 */
package gov.rallaren.dsd.scishare.api;

public class LocalActionType {
	public static final LocalActionType ADD = new LocalActionType("ADD");
	public static final LocalActionType REMOVE = new LocalActionType("REMOVE");
	public static final LocalActionType UPDATE = new LocalActionType("UPDATE");
	public static final LocalActionType GET_ALL = new LocalActionType("GET_ALL");
	public static final LocalActionType GET_SUB = new LocalActionType("GET_SUB");
	
	private final String myName;
	
	private LocalActionType(String name) {
		myName = name;
	}
	
	public String toString() {
		return myName;
	}
	
	/**
	 * Matching ignores case, so "add" gives ADD. Any other name throws IllegalArgumentException,
	 * and null throws NullPointerException at the first check.
	 */
	public static LocalActionType fromString(String name) {
		if(name.equalsIgnoreCase(ADD.toString())) return ADD;
		if(name.equalsIgnoreCase(REMOVE.toString())) return REMOVE;
		if(name.equalsIgnoreCase(UPDATE.toString())) return UPDATE;
		if(name.equalsIgnoreCase(GET_ALL.toString())) return GET_ALL;
		if(name.equalsIgnoreCase(GET_SUB.toString())) return GET_SUB;
		
		throw new IllegalArgumentException("Invalid name for a LocalActionType: " + name);
	}
}
