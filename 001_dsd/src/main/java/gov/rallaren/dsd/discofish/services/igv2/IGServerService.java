package gov.rallaren.dsd.discofish.services.igv2;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.ServiceHandler;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.rsgc.api.Channel;
import gov.rallaren.dsd.rsgc.api.ChannelHandler;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.View;
import gov.rallaren.dsd.rsgc.exceptions.RSGCException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server side of a process group service. The following occurs upon starting
 * the server:
 *<ol> 
 * <li>A Channel is created (as per the configuration)</li>
 * <li>The Channel.startUp method is invoked</li>
 * <li>Wait for the notification that the startUp finished</li>
 * <li>The Channel.join method is invoked</li>
 * <li>Wait for the notification that join finished</li>
 * <li>Allow data and membership notifications to arrive</li>
 * </ol>
 * <p>
 * Upon receiving an onData message, an InternalIGService is created from the
 * received bytes and handed to the ServiceHandler in a new Thread. The
 * InternalIGService is disconnected once the handler returns.
 * </p>
 * <p>
 * Stopping the service leaves the group and shuts the channel down, waiting
 * for each step to finish. The condition variable is reused to signal the
 * completion of each of these steps.
 * </p>
 */
public class IGServerService extends ServerService implements ChannelHandler {

	private static Log log = null;
	
	private Channel channel;
	
	private Exception currentException;
	
	private Object lock = new Object();
	
	/**
	 * Set by every completion callback and cleared by the waiting thread before it issues the next
	 * channel step; left true, the next wait would return at once.
	 */
	private boolean condition = false;
	
	/**
	 * While starting or stopping is true, exceptions and shutdowns are stored for the blocked
	 * thread to rethrow instead of going to the handler.
	 */
	private boolean starting = false;
	private boolean stopping = false;
	
	/**
	 * Set by onShutDown; doStop then skips leave and shutDown once, clearing the flag, since the
	 * channel is already down.
	 */
	private boolean shutDown = false;
	
	/**
	 * Constructor for IGServerService. This constructor creates the
	 * internal channel.
	 * 
	 * @param serviceDescription The RDMF elements ServiceDescription.
	 * 
	 * @throws IOException Thrown if there was a problem creating the
	 * internal channel.
	 */
	public IGServerService(ServiceDescription serviceDescription)
		throws IOException {
		super();
		
		if(log == null) log = LogFactory.getLog(this.getClass());

		if (serviceDescription == null)
			throw new IllegalArgumentException();

		Properties prop = IGUtil.propertiesFromServiceDescription(serviceDescription);
		// Overrides the "false" set in IGUtil; without it onData would not be delivered to the
		// server.
		prop.setProperty("wantData", "true");
		
		// Create the internal channel.
		try {
			channel = IGService.factory.createChannel(prop);
		} catch (RSGCException e) {
			throw new ServiceException(e);
		}

		channel.setChannelHandler(this);
		log.debug("(IGServerService) created channel");
	}
	
	/**
	 * Called to start up the service. Starts the channel up, waits for the
	 * startUp notification, then joins and waits for the join to finish.
	 * 
	 * @throws IOException Thrown as a ServiceException when the channel
	 * reported an exception during startUp or join.
	 */
	protected void doStart() throws IOException {
		log.debug("(doStart)");
		
		synchronized(lock){
			// Since we want a blocking start, we use the lock, set the states,
			// and perform the operations
			starting = true;
			shutDown = false;
			// startUp runs while lock is held, but wait() below releases it, so onStartUp can take
			// the lock and set condition.
			channel.startUp();

			// Loop rather than a single wait guards against spurious wakeups; interrupts are
			// swallowed, so only a callback can end the wait.
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doStart) done with startUp -- resetting condition FALSE");
			// Must be reset before join(), or the join wait would see the startUp signal and
			// return at once.
			condition = false;
			
			// Set by onException or onShutDown during startUp; the exception is cleared and
			// starting reset so a later start is not blocked or rethrown.
			if(currentException != null){
				IOException ret = new ServiceException(currentException);
				currentException = null;
				starting = false;
				throw ret;
			}
	
			channel.join();
			
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doStart) done with join -- resetting condition FALSE");
			condition = false;
			
			if(currentException != null){ 
				IOException ret = new ServiceException(currentException);
				currentException = null;
				starting = false;
				throw ret;
			}
			starting = false;
		}
	}
	
	/**
	 * Called to stop the service. Leaves the group and shuts the channel
	 * down, waiting for each step to finish.
	 */
	protected void doStop() throws IOException {
		log.debug("(doStop)");
		synchronized(lock){
			// The channel already shut down on its own, so there is nothing to leave; the flag is
			// cleared so the next stop does its full sequence.
			if(shutDown){
				shutDown = false;
				log.debug("already shutdown -- returning");
				return;
			}
			
			// A pending exception from outside a start or stop is reported here instead of leaving
			// the group.
			if(currentException != null){
				log.debug("(doStop) throwing exception - must be myself calling");
				IOException ret = new ServiceException(currentException);
				currentException = null;
				condition = false;
				throw ret;
			}
			
			stopping = true;
			
			// Completion arrives either as onView with an empty new view or as onUnblockSend; both
			// set condition.
			channel.leave();
			
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doStop) resetting condition FALSE - leave finished");
			condition = false;
			
			if(currentException != null){ 
				IOException ret = new ServiceException(currentException);
				currentException = null;
				stopping = false;
				throw ret;
			}
			
			// Only reached when leave succeeded; onShutDown signals completion and also sets
			// shutDown.
			channel.shutDown();
			
			while(!condition){
				try{
					lock.wait();
				}catch(InterruptedException e){
					// Keep waiting
				}
			}
			
			log.debug("(doStop) resetting condition FALSE - shutDown finished");
			condition = false;
			
			if(currentException != null){ 
				IOException ret = new ServiceException(currentException);
				currentException = null;
				stopping = false;
				throw ret;
			}
			
			// Left true until both steps succeed so errors in between reach this thread rather
			// than the handler.
			stopping = false;
			log.debug("(doStop) done");
		}
	}
	
	/**
	 * Called upon the reception of a successful start up in the RSGC.
	 * Wakes up the thread waiting in doStart.
	 * 
	 * @param channel Should be the same instance as our internal channel.
	 */
	public void onStartUp(Channel channel) {
		log.debug("(onStartUp)");
		
		// Ensure that the correct channel is sending us notification.
		synchronized(lock){
			if(this.channel == channel){
				log.debug("(onStartUp) setting condition TRUE");
				condition = true;
				lock.notifyAll();
			}else{
				log.error("(onStartUp) got wrong channel");
			}
		}
	}

	/**
	 * Handle a shutdown - acknowledge it and propagate any exception.
	 * @param channel The channel that was shut down.
	 * @param e The exception that caused the shutdown, or null.
	 */
	public void onShutDown(Channel channel, Exception e) {
		synchronized(lock){
			// Ensure that we are only working with our channel.
			if(this.channel == channel){
				log.debug("(onShutDown) setting condition TRUE");
				condition = starting || stopping;
				// Recorded even when a stop is waiting; doStop's early return only consults it on
				// its next call.
				shutDown = true;
				if(e != null){
					// With a blocked start or stop, the exception goes to that thread; otherwise
					// condition is cleared again so no later wait is woken by this unsolicited
					// shutdown.
					if(starting || stopping){
						// Caused by an exception - there must be a blocking stop
						// or start
						log.debug("(onShutDown) caused by exception -- setting currentException");
						currentException = e;
					}else{
						condition = false;
						log.debug("(onShutDown) caused by exception -- calling serviceHandler");
						getHandler().handleException(this, e);
					}
				}
				lock.notifyAll();
				
			}else{
				log.error("(onShutDown) got wrong channel");
			}
		}
	}

	/**
	 * Called when sending is blocked; only logged.
	 * 
	 * @param channel The channel.
	 */
	public void onBlockSend(Channel channel) {
		if(this.channel == channel){
			log.debug("(onBlockSend)");
		}else{
			log.error("(onException) got wrong channel");				
		}
	}

	/**
	 * Also counts as step completion, so a waiting start or stop may be woken by it.
	 */
	public void onUnblockSend(Channel channel){
		synchronized(lock){
			if(this.channel == channel){
				log.debug("(onUnblockSend) setting condition TRUE");
				if(starting || stopping) condition = true;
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
				if(log.isDebugEnabled())	
					log.debug("(onFirstView) view = " + newView);
				getHandler().handleMembership(this, newView.members());
			}else if(newView.members().isEmpty()){
				// The last view - wake up the thread waiting for the leave.
				synchronized(lock){
					log.debug("(onLastView) setting condition TRUE");
					condition = true;
					lock.notifyAll();
				}
			}else{
				// If this is just a new view
				if(log.isDebugEnabled())
					log.debug("(onView) view = " + newView);
				getHandler().handleMembership(this, newView.members());
			}
		}else{
			log.error("(onException) got wrong channel");				
		}
	}
	
	/**
	 * Called upon the reception of data.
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
			// Handle the new service that has connected to the server
			log.debug("(onData) received data, creating new service");
			// Each received message becomes its own service with its own thread, so a slow handler
			// does not hold up the channel callback.
			InternalIGService service = new InternalIGService(this, channel, data);
			new Thread(new IGTask(service, getHandler())).start();
			if(log.isDebugEnabled()) log.debug("(onData) from sender = " + sender);
		}else{
			log.error("(onException) got wrong channel");				
		}
	}
	
	/**
	 * Called upon reception of an exception.
	 * 
	 * @param channel The channel that generated the event.
	 * 
	 * @param e The exception that occurred in the RSGC layer.
	 */
	public void onException(Channel channel, Exception e){
		if(this.channel == channel){
			synchronized(lock){
				if(log.isDebugEnabled()){
					log.debug("(onException) setting currentException = "+ e);
				}
				currentException = e;

				// If the exception is generated while starting or stopping, wake
				// up the waiting thread and let it handle the exception.
				if(starting || stopping){
					log.debug("(onException) setting condition TRUE");
					condition = true;
					lock.notifyAll();

					// Otherwise, if running, hand the exception to the handler.
				}else if(isRunning()){
					log.debug("(onException) clearing currentException");
					currentException = null;
					log.debug("(onException) calling serviceHandler");
					getHandler().handleException(this, e);
				}
			}
		}else{
			log.error("(onException) got wrong channel");				
		}
	}

	/**
	 * Not supported; always returns null.
	 */
	public X509Certificate[] getX509CertFromSSL() throws Exception{
		return null;
	}
	
	/**
	 * Enclosing task class to handle the user service's thread of control when
	 * calling the ServiceHandler. This is just an intermediary to
	 * automatically disconnect the server side of the connection once the user
	 * has finished.
	 */
	class IGTask implements Runnable{
		InternalIGService service;
		ServiceHandler handler;
		
		IGTask(InternalIGService service, ServiceHandler handler){
			this.service = service;
			this.handler = handler;
		}
		
		public void run(){
			try{
				if (log.isDebugEnabled()) 
					log.debug("(IGTask.run) calling handler");
				
				handler.handleService(IGServerService.this, service);
				
				// Skipped if handleService throws IOException, so buffered reply bytes are then
				// not sent.
				service.disconnect();
			}catch(IOException e){
				if(log.isErrorEnabled()) log.error("(IGTask.run)", e);
			}
		}
	}
	
	/**
	 * Class that represents a service created within the server.
	 */
	static class InternalIGService extends Service {
		Channel serviceChannel;

		InputStream in;

		ByteArrayOutputStream out;
		
		private final IGServerService owner;

		InternalIGService(IGServerService owner, Channel channel,
				byte[] incomingData) {
			this.owner = owner;
			this.serviceChannel = channel;
			this.in = new ByteArrayInputStream(incomingData);
			this.out = new ByteArrayOutputStream();
		}

		/**
		 * There is no connection to establish , so just return.
		 */
		protected void doConnect() throws IOException {
		}

		/**
		 * Flushes any remaining output to the channel and closes the streams.
		 */
		protected void doDisconnect() throws IOException {
			log.debug("disconnecting service created by server");
			// The streams are nulled before closing so later get calls return null instead of a
			// closed stream.
			if (serviceChannel != null) {
				// Sends any reply still buffered before the streams are dropped.
				doFlush();
				InputStream tempIn = in;
				in = null;
				OutputStream tempOut = out;
				out = null;
				tempIn.close();
				tempOut.close();
			}
		}

		/**
		 * Get the output stream buffering the reply.
		 */
		protected OutputStream doGetOutputStream() throws IOException {
			return out;
		}

		/**
		 * Get the input stream over the received data.
		 */
		protected InputStream doGetInputStream() throws IOException {
			return this.in;
		}

		/**
		 * Send any buffered bytes over the channel and reset the buffer.
		 */
		protected void doFlush() throws IOException {
			// An empty buffer sends nothing; the reset is harmless then.
			if (out.size() > 0) {
				serviceChannel.send(out.toByteArray());
			}
			out.reset();
		}
	}
}
