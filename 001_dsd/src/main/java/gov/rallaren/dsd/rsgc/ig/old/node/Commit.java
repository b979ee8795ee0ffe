/*
 * Receive listener that also takes proposals: a process set, a failed set and a failure cut.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.Map;
import java.util.Set;

public interface Commit extends RcvListener
{
    public void propose(Set pset, Set fset, Map fcut);
}
