/*
 * Holds one process-wide logical clock. getTime increments and returns it, and updateTime only
 * raises it, so after updateTime(9) on a clock at 5 the next getTime returns 10.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

// Implementation of Lamport's virtual clock.
public final class LamportTime
{
    
    private long ltime_ = 0;
    private static final LamportTime CLOCK = new LamportTime();
    
    
    private LamportTime()
    {

    }
    
    public static synchronized long getTime()
    {
        long time = CLOCK.ltime_ + 1;
        CLOCK.ltime_ = time;
        return time;
    }
    
    public static synchronized void updateTime(long time)
    {
        if (time > CLOCK.ltime_) {
            CLOCK.ltime_ = time;
        }
    }
    
}
