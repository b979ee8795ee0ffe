package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.util.Map;
import java.util.Set;

/**
 * Receive listener that also accepts a proposal of members, failed processes and an info map.
 */
public interface Commit extends RcvListener {
   void propose(Set procs, Set fails, Map info);
}
