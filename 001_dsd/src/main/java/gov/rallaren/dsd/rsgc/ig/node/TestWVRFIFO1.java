/*
 * Wires one `Process` stub above a `WithinViewRFIFOAsym`, which is registered with a `MemService`
 * and a `CORFIFO`, and sends it a join and leave sequence. After the services and processes start,
 * it enqueues a `JoinEvent` for every process. Then, for processes whose port is 0, it enqueues
 * `JoinSendersEvent`, `LeaveSendersEvent` and `LeaveEvent`, each with the stub as origin. The stub
 * prints every event sent to it.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.JoinSendersEvent;
import gov.rallaren.dsd.rsgc.ig.node.events.LeaveSendersEvent;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TestWVRFIFO1 { 


    /**
     * Counter used as the port of each new `ProcessId`, so the first process gets port 0.
     */
    static int index=0;

    public static void main(String[] args) throws Exception 
    {
     
        Node mem=new MemService();
        Node co_rfifo=new CORFIFO();
       
        Set processes=new HashSet();
            
        mem.start();
        co_rfifo.start();
        // The loop runs once, so only the process on port 0 is created.
        for(int i=0;i<1;i++)
            {
                ProcessId pid=new ProcessId("localhost",index++);
                WithinViewRFIFOAsym wv_fifo=new WithinViewRFIFOAsym(pid);
                
                // Both services register the layer under its process id, while the layer uses
                // fixed keys for them and for its upper `Process`.
                mem.registerNode(wv_fifo,pid);
                co_rfifo.registerNode(wv_fifo,pid);
                Node p1=new Process(wv_fifo);
                wv_fifo.registerNode(mem,"memb");
                wv_fifo.registerNode(co_rfifo,"co_rfifo");
                wv_fifo.registerNode(p1,"upper");
                processes.add(p1);                
            }

        Iterator it=processes.iterator();
        while (it.hasNext())
            {
                Node p=(Node)it.next();
                p.start();
            }
        // Events are given the stub as origin before being enqueued on the layer, so the layer
        // sees them as coming from its upper node.
        it=processes.iterator();
        while (it.hasNext()) { 
            Process p=(Process)it.next();

            JoinEvent je=new JoinEvent(p.getProcessId());
            je.setOrigin(p);
            p.node.enqueue(je);
        }
        it=processes.iterator();
        while (it.hasNext()) { 
            Process p=(Process)it.next();
            // Only the process on port 0 is sent the sender and leave events; with a single
            // process, that is the only process.
            if (p.getProcessId().getPort()==0) { 
                JoinSendersEvent je=new JoinSendersEvent(p.getProcessId());
                je.setOrigin(p);
                p.node.enqueue(je);
            }
        }
        it=processes.iterator();
        while (it.hasNext()) { 
            Process p=(Process)it.next();
            if (p.getProcessId().getPort()==0) { 
                LeaveSendersEvent ls=new LeaveSendersEvent(p.getProcessId());
                ls.setOrigin(p);
                p.node.enqueue(ls);
            } 
        }
        it=processes.iterator();
        while (it.hasNext()) { 
            Process p=(Process)it.next();
            if (p.getProcessId().getPort()==0) { 
                LeaveEvent le=new LeaveEvent(p.getProcessId());
                le.setOrigin(p);
                p.node.enqueue(le);
            }
        }
        System.out.println("Main is done");
    }

    /**
     * Test stub for the top of the stack; `start` and `stop` also start and stop the wrapped
     * layer.
     */
    public static class Process extends EventHandler implements Node { 
        WithinViewRFIFOAsym node;

        Process(WithinViewRFIFOAsym node)
        {
            this.node=node;
        }
        
        public ProcessId getProcessId() { 
            return node.getProcessId();
        }

        public void handle(Object o) {
        }
        
        public void registerNode(Node node, Object key) { 
            throw new RuntimeException();
        }

        public Node getNode(Object key) {
            throw new RuntimeException();
        }

        public void start() {
            // The stage is named after the process id and created on start, not in the
            // constructor.
            new StageManager().createStage(""+getProcessId(),this);
            getStage().start();
            node.start();
        }

        public void stop() {
            getStage().stop();
            node.stop();
        }
        
        /**
         * Events sent to the stub are printed to standard output instead of being queued on its
         * stage.
         */
        public void enqueue(GenericEvent e) { 
            System.out.println("Main:"+e);
        }
    }
}
