/*
 * A command-line test that starts a local node stack, opens a group channel, and then repeatedly
 * joins and leaves the group at random intervals while sending heartbeat messages. main wires the
 * layers together and creates the channel, and the constructor registers this object as the
 * handler and starts the channel. After that the callbacks drive the cycle: onStartUp joins,
 * onView schedules a leave after a join and either a rejoin or a shutdown after a leave, and
 * onData schedules the next heartbeat when this process's own message comes back. A single Timer
 * runs the delayed tasks on its own thread. sendLock guards allowedToSend and counter against the
 * channel callbacks.
 */
package gov.rallaren.dsd.rsgc;

import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;
import gov.rallaren.dsd.rsgc.ig.common.MultiplexingLayer;
import gov.rallaren.dsd.rsgc.ig.node.OldIGNode;
import gov.rallaren.dsd.rsgc.network.NetworkLayer;
import gov.rallaren.dsd.sea.nio.NetAgent;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RandomNodeTest implements ChannelHandler {

	private static final Log log = LogFactory.getLog(RandomNodeTest.class);

	private Channel channel;
	/**
	 * Joins left to perform. It starts at NumRounds and drops by one on each join view.
	 */
	private int joinCounter;
	/**
	 * Heartbeat sequence number, reset to 0 on each unblock.
	 */
	private int counter;
	/**
	 * Guarded by sendLock. It stays false until the channel first calls onUnblockSend.
	 */
	private Boolean allowedToSend = new Boolean(false);
	private final Object sendLock = new Object();
  /**
   * Set by the first view after a join and cleared just before each rejoin. LeaveAfterWait reads
   * it to decide whether to leave.
   */
  private boolean receivedFirstView = false;
  /**
   * One thread runs every SendAfterWait, JoinAfterWait and LeaveAfterWait task in turn. onShutDown
   * cancels it.
   */
  private Timer timer = new Timer();
  private Random random = new Random();

	/**
	 * Bounds in milliseconds for the random delays chosen by calcNextRandom.
	 */
	private long minTimeIn;
	private long minTimeOut;
	private long minTimeSend;

	private long maxTimeIn;
	private long maxTimeOut;
	private long maxTimeSend;
	
	public static void main(String[] args) {
		try {

			// Exactly one argument is expected: the path of the properties file.
			if (args.length != 1) 
				{
				System.out.println("Usage: RandomNodeTest propertiesFileName");
				return;
				}
			
			
			Properties prop = new Properties();
			prop.load(new FileInputStream(args[0]));

			if (log.isDebugEnabled())
				{
				log.debug(new StringBuffer().append("Properties for this test: ").append(prop).toString());
				}

			//
			// First create and start up the local node
			//
			OldIGNode node = new OldIGNode();
			MultiplexingLayer multiplexing = new MultiplexingLayer();
			NetworkLayer network = new NetworkLayer();
			NetAgent agent = new NetAgent();
			
			// Each layer is registered with its neighbour in both directions, node above
			// multiplexing and multiplexing above network, and the agent is attached to the
			// network layer.
			node.registerNode(multiplexing, "upper");
			multiplexing.registerNode(node, "upper");
			multiplexing.registerNode(network, "lower");
			network.registerNode(multiplexing, "upper");
			network.setAgent(agent);
			
			multiplexing.start ();
			node.start ();
			// Listens on localhost at nodePort. A missing or non-numeric value throws, and the
			// catch below ends the process.
			multiplexing.listen(new InetSocketAddress("localhost",Integer.parseInt(prop.getProperty("nodePort"))));

			if (log.isInfoEnabled())
				log.info("Started node...");

			//
			// Now get the channel factory and the create the test
			//
			if (!prop.getProperty("protocol").equalsIgnoreCase("IG")) 
				{
				throw new Exception("Unknown protocol");
				}
			
			ChannelFactory factory = IGChannelFactory.getFactory();
			// The number of join and leave cycles the test runs before shutting down.
			int numRounds = Integer.parseInt(prop.getProperty("NumRounds", "100"));

			// these are in milliseconds (so 1 minute = 60000;  5 minutes = 300000)
			long minTimeIn = Long.parseLong(prop.getProperty("MinTimeIn", "60000"));
			long minTimeOut =	Long.parseLong(prop.getProperty("MinTimeOut", "6000"));
			long minTimeSend = Long.parseLong(prop.getProperty("MinTimeSend", "1000"));
			long maxTimeIn = Long.parseLong(prop.getProperty("MaxTimeIn", "600000"));
			long maxTimeOut = Long.parseLong(prop.getProperty("MaxTimeOut", "600000"));
			long maxTimeSend = Long.parseLong(prop.getProperty("MaxTimeSend", "10000"));
			
    // The instance is not stored here. The constructor starts the channel, and from then on the
    // test runs through callbacks and timer tasks.
    new RandomNodeTest(factory.createChannel(prop), numRounds, minTimeIn, minTimeOut, minTimeSend, maxTimeIn, maxTimeOut, maxTimeSend);
			
			if (log.isDebugEnabled())
				log.debug("END OF MAIN");
			}

		catch (Throwable ex)
			{
			if (log.isErrorEnabled())
				log.error("Main Exception: ", ex);

			// Any failure during setup ends the process with status -1.
			System.exit(-1);
			}
	}

	public RandomNodeTest(Channel channel, int joinCounter, long minTimeIn, long minTimeOut, long minTimeSend, long maxTimeIn, long maxTimeOut, long maxTimeSend) {
		super();
		this.channel = channel;
		this.joinCounter = joinCounter;
		this.minTimeIn = minTimeIn;
		this.minTimeOut = minTimeOut;
		this.minTimeSend = minTimeSend;
		this.maxTimeIn = maxTimeIn;
		this.maxTimeOut = maxTimeOut;
		this.maxTimeSend = maxTimeSend;

		// The handler must be set before startUp so that onStartUp and the later callbacks reach
		// this object.
		this.channel.setChannelHandler(this);
		this.channel.startUp();
	}

  public void onStartUp (Channel channel)
		{
		if (log.isDebugEnabled())
			log.debug("onStartUp");  

		if (log.isDebugEnabled())
			log.debug("Joining ...");  
		channel.join();
		}

  public void onBlockSend(Channel channel)
  {
    if (log.isDebugEnabled())
      log.debug ("Underlying layer is requesting to block the application from sending");
    
    synchronized(sendLock)
    	{
      // Makes the next SendAfterWait skip its send. No own message then comes back to onData, so
      // the heartbeat chain stops.
      allowedToSend = Boolean.FALSE;
    	}
	}

  public void onUnblockSend(Channel channel)
  {
    if (log.isDebugEnabled())
    	log.debug ("Underlying layer is requesting to unblock the application from sending");
    synchronized (sendLock)
      {
	    allowedToSend = Boolean.TRUE;
	    counter = 0;
	    // debug message 
      channel.send("I have just been unblocked, reset counter".getBytes());
      }
    }

  public void onView(Channel channel, View currentView, View newView)
		{
		if (log.isInfoEnabled())
		  {
			log.info(new StringBuffer().append("onView: channel = [").append(channel).append("] currentView = [").append(currentView).append("] newView = [").append(newView).append("]").toString());
		  }

    // An empty current view means this process has just joined, and an empty new view means it has
    // just left. A view change in which both are non-empty is only logged.
    if (currentView.members().isEmpty())
    	{
      receivedFirstView = true;
      joinCounter--;
      // With the defaults the process stays in the group for 1 to 10 minutes before leaving.
      timer.schedule(new LeaveAfterWait(this), calcNextRandom(minTimeIn, maxTimeIn));
    	}
    else if (newView.members().isEmpty())
    	{
      // With NumRounds 2: the first join brings it to 1, so the leave schedules a rejoin; the
      // second join brings it to 0, so the next leave shuts down. The number of joins equals
      // NumRounds.
      if (joinCounter == 0)
      	{
      	if (log.isInfoEnabled()) log.info("shutdown ...");
        channel.shutDown();
      	}
      else
      	{
        timer.schedule(new JoinAfterWait(this), calcNextRandom(minTimeOut, maxTimeOut));
      	}
    	}
		}

	public void onData (Channel channel, View currentView, ProcessId senderId, byte[] data)
		{
		if (log.isInfoEnabled())
		  {
			log.info(new StringBuffer().append("onData: channel = [").append(channel).append("] senderId = [").append(senderId).append("] data = [").append(new String(data)).append("]").toString());
      }

    // Each of this process's own messages delivered back schedules one further send after a random
    // delay.
    if (senderId.equals(channel.getProcessId()))
    	{
      timer.schedule(new SendAfterWait(this), calcNextRandom(minTimeSend, maxTimeSend));
    	}
		}

  public void onException(Channel channel, Exception exception) {
    if (log.isErrorEnabled())
    	log.error("onException:", exception);
    
    // Any channel exception ends the process with status -1.
    System.exit(-1);
    return;
  }

  public void onShutDown(Channel channel, Exception exception) {
    if (log.isInfoEnabled())
    	log.info("onShutdown");
    
    // Cancelling stops the timer thread, and tasks still pending do not run.
    timer.cancel();
    return;
  }

	private long calcNextRandom (long min, long max)
		{
    // The result lies in [min, max): with min 1000, max 10000 and nextDouble 0.5 it is 1000 + 4500
    // = 5500 ms.
    return min + (long)((max-min)*random.nextDouble());
		}
	
  private static class SendAfterWait extends TimerTask
		{
		private final RandomNodeTest outer;

		private SendAfterWait(RandomNodeTest outer)
			{
			this.outer = outer;
			}

    public void run()
    	{
			synchronized (outer.sendLock)
				{
				// allowedToSend is unboxed here. counter is incremented under sendLock, so its
				// numbering stays consistent with the reset in onUnblockSend.
				if (outer.allowedToSend)
					{
					outer.channel.send((new String("HeartBeat message " + (outer.counter++))).getBytes());
					}
				}
    	}
		}

  private static class JoinAfterWait extends TimerTask
		{
		private final RandomNodeTest outer;

		private JoinAfterWait(RandomNodeTest outer)
			{
			this.outer = outer;
			}

    public void run()
    	{
			try
				{
				if (log.isInfoEnabled())
					log.info("calling join");
				
				// Cleared before joining so the flag only turns true again when this join's first
				// view arrives.
				outer.receivedFirstView = false;
				outer.channel.join();
				}
			catch (Exception ex)
				{
				if (log.isErrorEnabled())
					log.error("joinAfterWait:run: ", ex);
				}
    	}
		}

  private static class LeaveAfterWait extends TimerTask
		{
		private final RandomNodeTest outer;

		private LeaveAfterWait(RandomNodeTest outer)
			{
			this.outer = outer;
			}

    public void run()
    	{
			try
				{
				synchronized (outer.sendLock)
					{
					// The process leaves only if a view arrived since the last join. Otherwise the
					// test gives up.
					if (outer.receivedFirstView)
						{
						// Stops heartbeats before the leave so that no send goes out during it.
						outer.allowedToSend = Boolean.FALSE;

						if (log.isInfoEnabled())
							log.info("calling leave");

						outer.channel.leave();
						}
					else
						{
						if (log.isErrorEnabled())
							log.error("was not able to establish view before leave timer expired -- will exit test in 3 minutes");                                       
						
						// Waits three minutes while still holding sendLock, then ends the process
						// with status -1.
						Thread.sleep(3*60*1000 /* 3 minutes */);
						System.exit(-1);
						}
					}
				}
			catch (java.lang.Exception ex) 
				{
				if (log.isErrorEnabled())
					log.error("leaveAfterWait:run: ", ex);
				}
    	}
		}
}
