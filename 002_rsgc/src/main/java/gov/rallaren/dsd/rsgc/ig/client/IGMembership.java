/*
 * Wraps a member set as a Membership and returns the same Set object it was given; getIdentifier
 * always throws UnsupportedOperationException.
 */
package gov.rallaren.dsd.rsgc.ig.client;

import gov.rallaren.dsd.rsgc.api.Identifier;
import gov.rallaren.dsd.rsgc.api.Membership;

import java.util.Set;

public class IGMembership implements Membership {
    
    private Set s;

    public IGMembership(Set s) {
        this.s = s;
    }

    public Identifier getIdentifier() {
        throw new UnsupportedOperationException("This instance does not support the getIdentifier method");
    }

    public Set getMembers() {
        return s;
    }
    
    public String toString() {
    	return s.toString();
    }
}
