package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.scishare.api.Download;
import gov.rallaren.dsd.scishare.api.TransferHandle;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.util.PrefsHandler;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * This limits how many downloads from the wrapped ScishareDownload run at once. Extra downloads
 * wait in readyDownloads until a slot frees up.
 */
public class ScishareDownloadPooling implements Download, Observer
{
	private List readyDownloads = new ArrayList();
	private int runningDl = 0;
	private int maxSimultaneousDl = 0;
	private Map handleObservers = new HashMap();
	private ScishareDownload sd = new ScishareDownload();
	/**
	 * Paused handles queued by resume; activateDL resumes these and restarts other paused handles.
	 */
	private List resumeRequests = new ArrayList();

	/**
	 * Create an instance of ScishareDownloadPooling with given limit on
	 * simultaneous downloads.
	 * 
	 * @param maxSimultaneousDl
	 *            the number of downloads that can be processed at once
	 */
	public ScishareDownloadPooling(int maxSimultaneousDl)
	{
		// Values below 1 fall back to 10, so at least one slot always exists.
		if (maxSimultaneousDl < 1)
		{
			this.maxSimultaneousDl = ScishareConstants.DEFAULT_NUM_SIM_DOWNLOADS;
		}
		else
		{
			this.maxSimultaneousDl = maxSimultaneousDl;
		}
	}

	/**
	 * @see Download#createHandle(Item)
	 */
	public TransferHandle createHandle(Item item)
	{
		return createHandle(item, null);
	}

	/**
	 * @see Download#createHandle(Item, HandleObserver)
	 */
	public TransferHandle createHandle(Item item, HandleObserver obs)
	{
		// pass along an HandleObserver to the handles 
		// so that notify is dispatched appropriately. The given handle 
		// observers will be checked when the associated handle is notified.
		TransferHandle handle = sd.createHandle(item,
				new TransferHandleObserver());
		// A null caller observer is stored as well. Updates for that handle then skip the caller
		// notification in TransferHandleObserver.
		handleObservers.put(handle, obs);
		return handle;
	}

	/**
	 * @see Download#start(Handle)
	 */
	public void start(Handle handle) throws InvalidHandleException
	{
		// handle may exist already TODO: check if int he readyDownloads
		// may want to change the behavior of readyDownloads to contain
		// TransferHandle and ScishareItems in case we have to start downloads.
		TransferHandle th = (TransferHandle) handle;
		// A running handle is stopped first, which frees its slot, and then it is queued again.
		if(th.getTransferStatus() == TransferStatus.RUNNING) {
			stop(th);
		}

		// A handle already waiting is not queued a second time.
		if (!readyDownloads.contains(th))
		{
			readyDownloads.add(th);
			activateDL();
		}
	}

	/**
	 * @see Download#pause(Handle)
	 */
	public void pause(Handle handle) throws InvalidHandleException
	{
		TransferHandle th = (TransferHandle) handle;
		if (th.getTransferStatus() != TransferStatus.RUNNING)
		{
			return;
		}

		// pause the handle and decrement the number of running
		// DL
		sd.pause(th);
		decNumRunningDl();

		activateDL();
	}

	/**
	 * @see Download#resume(Handle)
	 */
	public void resume(Handle handle) throws InvalidHandleException
	{
		// if handle is not paused ignore it
		TransferHandle th = (TransferHandle) handle;
		if (th.getTransferStatus() != TransferStatus.PAUSED)
		{
			return;
		}

		// add the paused handle to readyHandle list as opposed to starting it
		// check if we want to do this - TODO
		if (!readyDownloads.contains(th))
		{
			readyDownloads.add(th);
		}

		// The handle is marked even when it was already queued, so its activation resumes
		// instead of restarting.
		if (!resumeRequests.contains(th))
		{
			resumeRequests.add(th);
		}
		activateDL();
	}

	/**
	 * @see Download#stop(Handle)
	 */
	public void stop(Handle handle) throws InvalidHandleException
	{
		// if the handle is running, stop it
		TransferHandle th = (TransferHandle) handle;
		if (th.getTransferStatus() == TransferStatus.RUNNING)
		{
			sd.stop( handle);

			// decrement numRunningDownloads and activate as much downloads as
			// possible
			decNumRunningDl();
			activateDL();
		}
	}

	/**
	 * @see gov.rallaren.dsd.scishare.api.Download#getCurrentDownloadHandles()
	 */
	public TransferHandle[] getCurrentDownloadHandles()
	{
		return sd.getCurrentDownloadHandles();
	}

	/**
	 * @see Download#saveState(String)
	 */
	public void saveState(String stableStorageRoot) throws IOException
	{
		sd.saveState(stableStorageRoot);
	}

	/**
	 * @see Download#loadState(String)
	 */
	public void loadState(String stableStorageRoot) throws IOException
	{
		sd.loadState(stableStorageRoot);
	}

	/**
	 * Observe changes to the PreferencesPanel
	 * 
	 * @param arg
	 *            The notification
	 */
	public void update(Observable o, Object arg)
	{
		if (arg instanceof PrefsHandler)
		{
			PrefsHandler ph = (PrefsHandler) arg;
			Integer intObj = (Integer) ph.getPrefsValue("numSimDownloads");

			if (intObj == null)
			{
				return;
			}

			// Lowering the limit stops nothing; running downloads finish, and new ones start only
			// when runningDl drops below the new limit.
			int temp = maxSimultaneousDl;
			maxSimultaneousDl = intObj.intValue();

			// need to activate more downloads?
			if (temp < maxSimultaneousDl)
			{
				// activateDL starts at most one download per call, so it is called once per new
				// slot. Raising the limit from 3 to 5 calls it twice.
				int diff = maxSimultaneousDl - temp;
				// try to activate one download per newly available slot
				for (int i = 0; i < diff; i++)
				{
					try
					{
						activateDL();
					}
					catch (InvalidHandleException ihe)
					{
						ScishareLog.warn(this, "invalid handle: ", "", ihe);
					}
				}
			}
		}
	}

	private synchronized void decNumRunningDl()
	{
		// The counter never goes below zero, even when a handle is released twice.
		if (runningDl > 0)
		{
			runningDl--;
		}
	}

	/**
	 * Starts or resumes the next waiting download if a slot is free.
	 */
	private synchronized void activateDL() throws InvalidHandleException
	{
		// there are more DLs waiting to be processed
		if (runningDl < maxSimultaneousDl && readyDownloads.size() > 0)
		{
			// Handles are taken first in, first out.
			TransferHandle handle = (TransferHandle) (readyDownloads.remove(0));

			if(handle.getTransferStatus() == TransferStatus.READY) {
				sd.start(handle);
			} 
			if(handle.getTransferStatus() == TransferStatus.PAUSED) {
				if (resumeRequests.remove(handle)) {
					sd.resume(handle);
				} else {
					sd.start(handle);
				}
			}
			
			// The slot is counted for the dequeued handle whatever its status was.
			runningDl++;
		}
	}

	/**
	 * This will allow the received events from the ScishareDownload to be
	 * dispatched to the correct HandleObserver. The observers to be notified
	 * are stored in the outer class and looked up by handle.
	 */
	private class TransferHandleObserver implements HandleObserver
	{

		/**
		 * When notified, notify the handle observer on what the state of the
		 * handle evaluates to. Remove it from the handle observer if the
		 * handle has already completed processing.
		 * @param handle
		 *            The handle to check for a change in state of the
		 *            underlying download
		 */
		public void update(Handle handle)
		{
			TransferHandle th = (TransferHandle) handle;
			HandleObserver ho = (HandleObserver) handleObservers.get(th);

			// if there is no handle observer we needn't
			// send the user notification saying the state has changed.
			// The caller's observer is notified before a finished handle's slot is released.
			if (ho != null)
			{
				ho.update(th);
			}

			TransferStatus transferStatus = th.getTransferStatus();

			// A finished handle frees its slot, lets the next waiting one start, and drops its
			// observer entry.
			if (transferStatus == TransferStatus.COMPLETE)
			{
				decNumRunningDl();
				try
				{
					activateDL();
				}
				catch (InvalidHandleException ihe)
				{
					ScishareLog.debug(this, "invalid handle: ", "", ihe);
				}
				handleObservers.remove(th);
			}

			if (transferStatus == TransferStatus.FAILED)
			{
				decNumRunningDl();
				try
				{
					activateDL();
				}
				catch (InvalidHandleException ihe)
				{
					ScishareLog.debug(this, "invalid handle: ", "", ihe);
				}
				handleObservers.remove(th);
			}
		}
	}
}
