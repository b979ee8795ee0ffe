/*
 * Runs a staged node that connects an upper layer to PGv2 process groups and includes a `main`
 * that wires it above a `MultiplexingLayer` and a `NetworkLayer`. Every event passes through this
 * node's own stage into `handle`, which sorts it by origin. Requests from the upper node (join,
 * data, leave, shutdown) go to a `PGv2Wrapper` kept per process id in `pgwrappers`. Each wrapper
 * is created with this node as its upper node, so its view, unblock and data events come back here
 * without an origin. They are then forwarded upward through `enqueueToUpper`.
 */
package gov.rallaren.dsd.rsgc.ig.node;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.events.ShutDownEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.rsgc.util.GenericEvent;
import gov.rallaren.dsd.rsgc.util.Node;
import gov.rallaren.dsd.sea.EventHandler;
import gov.rallaren.dsd.sea.StageManager;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Node that wraps PGv2
 */
public class OldIGNode extends EventHandler implements Node {


    /**
     * Our logger. 
     */
    private static final Log log=LogFactory.getLog(OldIGNode.class);

    private static final String PROG_STRING = "Old IG Node";

    private static final int SUPPORTED_VERSION = 3;
   

    /**
     * Main method 
     */
    public static void main(String[] args) { 
        try { 
            // The default listening port is used unless exactly one argument is given, which must
            // parse as an int.
            int port = 12345;
            if (args.length==1)
                { 
                    port=Integer.parseInt(args[0]);
                }
            OldIGNode ign = new OldIGNode();
            MultiplexingLayer upper_ml = new MultiplexingLayer();
            NetworkLayer lower_nl = new NetworkLayer();
            NetAgent agent = new NetAgent();
            // Each layer is linked under fixed keys: this node and the network layer see the
            // multiplexing layer as "upper", and the multiplexing layer sees this node as "upper"
            // and the network layer as "lower".
            ign.registerNode(upper_ml, "upper");
            upper_ml.registerNode(ign, "upper");
            upper_ml.registerNode(lower_nl, "lower");
            lower_nl.registerNode(upper_ml, "upper");
            lower_nl.setAgent(agent);
            if (log.isInfoEnabled()) { 
                log.info(PROG_STRING+" version "+SUPPORTED_VERSION);
            }

            // The multiplexing layer and this node are started before `listen` binds to the port
            // on localhost.
            upper_ml.start();
            ign.start();
            upper_ml.listen(new InetSocketAddress("localhost",port));
        }
        catch (Exception ex){ 
            if (log.isErrorEnabled()) {
                log.error("MAIN: ",ex);
            }
        }
    }



    /**
     * Maps a `ProcessId` to the `PGv2Wrapper` it joined through, and so to its group.
     */
    private Map pgwrappers=new HashMap();

    /**
     * Set only by `registerNode` with the key "upper"; `handle` compares event origins against it
     * by identity.
     */
    private Node upper;


    public OldIGNode() { 
        // Creates this handler's stage; `start`, `stop` and `enqueue` all act on it through
        // `getStage`.
        new StageManager().createStage("OldIGNode",this);
    }


    // Node methods

    public void registerNode(Node node, Object key) { 
        // Only the key "upper" is accepted; any other key throws `IllegalArgumentException`.
        if (key.equals("upper")) { 
            this.upper=node;
        } else { 
            throw new IllegalArgumentException("Wrong key: "+key);
        }
    }

    public Node getNode(Object key) {
        if (key.equals("upper")) { 
            return upper;
        }
        throw new IllegalArgumentException("Wrong key: "+key);
    }

    public void start() { 
        getStage().start();
    }

    public void stop() {
        getStage().stop();
    }
    
    public void enqueue(GenericEvent event) { 
        getStage().enqueue(event);
    }

    /**
     * Marks this node as the origin and passes the event to the upper node.
     */
    public void enqueueToUpper(GenericProcessEvent event) {
        // The origin is set so the upper node can tell which registered node the event came from.
        event.setOrigin(this);
        upper.enqueue(event);
    }

    // EventHandler methods
    /**
     * Handle incoming events. 
     */
    public void handle(Object o) {
        // Anything that is not a `GenericProcessEvent` throws a `RuntimeException` out of the
        // handler.
        if (!(o instanceof GenericProcessEvent)) 
            {
                throw new RuntimeException("StagedHandler only supports RSGCEvents");            
            }

        
        GenericProcessEvent event = (GenericProcessEvent) o;

        // Origin decides the direction: the upper node means a request, and no origin means an
        // event from a `PGv2Wrapper`, which never sets one.
        if (event.getOrigin()==upper) { 
            handleFromUpper(event);
        } else if (event.getOrigin() == null) { 
            handleFromLower(event);
        }
        else { 
            throw new RuntimeException("This event is not coming from a directly registered node: "+event);
        }
    }


    /**
     * Handle types of events which can 
     * come from the upper layer sequentially here.
     */
    public void handleFromUpper(GenericProcessEvent event) {

        try { 

            if (log.isDebugEnabled()) { 
                log.debug("handleFromLower: "+event);
            }

            // Looked up before the type is checked, so data, leave and shutdown use the wrapper
            // the process joined with.
            PGv2Wrapper pgwrapper=(PGv2Wrapper)pgwrappers.get(event.getProcessId());
            if (event instanceof JoinEvent) {
               

                if (pgwrapper!=null) { 
                    if (log.isErrorEnabled()) { 
                        log.error("Process allready joined");
                    }                    
                }

                // A join stores a fresh mapping, replacing any existing one, and the wrapper gets
                // a group instance for the joining process.
                pgwrapper=PGv2Wrapper.getInstance(event.getProcessGroupId(),this);
                pgwrappers.put(event.getProcessId(),pgwrapper);
                pgwrapper.join(event.getProcessId());
            }            
            else if (event instanceof DataEvent) {
                ProcessId psid=((DataEvent)event).getSenderId();
                byte[] data=((DataEvent)event).getData();
                pgwrapper.send(psid,data);
            }
            else if (event instanceof LeaveEvent) 
                {
                    pgwrapper.leave(event.getProcessId());
                }
            else if (event instanceof ShutDownEvent) {
                if (log.isInfoEnabled()) { 
                    log.info(event);
                }
                // A shutdown for a process that never joined only logs; otherwise the process
                // leaves and its mapping is dropped.
                if (pgwrapper!=null)
                    {
                        pgwrapper.leave(event.getProcessId());
                        pgwrappers.remove(event.getProcessId());

                    }                                
            }
            else {
                if (log.isDebugEnabled()) { 
                    log.debug("UnsupportedType");
                }
            }
        } catch (Exception ex) { 
            if (log.isErrorEnabled()) {
                log.error("handleFromLower: ",ex);
            }
        }       
        
    }


    public void handleFromLower(GenericProcessEvent event) {
        // Events for processes with no mapping are dropped.
        if (!pgwrappers.containsKey(event.getProcessId())) { 
            return;
        }
        // An empty view is what the wrapper sends a process that was removed, so its mapping is
        // dropped before the view is still passed up.
        if ((event instanceof ViewEvent) && ((ViewEvent)event).getView().members().isEmpty()) { 
            pgwrappers.remove(event.getProcessId());
        }
        enqueueToUpper(event);        
    }
}
