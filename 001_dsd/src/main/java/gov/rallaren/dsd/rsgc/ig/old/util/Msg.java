package gov.rallaren.dsd.rsgc.ig.old.util;

/**
 * A message that carries its type (see <code>MsgType</code>).
 */
public interface Msg
{
    /** Return the message type */
    public int getType();
}
