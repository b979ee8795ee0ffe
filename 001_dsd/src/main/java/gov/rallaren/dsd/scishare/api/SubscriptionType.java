/*
 * Type-safe enumeration of the three subscription scopes. LocalItem stores them as text and
 * restores them through fromString.
 */
package gov.rallaren.dsd.scishare.api;

public class SubscriptionType {
	public static final SubscriptionType ITEM = new SubscriptionType("ITEM");
	public static final SubscriptionType CHILDREN = new SubscriptionType("CHILDREN");
	public static final SubscriptionType RECURSIVE	= new SubscriptionType("RECURSIVE");
	
	private final String myName;
	
	private SubscriptionType(String name) {
		myName = name;
	}
	
	public String toString() {
		return myName;
	}
	
	/**
	 * Matching ignores case, so "children" gives CHILDREN. Unknown names throw
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public static SubscriptionType fromString(String name) {
		if(name.equalsIgnoreCase(ITEM.toString())) return ITEM;
		if(name.equalsIgnoreCase(CHILDREN.toString())) return CHILDREN;
		if(name.equalsIgnoreCase(RECURSIVE.toString())) return RECURSIVE;
		
		throw new IllegalArgumentException("Invalid name for a SubscriptionType: " + name);
	}
}
