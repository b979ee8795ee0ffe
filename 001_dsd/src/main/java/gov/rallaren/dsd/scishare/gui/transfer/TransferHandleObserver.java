/*
 * Turns transfer handle events into rows of a sortable table model. Each row has nine cells: file
 * name, parent directory, declared length, then progress, status, time remaining, user id and
 * trust as StringBuffers, and finally the handle. A map keyed by resource name marks which
 * transfers are tracked. A READY event adds a row and its key. RUNNING, COMPLETE, PAUSED, FAILED
 * and CANCELLED events act only while the key is present. These events edit the buffers of the
 * matching row in place and then fire a table-wide change.
 */
package gov.rallaren.dsd.scishare.gui.transfer;

import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.scishare.api.TransferHandle;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.gui.util.SortableTableModel;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class TransferHandleObserver extends SortableTableModel
implements HandleObserver, ScishareConstants {


	// resource names of the transfers currently shown in the table
	private Map hashMap = new HashMap();

	 /**
	  * The column array is passed unchanged to the superclass constructor.
	  */
	 public TransferHandleObserver(String []s) {
		super(s);

	}


	/**
	 * It receives transfer handle events happening on different files and
	 * updates the table model.
	 */
	 public void update(Handle h) {

	        // only respond if dealing with TransferHandles
	        if (h instanceof TransferHandle){
	            // type case to a TransferHandle
	            TransferHandle transferHandle = (TransferHandle) h;

		        // gets the item associated with the handle
			    Item item = transferHandle.getItem();

				// A null item is ignored, since every branch below looks rows up by the item's
				// resource name.
				if(item == null)
					return;

			    // extract the user id from the user identity
				String ui = item.getValue("USER IDENTITY");
				// Only identities containing this marker are trimmed: the first comma-separated
				// token with its first three characters dropped, e.g. "CN=user1,O=SciShare
				// Software" gives "user1". Other identities are kept whole.
				if (ui != null && ui.indexOf("O=SciShare Software") != -1){
					StringTokenizer st = new StringTokenizer(ui, ",");
					if (st.hasMoreTokens())
						ui = st.nextToken().substring(3);
				}

			    // extract trust
				String trusted = item.getValue("TRUSTED");

			    // gets status associated with the handle (running, error, finished,
			    // cancelled) ....
			    TransferStatus status = transferHandle.getTransferStatus();


			    // item has a PROGRESS status.
			    if((status == TransferStatus.RUNNING)  &&  (hashMap.containsKey(item.getResourceName()))){
			    	// The index is advanced by hand because failed rows and non-matching rows each
			    	// step past, while a match breaks out.
			    	int i = 0;
			    	while( i < this.getRowCount() ){
			    		// is the row a failure?  If so keep going
			    		StringBuffer sbStatus = (StringBuffer)this.getValueAt(i, 4);
		    			if(sbStatus.toString().startsWith("Failed")){
			    			i++;
			    			continue;
			    		}

			    		TransferHandle th = (TransferHandle) this.getValueAt(i, 8);
			    		StringBuffer progress = (StringBuffer) this.getValueAt(i, 3);

			    		// Rows already at "100%" are passed over, so a finished row is never moved
			    		// back into progress.
			    		if( (th.getItem().getResourceName().equals(item.getResourceName()))  &&  !progress.toString().equals("100%")){
			    			// Get the count of the amount read so far from the TransferHandle object
			    			th = (TransferHandle) h;
			    			// Integer truncation of the ratio, e.g. 512 of 2048 bytes gives 0.25
			    			// and "25%". 2047 of 2048 shows "99%".
			    			float result =  ((float)th.getBytesRead()) / th.getLength();
			    			String prog = ((int) (result * 100))  +  "%";
			    			// Update the progress column with the new progress;
			    			progress.delete(0, progress.length());
			    			progress.append(prog);

			    			// Update status
			    			StringBuffer downloadStatus = (StringBuffer)this.getValueAt(i, 4);
			    			// Reaching "100%" here drops the key, so later RUNNING or COMPLETE
			    			// events for this resource are ignored until a new READY event.
			    			if(prog.equals("100%")){
			    				downloadStatus.replace(0, downloadStatus.length(), "completed");
			    				hashMap.remove(item.getResourceName());
			    			}
			    			else
			    				downloadStatus.replace(0, downloadStatus.length(), "downloading");

			    			// Update estimated time remaining
			    			StringBuffer timeRemaining = (StringBuffer)this.getValueAt(i, 5);
			    			// The handle's remaining time is treated as milliseconds and formatted
			    			// as HH:MM:SS.
			    			timeRemaining.replace(0, timeRemaining.length(), this.getTimeRemaining(th.getTimeRemaining()) );

			    			// if we have a uid, update uid and trust
			    			if(ui != null){
			    				StringBuffer sbUid = (StringBuffer)this.getValueAt(i, 6);
			    				// A length under 2 catches the " " placeholder that READY stores
			    				// when no identity was known.
			    				if(sbUid.length() < 2){
			    				// if no uid, update
		    						sbUid.replace(0, sbUid.length(), ui);
		    					}
		    					else if(! sbUid.toString().equals(ui)){
		    						// a different uid is already shown for this transfer
		    						sbUid.replace(0, sbUid.length(), "MULTIPLE SOURCES");
		    					}

		    	    			StringBuffer sbTrusted = (StringBuffer)this.getValueAt(i, 7);
		    	    			// The trust cell is filled once from the placeholder. After that,
		    	    			// any value other than "true" forces "false", so one untrusted
		    	    			// report marks the row untrusted for good.
		    	    			if(sbTrusted.length() < 2 && trusted != null){
		    	    				sbTrusted.replace(0, sbTrusted.length(), trusted);
		    	    			}
		    	    			else if(trusted != null && ! trusted.equals("true") ){
		    	    				sbTrusted.replace(0, sbTrusted.length(), "false");
		    	    			}
			    			}

			    			// Cells were changed inside their buffers, which the model cannot see,
			    			// so listeners are told explicitly.
			    			this.fireTableDataChanged();
			    			break;
			    		}
			    		else
				    		i++;
			    	}
			    }


			    // item has a READY status.
			    if(status == TransferStatus.READY){
			    	// A repeated READY for a tracked resource removes the first row with that
			    	// resource name before a fresh row is built.
			    	if(hashMap.containsKey(item.getResourceName())){
			    		// need to remove the old row and create a new one
				    	for(int i = 0; i < this.getRowCount(); i++){
				    		TransferHandle th = (TransferHandle) this.getValueAt(i, 8);
				    		if( th.getItem().getResourceName().equals(item.getResourceName()) ){
				    			this.removeRow(i);
				    			this.fireTableDataChanged();
				    			break;
				    		}
				    	}
			    	}

			    	Object []rows = new Object[9];
			    	File file = new File(item.getResourceName());
			    	rows[0] = file.getName();
				    rows[1] = file.getParent();
				    // The declared length is parsed from the item description. A non-numeric value
				    // throws NumberFormatException here.
				    rows[2] = new Integer(item.getItemDescription().getValue("length"));


				    // if file does not exist
			    	if(! file.exists()){
			    		// With no local file yet, the row starts at 0% and "waiting".
			    		rows[3] = new StringBuffer("0%");
			    		rows[4] = new StringBuffer("waiting");
			    		rows[5] = new StringBuffer("unknown");
			    	}
			    	// file exists
			    	else{
			    		String itemLength = item.getItemDescription().getValue("length");
			    		// Progress comes from the local file size against the declared length,
			    		// e.g. 3000 of 4000 bytes gives "75%" and status "paused".
			    		long length = new Long(itemLength).longValue();
			    		float prog = ((float)file.length()) / length;
			    		String progress = ((int) (prog * 100))  +  "%";
			    		rows[3] = new StringBuffer(progress);
			    		if(progress.equals("100%")){
			    			rows[4] = new StringBuffer("completed");
			    			rows[5] = new StringBuffer("00:00:00");
			    		}
			    		else{
			    			rows[4] = new StringBuffer("paused");
			    			rows[5] = new StringBuffer("unknown");
			    		}
			    	}

    				// The single-space placeholder keeps the cell non-null and is what the
    				// length-under-2 checks treat as empty.
    				if(ui == null)
    					ui = " ";
    				StringBuffer sbUid = new StringBuffer(ui);
    				rows[6] = sbUid;

    				if(trusted == null)
    					trusted = " ";
    				StringBuffer sbTrusted = new StringBuffer(trusted);
    				rows[7] = sbTrusted;

    				rows[8] = transferHandle;

			    	this.addRow(rows);
			    	this.fireTableDataChanged();
			    	// The key is stored only after the row exists, so handlers keyed on it always
			    	// find a row to scan.
			    	hashMap.put(item.getResourceName(), transferHandle);
			    }

			    // item has a COMPLETE status.
			    if( (status == TransferStatus.COMPLETE)  &&  (hashMap.containsKey(item.getResourceName())) ){
			    	int i = 0;
			    	while( i < this.getRowCount() ){
			    		TransferHandle th = (TransferHandle) this.getValueAt(i, 8);
			    		StringBuffer progress = (StringBuffer) this.getValueAt(i, 3);
			    		StringBuffer downloadStatus = (StringBuffer) this.getValueAt(i, 4);

			    		// skip rows of failed transfers
			    		if(downloadStatus.toString().startsWith("Failed")){
			    			i++;
			    			continue;
			    		}

			    		// The first non-failed row for this resource not yet at "100%" is forced
			    		// to finished values.
			    		if( th.getItem().getResourceName().equals(item.getResourceName())  &&  !(progress.toString().equals("100%")) ){
				    		progress.replace(0, progress.length(), "100%");
				    		downloadStatus.replace(0, downloadStatus.length(), "completed");
				    		StringBuffer timeRemaining = (StringBuffer)this.getValueAt(i, 5);
				    		timeRemaining.replace(0, timeRemaining.length(), "00:00:00");
				    		// The event's handle replaces the stored one in column 8.
				    		this.setValueAt(transferHandle, i, 8);
				    		this.fireTableDataChanged();
				    		hashMap.remove(item.getResourceName());
				    		break;
				    	}
			    		else
				    		i++;
			    	}
			    }

			    // item has a PAUSED status.
			    if( (status == TransferStatus.PAUSED)  &&  (hashMap.containsKey(item.getResourceName())) ){
			    	for(int i = 0; i < this.getRowCount(); i++){
			    		TransferHandle th = (TransferHandle) this.getValueAt(i, 8);
			    		StringBuffer timeRemaining = (StringBuffer) this.getValueAt(i, 5);
			    		StringBuffer downloadStatus = (StringBuffer) this.getValueAt(i, 4);

			    		// Only a row that is "downloading" with a known time is paused. The key is
			    		// kept, so a later RUNNING event can resume updating the row.
			    		if( (th.getItem().getResourceName().equals(item.getResourceName()))  &&
			    				!(timeRemaining.toString().equals("unknown"))  &&
			    				downloadStatus.toString().equals("downloading")){
				    		downloadStatus.replace(0, downloadStatus.length(), "paused");
				    		timeRemaining.replace(0, timeRemaining.length(), "unknown");
				    		this.fireTableDataChanged();
				    		break;
				    	}
			    	}
			    }

			    // item has a FAILED status.
			    if( (status == TransferStatus.FAILED)  &&  (hashMap.containsKey(item.getResourceName())) ){
			    	for(int i = 0; i < this.getRowCount(); i++){
			    		TransferHandle th = (TransferHandle) this.getValueAt(i, 8);
			    		StringBuffer downloadStatus  = (StringBuffer) this.getValueAt(i, 4);
			    		if((th.getItem().getResourceName().equals(item.getResourceName()))  &&
			    				downloadStatus.toString().equals("downloading")){
				    		// The status text is written into column 4. RUNNING and COMPLETE scans
				    		// skip rows whose status starts with "Failed".
				    		downloadStatus.replace(0, downloadStatus.length(), status.toString());

			    			// if we have a uid, update
			    			if(ui != null){
			    				StringBuffer sbUid = (StringBuffer)this.getValueAt(i, 6);
		    						// Unlike the RUNNING branch, a failure overwrites the user id
		    						// outright instead of marking "MULTIPLE SOURCES".
		    						sbUid.replace(0, sbUid.length(), ui);
			    			}

		    	    			StringBuffer sbTrusted = (StringBuffer)this.getValueAt(i, 7);
		    	    			if(sbTrusted.length() < 2 && trusted != null){
		    	    				sbTrusted.replace(0, sbTrusted.length(), trusted);
		    	    			}
		    	    			else if(trusted != null && ! trusted.equals("true") ){
		    	    				sbTrusted.replace(0, sbTrusted.length(), "false");
		    	    			}

		    				// The key is dropped only when a downloading row matched. Otherwise
		    				// the transfer stays tracked.
		    				hashMap.remove(item.getResourceName());
				    		this.fireTableDataChanged();

				    		break;

				    	}
			    	}
			    }


			    // item has a CANCELLED status.
			    if( (status == TransferStatus.CANCELLED)  &&  (hashMap.containsKey(item.getResourceName())) ){
			    	// Cancelling removes the first row for the resource.
			    	for(int i = 0; i < this.getRowCount(); i++){
			    		TransferHandle th = (TransferHandle) this.getValueAt(i, 8);
			    		if( th.getItem().getResourceName().equals(item.getResourceName()) ){
			    			this.removeRow(i);
			    			this.fireTableDataChanged();
			    			break;
			    		}
			    	}
			    		// The key is dropped even when no row matched.
			    		hashMap.remove(item.getResourceName());
			    }
	        }
	    }


	 /**
	  * Whole seconds are formatted as HH:MM:SS with fractions dropped. For example, 3725000 ms is
	  * 3725 s, which gives 1 hour and 125 s left over, then 2 minutes and 5 seconds, so
	  * "01:02:05". Hours above 99 print with more digits.
	  */
	 private String getTimeRemaining(long timeRemaining){
		 String timeRem = "";
		 int seconds = (int)(timeRemaining / 1000);
		 if(seconds < 60){
			 timeRem = "00:00:" + converter(seconds);
			 return timeRem;
		 }
		 else if(seconds >= 60  &&  seconds < 3600){
			 int min = seconds / 60;
			 int sec = seconds % 60;
			 timeRem = "00:" + converter(min) + ":" + converter(sec);
			 return timeRem;
		 }
		 else if(seconds >= 3600){
			 int hours = seconds / 3600;
			 int sec = seconds % 3600;

			 // A remainder under 60 means zero minutes, so this gives the same text the general
			 // case would.
			 if(sec < 60){
				 timeRem = converter(hours) + ":00:" + converter(sec);
			 }
			 else{
				 int min = sec / 60;
				 sec = sec % 60;
				 timeRem = converter(hours) + ":" + converter(min) + ":" + converter(sec);
			 }

			 return timeRem;
		 }
		 return timeRem;
	 }


	 /**
	  * Pads single-digit values with a leading zero, e.g. 7 becomes "07" while 42 stays "42".
	  */
	 private String converter(int value){
		 String result = "";
		 if(value < 10)
			 result = "0" + value;
		 else
			 result = "" + value;
		return result;
	 }

}
