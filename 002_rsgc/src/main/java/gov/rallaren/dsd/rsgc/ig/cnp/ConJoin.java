package gov.rallaren.dsd.rsgc.ig.cnp;

import java.util.Set;

/**
 * Class used to represent a join request or respons to be
 * passed via the control connection.
 *
 */
public class ConJoin extends ConMemb {
    
    public ConJoin(Set s) {
        super(s);
        // Type 1 is a join, written as the Join / Leave field.
        type_ = 1;
    }
    
}
