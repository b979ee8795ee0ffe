package gov.rallaren.dsd.rsgc.ig.old.util;

/** The common interface that all modules must implement */
public interface Exitable
{

    /** Exit from this module */
    public void exit();

}
