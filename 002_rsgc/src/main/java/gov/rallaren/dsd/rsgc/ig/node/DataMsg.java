package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.ig.util.GenericMsg;

/**
 * In BaseDataMsg the key combines group, sender, sequence and time.
 */
public interface DataMsg extends GenericMsg {
   /**
    * Return the unique key of this message. All datamsg keys must be 
    * comparable
    */
   public Object getKey();
}
