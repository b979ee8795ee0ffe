package gov.rallaren.dsd.rsgc.ig.old.cnp;

/** <code>MembType</code> is a class that defines the types of
    connection membership operations. 

    <h2>Types</h2>

    <ul>
    <li>JOIN - the join type.
    <li>LEAVE - the leave type.
    </ul>

    @see ConMemb
*/

public final class MembType
{
    /**
     * Sent as the type field in ConMemb.
     */
    public static final int JOIN = 1;

    public static final int LEAVE = 2;
}
