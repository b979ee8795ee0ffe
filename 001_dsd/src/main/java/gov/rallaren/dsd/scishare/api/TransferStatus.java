package gov.rallaren.dsd.scishare.api;

/**
 * Fixed set of transfer states; no equals override is shown, so comparisons test identity.
 */
public class TransferStatus {
	
	private String myName;
	
	private TransferStatus(String name) {
		myName = name;
	}

	public static final TransferStatus READY = new TransferStatus("READY");
	public static final TransferStatus RUNNING = new TransferStatus("RUNNING");
	public static final TransferStatus PAUSED = new TransferStatus("PAUSED");
	public static final TransferStatus RESUMING = new TransferStatus("RESUMING");
	public static final TransferStatus RESTARTING = new TransferStatus("RESTARTING");
	public static final TransferStatus CANCELLED = new TransferStatus("CANCELLED");
	public static final TransferStatus FAILED = new TransferStatus("FAILED");
	public static final TransferStatus COMPLETE = new TransferStatus("COMPLETE");
	
	public String toString() {
		return myName;
	}
	
	// Returns true if the status is RUNNING or PAUSED
	public boolean isActive() {
		// RUNNING and PAUSED count as active, while READY and RESUMING count as neither active nor
		// stopping.
		if(equals(RUNNING) || equals(PAUSED)) return true;
		
		return false;
	}
	
	// Returns true if the status is RESTARTING, CANCELLED, FAILED, or COMPLETE
	public boolean isStopping() {
		if(equals(RESTARTING) || equals(CANCELLED) || equals(FAILED) || equals(COMPLETE)) return true;
		
		return false;
	}
	
	/**
	 * Changes the shared FAILED constant itself, so each transfer sets its own message, or none,
	 * when its status is read.
	 */
	public void modifyFailedStatus(String message) {		
		// Add the appropriate error message only to a FAILED status object
		if(equals(FAILED)) myName = (message == null) ? "FAILED" : "Failed: " + message;
	}
}
