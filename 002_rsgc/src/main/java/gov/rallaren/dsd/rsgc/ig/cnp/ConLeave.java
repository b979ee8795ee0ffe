package gov.rallaren.dsd.rsgc.ig.cnp;

import java.util.Set;

/**
 * Class used to represent a Leave message to be passed
 * via the control connection.
 * 
 */
public class ConLeave extends ConMemb {
    
    public ConLeave(Set s) {
        super(s);
        // Type 2 is a leave.
        type_ = 2;
    }
}
