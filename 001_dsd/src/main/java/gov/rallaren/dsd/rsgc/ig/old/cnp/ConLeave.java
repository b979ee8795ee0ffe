package gov.rallaren.dsd.rsgc.ig.old.cnp;

import java.util.Set;

/** <code>ConLeave</code> is an abstraction of an Inter-Group Connection
    Protocol membership-leave-request operation that can be serialized.
*/

public final class ConLeave
    extends ConMemb
{
    /** Constructor to construct a <code>ConLeave</code> object from a 
     * <code>Set</code> of process identifiers.
     * 
     * @param s
     *            the <code>Set</code> of <code>ProcID</code>.
     */
    public ConLeave(Set s)
    {
        super(s);
        type_ = MembType.LEAVE;
    }
}
