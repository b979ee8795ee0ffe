package gov.rallaren.dsd.rsgc.ig.node;

//////
//////  The Keep Alive Interface.
//////
public interface KeepAlive {
 
    // This method updates any state
    public void update(Object msg);

    // Returns a message or null
    public Object getMsg();

    // This method exits
    public void exit();

}
