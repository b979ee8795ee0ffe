package gov.rallaren.dsd.rsgc.ig.old.cnp;

import java.util.Set;

/** <code>ConJoin</code> is an abstraction of an Inter-Group Connection
    Protocol membership-join-request operation that can be serialized.
*/

public final class ConJoin
    extends ConMemb
{
    /** Constructor to construct a <code>ConJoin</code> from a <code>Set</code>
     * of process identifiers.
     * 
     * @param s
     *            the <code>Set</code> of <code>ProcID</code>.
     */
    public ConJoin(Set s)
    {
        super(s);
        // JOIN is set after super, so the type field stays 0 until the superclass constructor
        // returns.
        type_ = MembType.JOIN;
    }
}
