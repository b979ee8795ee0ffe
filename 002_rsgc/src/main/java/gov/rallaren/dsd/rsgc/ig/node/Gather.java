/*
 * Receive listener given the membership set and told of foreign or faulty processes.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.util.RcvListener;

import java.util.Set;

public interface Gather extends RcvListener {
   void setMemb(Set memb);
   void foreign(ProcID proc);
   void fault(ProcID proc);
}
