package gov.rallaren.dsd.discofish.services.igv2;

import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelFactory;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.exceptions.RSGCException;
import gov.rallaren.dsd.rsgc.ig.client.IGChannelFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Client side of a process group service. Connecting starts the channel up and
 * joins the group; disconnecting leaves the group and shuts the channel down.
 * Each step blocks until the channel reports that it has finished.
 * </p>
 * <p>
 * Data written to the output stream is buffered and sent to the group on
 * flush. Reading from this service is not supported.
 * </p>
 */
public class IGService extends Service implements ChannelHandler {

	private static Log log = null;
	
	/**
	 * Shared with IGServerService, which creates its channel from this factory too.
	 */
	static final ChannelFactory factory = IGChannelFactory.getFactory();

	private Channel channel;

	private Exception currentException;

	private ByteArrayOutputStream fromUser;
	
	private Object lock = new Object();
	
	/**
	 * Set by callbacks and cleared by the waiting thread between steps, as in IGServerService.
	 */
	private boolean condition = false;
	
	/**
	 * Set by onShutDown so doDisconnect skips leave and shutDown once after the channel has gone
	 * down.
	 */
	private boolean shutDown = false;
	
	/**
	 * Constructor for IGService. This creates the channel used to join the
	 * group.
	 * 
	 * @throws IOException Thrown if there was a problem creating the channel.
	 */
	public IGService(ServiceDescription sd) throws IOException {
		super();
		
		if(log == null) log = LogFactory.getLog(this.getClass());

		log.debug("(IGService) -- entering");
		if (sd == null)
			throw new IllegalArgumentException();

		Properties prop = IGUtil.propertiesFromServiceDescription(sd);
		
		// Create the abstract channel.
		try {
			channel = IGService.factory.createChannel(prop);
		} catch (RSGCException e) {
			throw new ServiceException(e);
		}

		channel.setChannelHandler(this);

		// Buffer for the data written by the user.
		fromUser = new ByteArrayOutputStream();

		log.debug("(IGService) -- exiting");
	}

	/**
	 * Connect to the group: start the channel up and join, waiting for each
	 * step to finish.
	 */
	protected void doConnect() throws IOException {
		log.debug("(doConnect) -- entering");
		synchronized (lock) {
			shutDown = false;
			
			// An exception left from an earlier event is reported before starting up again, so it
			// is not mistaken for a startUp failure.
			if(currentException != null) {
				IOException ret = new ServiceException(currentException);
				currentException = null;
				condition = false;
				throw ret;
			}
			
			// wait() below releases lock, letting onStartUp or onException set condition.
			channel.startUp();
			
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doConnect) done with startUp -- resetting condition FALSE");
			// Cleared before join() so the join wait is not satisfied by the startUp signal.
			condition = false;
			
			if(currentException != null) {
				IOException ret = new ServiceException(currentException);
				currentException = null;
				throw ret;
			}
			
			// Completion of join is signalled by onUnblockSend or onException; a first view only
			// logs here.
			channel.join();

			// Wait until notified with RSGC response.
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doConnect) resetting condition FALSE");
			condition = false;
			
			if(currentException != null) {
				IOException ret = new ServiceException(currentException);
				currentException = null;
				throw ret;
			}	
		}
		log.debug("(doConnect) -- exiting");
	}

	/**
	 * Disconnect thru the RSGC: leave the group and shut the channel down.
	 * An error is thrown if there was a disconnect problem.
	 */
	protected void doDisconnect() throws IOException {
		log.debug("(doDisconnect) -- entering");
		synchronized(lock){
			// After an unsolicited shutdown there is nothing to leave; the flag is cleared so a
			// later disconnect runs fully.
			if(shutDown){
				shutDown = false;
				condition = false;
				log.debug("already shutdown -- returning");
				return;
			}
			
			if(currentException != null){
				IOException ret = new ServiceException(currentException);
				currentException = null;
				condition = false;
				throw ret;
			}
			
			// Leave completes through onView with an empty new view, onUnblockSend or onException.
			condition = false;
			channel.leave();
			
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doDisconnect) resetting condition FALSE - leave finished");
			condition = false;
			
			if(currentException != null){
				IOException ret = new ServiceException(currentException);
				currentException = null;
				throw ret;
			}
			
			channel.shutDown();
			
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doDisconnect) resetting condition FALSE - shutDown finished");
			condition = false;
			
			if(currentException != null){
				IOException ret = new ServiceException(currentException);
				currentException = null;
				throw ret;
			}	
		}
		log.debug("(doDisconnect) -- exiting");
	}

	/**
	 * Get the ByteArrayOutputStream to stream data to. The client side is only
	 * allowed to send data to the group.
	 */
	protected OutputStream doGetOutputStream() throws IOException {
		log.debug("(doGetOutputStream) -- entering");
		synchronized(lock){
			// Exceptions recorded between calls surface on the next stream, flush or lifecycle
			// call.
			if(currentException != null) {
				IOException ret = new ServiceException(currentException);
				currentException = null;
				condition = false;
				throw ret;
			}	
		}
		log.debug("(doGetOutputStream) -- exiting");
		return fromUser;
	}

	/**
	 * Reading from this service is not supported.
	 */
	protected InputStream doGetInputStream() throws IOException {
		throw new UnsupportedOperationException("This instance does not support the method getInputStream");
	}

	/**
	 * Send the data that has been written thru the ByteArrayOutputStream to
	 * the channel.
	 */
	protected void doFlush() throws IOException {
		log.debug("(doFlush) -- entering");
		synchronized(lock){
			if(currentException != null) {
				IOException ret = new ServiceException(currentException);
				currentException = null;
				condition = false;
				throw ret;
			}	
		}

		// Sends even when nothing has been written; an empty array goes to the channel.
		channel.send(fromUser.toByteArray());

		// Reset the array.
		fromUser.reset();
		log.debug("(doFlush) -- exiting");
	}

	/**
	 * Called upon the reception of a successful start up in the RSGC.
	 * Wakes up the thread waiting in doConnect.
	 * 
	 * @param channel Should be the same instance as our internal channel.
	 */
	public void onStartUp(Channel channel) {
		log.debug("(onStartUp) -- entering");
		synchronized(lock){
			if(this.channel == channel){
				log.debug("(onStartUp) setting condition TRUE");
				condition = true;
				lock.notifyAll();
			}else{
				log.error("(onStartUp) got wrong channel");
			}
		}
		log.debug("(onStartUp) -- exiting");
	}
	
	/**
	 * Handle a shutdown. Wakes up the waiting thread and records any exception.
	 * 
	 * @param channel The channel that was shut down.
	 * @param e The exception that caused the shutdown, or null.
	 */
	public void onShutDown(Channel channel, Exception e) {
		log.debug("(onShutDown) -- entering");
		synchronized(lock){
			if(this.channel == channel){
				log.debug("(onShutDown) setting condition TRUE");
				condition = true;
				shutDown = true;
				if(e != null){
					// Unlike the server, any shutdown exception is stored for the next blocking
					// call to throw, whether or not a call is waiting.
					currentException = e;
					log.debug("(onShutdown) caused by exception -- setting currentException");
				}
				
				lock.notifyAll();
				
			}else{
				log.error("(onShutDown) got wrong channel");
			}
		}
		log.debug("(onShutDown) -- exiting");
	}
	
	/*
	 * Called when sending is blocked; only logged.
	 */
	public void onBlockSend(Channel channel) {
		if(this.channel == channel){
			log.debug("(onBlockSend)");
		}else{
			log.error("(onException) got wrong channel");				
		}
	}

	public void onUnblockSend(Channel channel){
		synchronized(lock){
			if(this.channel == channel){
				log.debug("(onUnblockSend) setting condition TRUE");
				condition = true;
				lock.notifyAll();
			}else{
				log.error("(onUnblockSend) got wrong channel");
			}
		}
	}
	
	/**
	 * Called when a new view is formed.
	 * 
	 * @param channel Should be the same object as our internal connection.
	 * 
	 * @param currentView The old view.
	 * 
	 * @param newView The new view.
	 */
	public void onView(Channel channel, View currentView, View newView){
		if(this.channel == channel){
			// If this is the first view
			if(currentView.members().isEmpty()){
				if(log.isDebugEnabled()) log.debug("(onFirstView) view = " + newView);
			}else if(newView.members().isEmpty()){
				// The last view - wake up the thread waiting for the leave.
				synchronized(lock){
					log.debug("(onLastView) setting condition TRUE");
					condition = true;
					lock.notifyAll();
				}
			}else{
				// If this is just a new view
				if(log.isDebugEnabled()) log.debug("(onView) view = " + newView);
			}
		}else{
			log.error("(onException) got wrong channel");				
		}
	}
	
	/**
	 * Called upon the reception of data. The data is only logged.
	 * 
	 * @param channel Should be the same as the internal connection.
	 * 
	 * @param view The current view at the moment of receipt of the data.
	 * 
	 * @param sender The sending process ID.
	 * 
	 * @param data The data provided by the send.
	 */
	public void onData(Channel channel, View view, ProcessId sender, byte[] data){
		if(this.channel == channel){
			if(log.isDebugEnabled()) log.debug("(onData) from sender = " + sender);
		}else{
			log.error("(onException) got wrong channel");				
		}
	}
	
	/*
	 * Wake up the main thread that is blocking at startup, join, leave, or shutdown.
	 */
	public void onException(Channel channel, Exception e){
		if(this.channel == channel){
			if(log.isDebugEnabled()){
				log.debug("(onException) setting currentException = "+ e);
			}
			
			synchronized(lock){
				// Every exception wakes any waiting step and is rethrown by it or by the next call
				// that checks currentException.
				currentException = e;
				
				log.debug("(onException) setting condition TRUE");
				condition = true;
				lock.notifyAll();

			}		
		}else{
			log.error("(onException) got wrong channel");				
		}
	}

}
