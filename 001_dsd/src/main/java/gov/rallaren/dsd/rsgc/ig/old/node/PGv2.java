/*
 * Keeps one group-communication node per group address, shared by every local process that asks
 * for it. getInstance creates the node or checks port and TTL against the existing one, and
 * freeInstance shuts it down once its last holder is gone. The constructor builds the send,
 * ordering, gather, commit and network-detection modules, which share one daemon Timer, then
 * cross-links them, joins the multicast group and starts sending. Outgoing data goes through send
 * into the SendModule; refused messages and membership changes wait in two queues that tryToSend
 * drains. PGDeliveryThread hands queued objects to a receive listener on its own thread.
 */
package gov.rallaren.dsd.rsgc.ig.old.node;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.ig.old.InterGroup;
import gov.rallaren.dsd.rsgc.ig.old.node.control.Control;
import gov.rallaren.dsd.rsgc.ig.old.util.Exitable;
import gov.rallaren.dsd.rsgc.ig.old.util.IP4PGID;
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
  static final String SET = new String("java.util.HashSet");
  /**
   * Maps each group's PGID to its live instance; getInstance and freeInstance touch it under the
   * class lock, and exit removes the entry.
   */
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
  /**
   * Being a set, a process added twice is still dropped by a single freeInstance.
   */
  private Set                procs_ = new HashSet();  // processes holding this instance



  /**
   * Every collaborator is cross-linked before mc_.joinGroup(), sm.start() and gather_.bootstrap(),
   * so the modules have their references when joining and sending begin.
   */
  private PGv2(PGID pg, String group, int port, int ttl) throws Exception
  {
    pg_ = pg;
    InetAddress addr = InetAddress.getByName(group);
    me_ = InterGroup.getID();
    control_= InterGroup.getControl();
    
    // A daemon timer shared by flow control, gather, network detection and group ordering; exit
    // cancels it, which stops all their scheduled tasks at once.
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
    
    // mLock is shared by commit, gather and the network detector, and sLock by gather and the
    // detector, so those modules serialize on the same monitors.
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

    // Registering the group gives back the per-group PGRM, which the source ordering module needs
    // before messages arrive.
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
    // Only a live instance is deregistered; because pg_ and every module field are nulled at the
    // end and each step is null-checked, a second exit does nothing.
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
    
    // The instance is unusable after this point and must not be sent through again.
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

  /**
   * Returns the shared instance for the group's address and records pid as a holder; asking again
   * with the same address but another port or TTL throws IllegalArgumentException, and pid is then
   * not recorded.
   */
  public static synchronized PGv2 getInstance(ProcessGroupId group, int ttl, ProcessId pid)
      throws Exception
  {
    // The key is only the host address text, so two groups on the same address with different
    // ports clash rather than coexist.
    String addr = group.getAddress().getHostAddress();
    PGID id = new IP4PGID(addr);
    PGv2 pg = null;
    if (PGS.containsKey(id))
    {
      pg = (PGv2) PGS.get(id);
      PGComm mc = pg.mc_;
      if (group.getPort() != mc.getPort() || ttl != mc.getTimeToLive())
      {
        throw new IllegalArgumentException(
            "Could not get instance: group with given name already exists," +
            " but with different port/ttl");
      }
    }
    else
    {
      pg = new PGv2(id, addr, group.getPort(), ttl);
      PGS.put(id, pg);
    }
    pg.procs_.add(pid);
    return pg;
  }

  /***************************************************************************
   * Frees the listener of the given process once its leave was delivered;
   * when no process holds the instance any more, the whole group is shut down.
   * @param pg PGv2
   * @param pid ProcessId
   */
  public static synchronized void freeInstance(PGv2 pg, ProcessId pid)
  {
    // After exit rtoListener_ is null, so freeing a process from a shut-down instance skips the
    // listener step.
    if (pg.rtoListener_ != null)
    {
      pg.rtoListener_.freeListener(pid);
    }
    pg.procs_.remove(pid);
    // Removing a pid that was never added changes nothing, but an already-empty set still triggers
    // exit again.
    if (pg.procs_.isEmpty())
    {
      pg.exit();
    }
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

    // Once blocked_ is set, each later message is queued behind the refused ones without trying
    // sl_, which keeps their order; send returns 0 either way.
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
   * @param conName ProcessId
   * @param rl RcvListener
   * @throws Exception
   */
  public synchronized void join(ProcessId conName, RcvListener rl) throws Exception
  {
    // The method is synchronized on this instance, so adding a listener is serialized with send
    // and tryToSend.
    rtoListener_.addListener(conName, rl);
  }

  /***************************************************************************
   *
   * Acquires locks and then delegates
   * @param conName ProcessId
   * @throws Exception
   */
  public synchronized void leave(ProcessId conName) throws Exception
  {
    // Also synchronized on the instance, like join.
    rtoListener_.removeListener(conName);
  }

  /**
   * Only queues the membership data; it leaves on the next tryToSend, ahead of any blocked
   * application message.
   */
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
    // Example: with two membership and three blocked messages, if the ledger refuses the second
    // blocked one, the membership queue ends empty, one blocked message is gone, two remain and
    // blocked_ stays true.
    Object msg = null;
    while (!membq_.isEmpty())
    {
      msg = membq_.getFirst();
      // Here only -1 counts as a refusal, while send() above treats any nonzero result as one.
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
    // Cleared only when both queues are empty, which lets send try the ledger directly again.
    blocked_ = false;
  }

  /**
   * Delivers objects from q to rl, one at a time, on its own thread; it sleeps on q's monitor when
   * q is empty, so producers must add under that monitor and notify it.
   */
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

    /**
     * interrupt wakes a thread waiting on q; with run false, run() delivers what is still queued
     * and then returns.
     */
    public void stopThread()
    {
      this.run = false;
      interrupt();
    }

    /**
     * The listener must implement Exitable, otherwise the cast throws ClassCastException.
     */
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
          // Only the removal is under the lock; rcv runs outside it so producers are not held up
          // during delivery.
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
              // Emptiness is checked again under the lock, so an item added and notified between
              // the outer loop and this block is not slept through.
              if (q.isEmpty())
              {
                q.wait();
              }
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
