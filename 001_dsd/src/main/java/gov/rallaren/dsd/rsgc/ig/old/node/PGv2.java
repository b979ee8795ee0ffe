package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConJoin;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConLeave;
import gov.rallaren.dsd.rsgc.ig.old.cnp.ConMemb;
import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.Exitable;
import gov.rallaren.dsd.rsgc.ig.old.util.Helper;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.NetIdentifier;
import gov.rallaren.dsd.rsgc.ig.old.util.PGID;
import gov.rallaren.dsd.rsgc.ig.old.util.ProcID;
import gov.rallaren.dsd.rsgc.ig.old.util.RcvListener;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class PGv2
{

  private static final int   DEF_PORT   = 4657;
  private static final int   DEF_TTL    = 127;
  private static final String SET = new String("java.util.HashSet");
  private static Map         PGS        = new HashMap();

  private ProcID             me_;
  private PGID               pg_;
  private SendModule         sl_;  // sender ledger
  private PGComm             mc_;
  private Router             router_;
  private GroupOrderingModule  gom_;
  private Control            control_;
  private RTOListener        rtoListener_;
  private boolean            blocked_;
  private LinkedList         blockq_;
  private LinkedList         membq_;
  private SCommit            commit_;
  private SGather            gather_;
  private NetworkDetector    nd_;
  private SourceOrderingModule            som_;
  private Timer              timer_;



  private PGv2(PGID pg, String group, int port, int ttl) throws Exception
  {
    pg_ = pg;
    InetAddress addr = InetAddress.getByName(group);
    me_ = InterGroup.getID();
    control_= InterGroup.getControl();
    
    timer_=new Timer(true);
    IGRM rm = InterGroup.getRM();
    rtoListener_ = new RTOListener(me_, this);
    
    KeepAlive appKA = new KAImpl();
    FlowControl appFC = new AckFC(control_,
                                  timer_,
                                  pg.toString());
    
    SendModule sm = new SendModule(me_,
                                    pg,
                                    rm,
                                    appFC,
                                    appKA);
    
    Object mLock = new Object();
    Object sLock = new Object();
    
    commit_ = new SCommit(mLock, pg_.toString());
    gather_ = new SGather(me_,
                          timer_,
                          mLock,
                          sLock,
                          pg_.toString());
    
    nd_=new NetworkDetector(me_,
                            rm,
                            timer_,
                            mLock,
                            sLock);
    
    mc_ = new PGComm(addr, port, ttl, nd_);
    gom_ = new GroupOrderingModule(rtoListener_,
                                 timer_,
                                 control_,
                                 pg);
    router_ = new Router();
    router_.setDataHandler(gom_);
    router_.setGatherHandler(gather_);
    router_.setCommitHandler(commit_);
    som_ = new SourceOrderingModule(router_);

    PGRM pgrm = rm.addGroup(pg, mc_, som_);
    som_.setRM(pgrm);
    
    nd_.setRM(rm);
    nd_.setGather(gather_);
    nd_.setSOM(som_);
    
    gather_.setSendModule(sm);
    gather_.setSourceOrderingModule(som_);
    gather_.setNetworkDetector(nd_);
    gather_.setCommitModule(commit_);
    commit_.setSendModule(sm);
    commit_.setSourceOrderingModule(som_);
    commit_.setGroupOrderingModule(gom_);
    commit_.setNetworkDetector(nd_);
    commit_.setGatherModule(gather_);
    
    mc_.joinGroup();
    
    sm.start();
    gather_.bootstrap();
    sl_ = sm;
    
    blocked_ = false;
    blockq_ = new LinkedList();
    membq_ = new LinkedList();
  }

  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  /***************************************************************************
   * Shutdown all sub-modules and release all memory
   *
   */
  void exit()
  {
    if (pg_ != null)
    {
      PGS.remove(pg_);
      if (control_ != null)
      {
        control_.removeGroup(pg_);
      }
      IGRM rm = InterGroup.getRM();
      if (rm != null)
      {
        rm.removeGroup(pg_);
      }
    }
    if (sl_ != null)
    {
      sl_.exit();
    }
    if (mc_ != null)
    {
      mc_.exit();
    }
    if (nd_ != null)
    {
      nd_.exit();
    }
    if (som_ != null)
    {
      som_.exit();
    }
    if (router_ != null)
    {
      router_.exit();
    }
    if (commit_ != null)
    {
      commit_.exit();
    }
    if (gather_ != null)
    {
      gather_.exit();
    }
    if (gom_ != null)
    {
      gom_.exit();
    }
    if (rtoListener_ != null)
    {
      rtoListener_.exit();
    }
    if (timer_ != null)
    {
      timer_.cancel();
    }
    
    commit_  = null;
    gather_   = null;
    nd_       = null;
    som_      = null;
    me_       = null;
    pg_       = null;
    sl_       = null;
    mc_       = null;
    router_   = null;
    gom_      = null;
    control_  = null;
    rtoListener_ = null;
    blockq_   = null;
    membq_    = null;
    timer_    = null;
  }

  public static synchronized PGv2 getInstance(NetIdentifier group, int ttl)
      throws Exception
  {
    PGID id = new IP4PGID(group.getTextAddress());
    PGv2 pg = null;
    if (PGS.containsKey(id))
    {
      pg = (PGv2) PGS.get(id);
      PGComm mc = pg.mc_;
      if (group.getNID() != mc.getPort() || ttl != mc.getTimeToLive())
      {
        throw new IllegalArgumentException(
            "Could not get instance: group with given name already exists," +
            " but with different port/ttl");
      }
    }
    else
    {
      pg = new PGv2(id, group.getTextAddress(), (int)group.getNID(), ttl);
      PGS.put(id, pg);
    }
    return pg;
  }

  /***************************************************************************
   * Simply packages the data into the generic AppMsg class and forwards it
   * to the sender ledger.
   *
   * @param data byte[]
   * @return int
   */
  public synchronized int send(byte[] data)
  {

    AppMsg msg = new AppMsg();
    msg.setData(data);
    // try to send it to sl, if sl is blocked (send returns -1)
    // queue it up in blockq_
    if (blocked_ || sl_.send(msg) != 0)
    {
      blocked_ = true;
      blockq_.addLast(msg);
    }
    return 0;
  }

  /***************************************************************************
   * Adds the given listener but not before obtaining all the locks on
   * the sets referenced by the RTOListener. After adding the new listener,
   * sets the current membership as the first delivery.
   * @param conName NetIdentifier
   * @param rl RcvListener
   * @throws Exception
   */
  public synchronized void join(NetIdentifier conName, RcvListener rl) throws Exception
  {
    rtoListener_.addListener(conName, rl);
  }

  /***************************************************************************
   *
   * Acquires locks and then delegates
   * @param conName NetIdentifier
   * @throws Exception
   */
  public synchronized void leave(NetIdentifier conName) throws Exception
  {
    rtoListener_.removeListener(conName);
  }

  void membChange(byte[] memb)
  {
    AppMsg msg = new AppMsg();
    msg.setData(memb);

    membq_.addLast(msg);
  }

  /***************************************************************************
   * Sends the queued membership messages first, then the blocked application
   * messages; stops at the first one the sender ledger refuses.
   */
  synchronized void tryToSend()
  {
    Object msg = null;
    while (!membq_.isEmpty())
    {
      msg = membq_.getFirst();
      if (sl_.sendFirst(msg) == -1)
      {
        return;
      }
      else
      {
        membq_.removeFirst();
      }
    }

    while (!blockq_.isEmpty())
    {
      msg = blockq_.getFirst();
      if (sl_.send(msg) == -1)
      {
        return;
      }
      else
      {
        blockq_.removeFirst();
      }
    }
    blocked_ = false;
  }

  public class RTOListener implements RcvListener
  {

    private ProcID me;
    private PGv2 pg;
    private Map queues;
    private Map threads;

    private Map memb;

    private Set leaving;

    private Set checkLeaving;
    private LinkedList list;
    private byte[] rcvBuf;

    public RTOListener(ProcID me, PGv2 pg)
    {
      this.me = me;
      this.pg = pg;
      this.queues = new HashMap();
      this.threads = new HashMap();
      this.memb = new HashMap();
      this.leaving = new HashSet();
      this.checkLeaving = new HashSet();
    }

    /***************************************************************************
     * Shutdown all threads and reset all variables to null
     *
     */
    void exit()
    {
      this.me = null;
      this.pg = null;

      if (queues != null)
      {
        queues.clear();
        queues = null;
      }
      if (threads != null)
      {
        Iterator it = threads.values().iterator();
        while (it.hasNext())
        {
          ( (PGDeliveryThread)it.next()).exit();
        }
        threads.clear();
        threads = null;
      }
      if (memb != null)
      {
        memb.clear();
        memb = null;
      }
      if (leaving != null)
      {
        leaving.clear();
        leaving = null;
      }
    }

    /***************************************************************************
     * Examines both set and message and loads the rcvBuf field
     * with the membership message. This is then given to all delivery threads
     *
     * @param o Object
     *
     * @return int 0
     */
    public int rcv(Object o)
    {
      rcvBuf = null;

      if ( o.getClass().getName().equals(SET)) {
        // is a Set (membership) change 
        synchronized (memb)
        {
          Set failed = Helper.setMinus(memb.keySet(), (Set) o);
          if (!failed.isEmpty())
          {
            Set left = new HashSet();
            ProcID tmppid = null;
            for (Iterator it = failed.iterator(); it.hasNext(); )
            {
              tmppid = (ProcID) it.next();
              left.addAll((Set)memb.get(tmppid));
              memb.remove(tmppid);
            }
            if (!left.isEmpty())
            {
              rcvBuf = (new ConLeave(left)).toByteArray();
            }
          }

          Set joined = Helper.setMinus((Set) o, memb.keySet());
          if (!joined.isEmpty())
          {
            for (Iterator it = joined.iterator(); it.hasNext(); )
            {
              memb.put(it.next(), new HashSet());
            }
            if (!((Set)memb.get(me)).isEmpty())
            {
              ConJoin msg = new ConJoin((Set)memb.get(me));
              pg.membChange(msg.toByteArray());
            }
          }
          
          pg.tryToSend();
        }
      } else { // is a AppMsg
        rcvBuf = ( (AppMsg)o).getData();

        if (rcvBuf[0] == 0)
        {
          // Connection membership message
          synchronized (memb)
          {
            ConMemb cm = new ConMemb(rcvBuf);
            ProcID sender = ( (AppMsg)o).getSender();

            Set cons = cm.getMemb();
            int mtype = cm.getType();
            if (mtype == 1)
            {
              ( (Set)memb.get(sender)).addAll(cons);
            }
            else if (mtype == 2)
            {
              ( (Set)memb.get(sender)).removeAll(cons);
              if (sender.equals(me))
              {
                checkLeaving.addAll(cons);
              }
            }
            else
            {
              Helper.exit(this,"Received a connection membership message but the type is all wrong");
            }
          }
        }
      }

      if (rcvBuf != null)
      {
        synchronized (queues)
        {
          for (Iterator it = queues.values().iterator(); it.hasNext(); )
          {
            list = (LinkedList) it.next();
            synchronized (list)
            {
              list.addLast(rcvBuf);
              list.notifyAll();
            }
          }
        }
        if (!checkLeaving.isEmpty())
        {
          checkAndRemoveLeaving(checkLeaving);
          checkLeaving.clear();
        }
      }

      return 0;
    }

    /***************************************************************************
     * If no threads are listening on the given queue, creates a delivery thread
     * with the given listener and sends this membership.
     * @param conName NetIdentifier
     * @param rl RcvListener
     * @throws Exception
     */
    public void addListener(NetIdentifier conName, RcvListener rl) throws Exception
    {

      if (threads.containsKey(conName))
      {
        throw new Exception(conName + " already has a listener registered for " +
                            "the RTO service");
      }

      LinkedList q = new LinkedList();
      Thread thread = new PGDeliveryThread(PGv2.this, q, rl);

      threads.put(conName, thread);
      Set curMemb = new HashSet();
      // lock all sets needed to modify memberships for RTO service
      // from here up to where memberhsips are sent

      synchronized (memb)
      {
        synchronized (queues)
        {
          // set the current membership as first to deliver
          for (Iterator it = memb.values().iterator(); it.hasNext(); )
          {
            curMemb.addAll((Set)it.next());
          }
          if (!curMemb.isEmpty())
          {
            q.addFirst( (new ConJoin(curMemb)).toByteArray());
          }

          queues.put(conName, q);
        }
      }

      thread.start();
      
      curMemb.clear();
      curMemb.add(conName);
      pg.send( (new ConJoin(curMemb)).toByteArray());
    }

    /***************************************************************************
     * Makes sure a thread is listening for the given connection, marks it as
     * leaving and sends a ConLeave message for it.
     * @param conName NetIdentifier
     * @throws Exception
     */
    public void removeListener(NetIdentifier conName) throws Exception
    {
      if (!threads.containsKey(conName))
      {
        throw new Exception(conName + " does not have a listener registered " +
                            "for the RTO service");
      }
      leaving.add(conName);
      Set lmemb = new HashSet();
      lmemb.add(conName);
      pg.send( (new ConLeave(lmemb)).toByteArray());
    }

    /***************************************************************************
     * If any connections in the given list are marked as leaving, their thread
     * is stopped and their queue is removed. When no threads remain, the
     * whole group is shut down.
     */
    private void checkAndRemoveLeaving(Set procs)
    {
      Iterator it = procs.iterator();
      while (it.hasNext())
      {
        NetIdentifier id = (NetIdentifier) it.next();
        if (leaving.contains(id))
        {
          PGDeliveryThread thread = (PGDeliveryThread) threads.get(id);

          thread.stopThread();
          threads.remove(id);

          synchronized (queues)
          {
            queues.remove(id);
          }
          if (threads.isEmpty())
          {
            pg.exit();
            exit();
            return;
          }
        }
      }
    }
  }

  public static class PGDeliveryThread
      extends Thread
  {

    private LinkedList q;
    private RcvListener rl;
    private boolean run;
    private Object data;
    private final PGv2 owner;

    public PGDeliveryThread(PGv2 owner, LinkedList q, RcvListener rl)
    {
      this.owner = owner;
      this.q = q;
      this.rl = rl;
      this.run = true;
    }

    public void stopThread()
    {
      this.run = false;
      interrupt();
    }

    void exit()
    {
      stopThread();
      if (q != null)
      {
        q.clear();
        q = null;
      }
      if (rl != null)
      {
        ((Exitable)rl).exit();
        rl = null;
      }
      data = null;
    }

    public void run()
    {
      while (true)
      {
        while (!q.isEmpty())
        {
          synchronized (q)
          {
            data = q.removeFirst();
          }
          rl.rcv(data);
        }
        if (run)
        {
          synchronized (q)
          {
            try
            {
              q.wait();
            }
            catch (InterruptedException ie)
            {
            }
          }
        }
        else
        {
          return;
        }
      }
    }
  }
}
