package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.ResumableActions;
import gov.rallaren.dsd.util.StableStorage;

/**
 *  The "download" is the other half of the information flow provided by a search. Having done a search, the Scishare application is able to determine which matches
 *  provide the item that is desired and then call the download interface to obtain it.
 *
 */
public interface Download extends StableStorage, ResumableActions {
	
	/**
	 * The createHandle creates a handle which enables the download to be initiated, halted, resumed and cancelled. The
	 * overload taking a HandleObserver enables the processing component to track the progress that is made.
	 * 
	 * @param item The item whose contents should be downloaded.
	 */
	public TransferHandle createHandle(Item item);
	
	/**
	 * Same as createHandle(Item), but the observer is told of the transfer's progress.
	 */
	public TransferHandle createHandle(Item item, HandleObserver observer);
	
	/**
	 * Lists the handles of downloads this component currently holds.
	 */
	public TransferHandle[] getCurrentDownloadHandles();
}
