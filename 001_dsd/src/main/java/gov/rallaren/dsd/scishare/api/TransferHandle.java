package gov.rallaren.dsd.scishare.api;

import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.util.Handle;

/**
 * Progress and state of one download, read by observers during and after the transfer.
 */
public interface TransferHandle extends Handle {

	/**
	 * This handle carries information about a download:
	 * <ul><li>the item that is being downloaded
	 * <li>the filename of the file currently being downloaded
	 * <li>the offset (which is the 'resume' point)
	 * <li>the length of the file currently being downloaded
	 * <li>total bytes transferred
	 * <li>transfer time elapsed
	 * <li>remaining time
	 * <li>transfer status
	 * </ul>
	 */
	
	public Item getItem();
	
	public String getFileName();
	
	/**
	 * Byte position in the current file from which the transfer resumes.
	 */
	public int getOffset();
	
	public int getLength();
	
	/**
	 * Returns the number of bytes that have been read on the handle
	 */
	public int getBytesRead();

	/**
	 * Returns the time in milliseconds the current transfer has been taking
	 */
	public long getTransferTime();
	
	/**
	 * Returns (in milliseconds) the time remaining for the current transfer to be completed
	 */
	public long getTimeRemaining();
	
	/**
	 * Check isActive or isStopping on the result instead of testing each state.
	 */
	public TransferStatus getTransferStatus();
}
