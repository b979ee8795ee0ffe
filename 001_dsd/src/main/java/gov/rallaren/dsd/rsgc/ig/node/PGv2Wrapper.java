/*
 * Adapts one PGv2 process group to the node event model, with one wrapper per `ProcessGroupId`.
 * `join`, `send` and `leave` pass calls from local processes to the `PGv2` instance, and `rcv`
 * decodes what the group delivers. Each message starts with a type byte: 0x00 carries a membership
 * change and 0x01 carries data. `rcv` updates the shared `membership` set and then sends view,
 * unblock or data events to the upper node for each local process in `connected`.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.UnblockEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.rsgc.ig.cnp.CNPv3Protocol;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.ig.old.cnp.MembType;
import gov.rallaren.dsd.rsgc.ig.old.node.PGv2;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;
import gov.rallaren.dsd.rsgc.util.Node;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PGv2Wrapper implements RcvListener {

    private static final Log log=LogFactory.getLog(PGv2Wrapper.class);

    /**
     * A static map from group id to wrapper, read by `getInstance` when picking the wrapper for a
     * group.
     */
    private static final Map WRAPPERS=new HashMap();
    private ProcessGroupId pgid;
    private Node upper;
    /**
     * Sorted set of every process known to be in the group, built from membership messages; its
     * contents are copied into each `IGView`.
     */
    private SortedSet membership;
    /**
     * Local processes that joined through this wrapper; events from `rcv` are addressed only to
     * these.
     */
    private Set connected;
    private int ttl;
    /**
     * Set by `join`; `send` and `leave` use it.
     */
    private PGv2 pg;
    

 


    public static PGv2Wrapper getInstance(ProcessGroupId pgid, Node upper) throws Exception
    {
        PGv2Wrapper ans=(PGv2Wrapper)WRAPPERS.get(pgid);
        if (ans==null) { 
            // Without a stored wrapper for the group, a new one is made with a ttl of 127.
            ans=new PGv2Wrapper(pgid,127,upper);
        } 
        return ans;
    }

    protected PGv2Wrapper(ProcessGroupId pgid,int ttl,Node upper) throws Exception
    {
        this.pgid=pgid;
        this.upper=upper;
        membership=new TreeSet();
        connected=new HashSet();
        this.ttl=ttl;
	} 

    public void join(ProcessId p) throws Exception {
        // `pg` is reassigned on each join, with the joining process passed to `PGv2.getInstance`
        // along with the group and ttl.
        pg=PGv2.getInstance(pgid,ttl, p);
        connected.add(p);
        pg.join(p, this);
    }

    public void send(ProcessId sid, byte[] data) {
        // type byte, sender address, payload
        ByteBuffer bb=ByteBuffer.allocate(21+data.length);
        bb.put((byte)0x01);
        CNPv3Protocol.putInetSocketAddress(bb,sid.getInetSocketAddress());
        bb.put(data);
        // `array()` returns the whole backing array, so the message is always `21 + data.length`
        // bytes long.
        pg.send(bb.array());
    }
    
    public void leave(ProcessId p) throws Exception {
        pg.leave(p);
    }

   
        
       

    /**
     * Always returns 0; messages with a type byte other than 0x00 or 0x01 are read and ignored.
     */
    public int rcv(Object o)
    {
        ByteBuffer bbdata=ByteBuffer.wrap((byte[])o);
        int type=(int)bbdata.get();
       
        if (type==0x00) {   
            //membership notification
            int membershipType=(int)bbdata.getShort();
            // After the membership type, a short count gives how many encoded addresses follow.
            int nbproc=(int)bbdata.getShort();
            Set procs=new HashSet(nbproc);
            Set newprocs=new HashSet();
            Set deadprocs=new HashSet();
            for(int i=0;i<nbproc;i++) {
                procs.add(new ProcessId(CNPv3Protocol.getInetSocketAddress(bbdata)));
            }
            // For a JOIN, only listed processes not yet in `membership` count as new; with
            // membership {A} and a JOIN listing {A,B}, `newprocs` is {B} and membership becomes
            // {A,B}. Any other type treats every listed process as dead.
            if (membershipType==MembType.JOIN) {
                newprocs=new HashSet(procs);
                newprocs.removeAll(membership);
                membership.addAll(newprocs);
            } else {
                deadprocs=procs;
                membership.removeAll(deadprocs);
            }
           
            // The view is built from a copy of the membership, so later changes do not alter views
            // already sent; its view id is always 0.
            IGView igview=new IGView(new TreeSet(membership),new ViewId(0));
            Iterator it=connected.iterator();
            while (it.hasNext()) { 
                ProcessId pid=(ProcessId)it.next();
                // A local process new to the group gets the view and then an unblock event, in
                // that order.
                if (newprocs.contains(pid)) { 
                    // if new process send view to process and unblock event too

                    upper.enqueue(new ViewEvent(pid,pgid,igview));
                    upper.enqueue(new UnblockEvent(pid,pgid));
                }
                else if (deadprocs.contains(pid)) { 
                    // send self removed view  to p
                    upper.enqueue(new ViewEvent(pid,pgid,new IGView()));                    
                    // Removed through the iterator so `connected` can change during the loop; the
                    // process's `PGv2` instance is then freed.
                    it.remove();
                    PGv2.freeInstance(pg,pid);
                } else if (membership.contains(pid)) { 
                    // Local processes still in the group get the new view; others that are neither
                    // new nor dead are only logged.
                    upper.enqueue(new ViewEvent(pid,pgid,igview));
                } else { 
                    if (log.isDebugEnabled()) {
                        log.debug("(rcv) connected process "+pid+" ignoring view am not in = "+igview);
                    }                     
                }
            }        
        } 
        else if (type==0x01)
            {
                //data
                //if current view doesn't contain process don't do anything
                //extract data put into generic event and send up
                //only send if in current view
                ProcessId from=new ProcessId(CNPv3Protocol.getInetSocketAddress(bbdata));
                // Everything after the sender address is the payload.
                byte [] data=new byte[bbdata.remaining()];
                bbdata.get(data);
                Iterator it=connected.iterator();
                while (it.hasNext()) {
                    ProcessId pid=(ProcessId)it.next();
                    // One `DataEvent` with the same payload array goes to each local process that
                    // is still in `membership`.
                    if (membership.contains(pid)) { 
                        upper.enqueue(new DataEvent(pid,pgid,from,data));
                    } else { 
                        if (log.isDebugEnabled()) {
                            log.debug("(rcv) connected process "+pid+" ignoring data am not in view");
                        }                     
                    }
                }
            }
        return 0;
    }    
}
