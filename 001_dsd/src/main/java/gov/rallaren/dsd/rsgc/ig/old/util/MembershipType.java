/*
 * Constants for membership changes; the private constructor allows only ADD and REMOVE, so ==
 * tells them apart, and toString gives the name.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public final class MembershipType 
{
    
    public static final MembershipType ADD = new MembershipType("ADD");
    public static final MembershipType REMOVE = new MembershipType("REMOVE");
    
    private final String myName;    
    
    private MembershipType(String name) { myName = name; }
    
    public String toString() { return myName; }
    
    
}
