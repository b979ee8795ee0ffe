/*
 * Receive listener that is told the membership set and individual foreign or faulty processes.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.util.Set;

public interface Gather extends RcvListener
{
  public void setMemb(Set s);
  public void foreign(ProcID p);
  public void fault(ProcID p);
}
