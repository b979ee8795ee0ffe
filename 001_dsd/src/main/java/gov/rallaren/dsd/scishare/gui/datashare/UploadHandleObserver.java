/*
 * Turns server request handles into rows of the upload table and tracks uploads that are still
 * running. update first checks for a server failure and offers to restart the file server.
 * Otherwise it reads the file request, item and error result, and either refreshes an existing
 * "Uploading..." row or appends a new one. Running uploads are kept in a map keyed by resource
 * name plus user identity name, each with an UploadHandle holding length, offset and the row
 * array. Later updates therefore edit the row's status buffer in place. addRow and the clear
 * methods keep that map in step with the rows.
 */
package gov.rallaren.dsd.scishare.gui.datashare;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.scishare.api.RequestHandle;
import gov.rallaren.dsd.scishare.elements.FileRequest;
import gov.rallaren.dsd.scishare.elements.UploadResult;
import gov.rallaren.dsd.scishare.gui.util.GuiUtil;
import gov.rallaren.dsd.scishare.gui.util.SortableTableModel;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.ErrorResult;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class UploadHandleObserver extends SortableTableModel implements HandleObserver {

	//hash map for keep tracking
	private Map hashMap = new HashMap();

    /**
     * Constructor for the UploadHandleObserver object
     *
     * @param  columns  the column names
     */
    public UploadHandleObserver(String[] columns) {
        super(columns);
    }


    /**
     * Handles of any type other than RequestHandle are ignored.
     */
    public void update(Handle handle){
	if(handle instanceof RequestHandle){
	    RequestHandle reqHandle = (RequestHandle)handle;
	    Response response = reqHandle.getResponse();

		//handle server error
		String errorMessage = (String)response.getResponse("SERVER_FAILURE");
		// A non-null SERVER_FAILURE message shows a confirmation dialog. A non-String answer, such
		// as a closed dialog, returns with both entries left in place.
		if(errorMessage!=null){
			String msg = "Cannot upload data: "+errorMessage;
			String msg1 = "Do you want to restart the file server again?";

			Object[] comps = {new JLabel(msg), new JLabel(msg1)};
			Object[] buttons = {"Yes", "No"};
			JOptionPane dlg = GuiUtil.createConfDialog(comps, "File server failed!", buttons);
			Object obj = dlg.getValue();
			if (!(obj instanceof String))
				return;

			String value = (String) obj;
			if (value.equals("Yes")) {
			//restart file server
				ServerService serverService = (ServerService)response.getResponse("FILE_SERVER");
				if(serverService!=null){
					try{
						serverService.stop();
						// Stop and start are five seconds apart, and the sleep runs on the calling
						// thread.
						try{Thread.sleep(5000);}catch(Exception e){ScishareLog.error(this, "Error: ", e);}
						serverService.start();
					}catch(IOException ioe){
						ScishareLog.warn(this, "Couldn't restart the file server.",ioe);
						String message = "Couldn't restart the file server: "+ioe.getMessage()+"\n"+"Use File -> Disconnect/Connect";
						JOptionPane.showMessageDialog(new JFrame(), message);
					}
				}
			}
			// Clearing both entries stops a later update on this response from raising the dialog
			// again.
			response.putResponse("FILE_SERVER",null);
			response.putResponse("SERVER_FAILURE",null);
			return;
	    }


	    Request request = reqHandle.getRequest();
	    FileRequest req = (FileRequest)request.getRequest("FileRequest");
	    if(req == null)return;
	    response = reqHandle.getResponse();
	    ErrorResult er = (ErrorResult)response.getResponse("ErrorResult");
	    // With no Item, the error result's description is logged and no row is added; the error
	    // result is assumed present here.
	    if(response.getResponse("Item")==null){
			ScishareLog.warn(this,"Upload failed.",er.getDescError());
			return;
	    }

	    Item item = (Item)response.getResponse("Item");
	    ItemDescription itemDesc = item.getItemDescription();
	    // The key is a plain concatenation with no separator, e.g. resource "data.bin" and
	    // identity "host1" give "data.binhost1".
	    String key = item.getResourceName()+req.getUserIdentity().getName();

	    int offset = req.getOffset();
	    X509Certificate[] chain = (X509Certificate[])request.getRequest("CertificateDATA");

	    if(hashMap.containsKey(key)){
		UploadHandle uh = (UploadHandle)hashMap.get(key);
		uh.setOffset(offset);
		Object[] row = uh.getRow();
		StringBuffer status = (StringBuffer)row[2];
		if(status.toString().equals("Uploading...")){
		    //if not error
		    if(er.equals(ErrorResult.NO_ERROR)){
			status.delete(0,status.length());
			// getState uses the offset just set; within 100000 bytes of the length it reports
			// "100%", the row becomes Completed and tracking stops.
			if(uh.getState().equals("100%")){
			    status.append("Completed");
			    hashMap.remove(key);
			}
			else{
			    status.append("Uploading...");
			}
		    }
		    else{
			status.delete(0,status.length());
			status.append(new String("Failed: "+er.getDescError()));
			hashMap.remove(key);
		    }

		    fireTableDataChanged();
		    return;
		}
		else{
		    // A tracked row whose status no longer reads "Uploading..." is stale: its entry is
		    // dropped and a fresh row is added below.
		    hashMap.remove(key);
		}
	    }

	    //update the table
	    Object[] row = new Object[6];
			row[0]=item.getResourceName();
			row[1]=(new GregorianCalendar()).getTime();

		//curr state
		int size = new Integer((itemDesc.getAttribute("length")).getValue()).intValue();
		//handle file less than 100K
		StringBuffer state = null;
		// size comes from the item's "length" attribute parsed as an int. A remaining size of
		// 100000 or less counts as finished: length 250000 at offset 200000 leaves 50000, giving
		// Completed, while offset 100000 leaves 150000, giving "Uploading...".
		if(size-offset <= 100000){
		    if(er.equals(ErrorResult.NO_ERROR)){
			state = new StringBuffer("Completed");
		    }
		    else{
			state = new StringBuffer(new String("Failed: "+er.getDescError()));
		    }
		}
		else{
		    //if not error
		    if(er.equals(ErrorResult.NO_ERROR)){
			state = new StringBuffer("Uploading...");
		    }
		    else{
			state = new StringBuffer(new String("Failed: "+er.getDescError()));
		    }
		}

		row[2]=state;
		// Without a certificate chain the row shows PSEUDO USER and is marked untrusted.
		if(chain==null){
		   row[3] = new StringBuffer("PSEUDO USER");
		   row[4] = req.getUserIdentity().getName();
		   row[5] = new Boolean(false);
		}
		else{
		    // Uses the first certificate's subject DN. When it contains "O=SciShare Software", the
		    // first comma-separated token minus its first three characters is shown, e.g.
		    // "CN=host1, O=SciShare Software" gives "host1".
		    String ui = chain[0].getSubjectDN().toString();
			if(ui!=null && ui.indexOf("O=SciShare Software")!=-1){
				StringTokenizer st = new StringTokenizer(ui, ",");
				if(st.hasMoreTokens())
				ui = st.nextToken().substring(3);
		    }
		   row[3] = new StringBuffer(ui);
		   row[4] = req.getUserIdentity().getName();
		   boolean isTrusted=false;
		   try{
				// An AuthorizationException from the Enforcer counts as untrusted rather than
				// stopping the row from being added.
				isTrusted = Enforcer.getInstance().checkUserTrusted(chain);
			}catch(AuthorizationException ae){
					ScishareLog.warn(this,"Failed to initiate Enforcer",ae);
					isTrusted = false;
			}

			row[5]=new Boolean(isTrusted);
		}

		addRow(row);
		//add hash key
		if(!state.toString().equals("Completed") && !state.toString().startsWith("Failed"))
		    hashMap.put(key,new UploadHandle(size,offset,row));

		fireTableDataChanged();
	}
    }


	/**
	 * row is the same array added to the table, so edits to its status buffer show on the next
	 * table refresh.
	 */
	class UploadHandle{
		private int length;
		private int offset;
		private Object[] row;

		UploadHandle(int length, int offset, Object[] row){
			this.length = length;
			this.offset = offset;
			this.row = row;
		}

		public void setOffset(int offset){
			this.offset = offset;
		}

		public int getOffset(){
			return offset;
		}

		public Object[] getRow(){
			return row;
		}

		/**
		 * Percent done is offset*100/length, e.g. offset 250000 of 1000000 gives "25%". Anything
		 * within 100000 bytes of the end reads "100%".
		 */
		public String getState(){
			String state="%";
			if(length-offset <= 100000)
			state = "100%";
			else{
			int result = offset*100/length;
			state=result+state;
			}
			return state;
		}
	}

    /**
     * Rebuilds a row from a saved result and tracks it with length and offset 0, whatever its
     * status. Since 0-0 is at most 100000, getState gives "100%", so a restored "Uploading..." row
     * hit by an error-free update becomes Completed.
     */
    public void addRow(UploadResult ur){
	Object[] row = new Object[6];

	row[0] = ur.getFileName();
	row[1] = ur.getTimeStamp().getTime();
	row[2] = new StringBuffer(ur.getState());
	row[3] = new StringBuffer(ur.getUserIdentity());
	row[4] = ur.getIPAddress();
	row[5] = new Boolean(ur.isTrusted());

	// Keyed by file name plus address column, matching what update stores in column 4.
	String key = ur.getFileName()+ur.getIPAddress();
	hashMap.put(key,new UploadHandle(0,0,row));
	addRow(row);
	fireTableDataChanged();
    }

    public void clearAll(){
	// Removes from the last row down so each index is still valid when reached.
	for(int i = getRowCount()-1;i>-1;i--)
	    removeRow(i);
	hashMap.clear();
	fireTableDataChanged();
    }

    public void clearSelectedRow(int row){
	// Rebuilds the key from columns 0 and 4 so the tracking entry goes with the row.
	String ipAddress = (String)getValueAt(row,4);
	String fileName = (String)getValueAt(row,0);
	String key = fileName+ipAddress;
	hashMap.remove(key);
	removeRow(row);
	fireTableDataChanged();
    }


}
