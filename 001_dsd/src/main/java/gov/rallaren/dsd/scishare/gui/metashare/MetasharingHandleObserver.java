/*
 * Receives each request handled by the metadata-sharing component and turns an incoming QueryMsg
 * into one table row. A reported server failure instead becomes a warning dialog plus a
 * ServerService notice. As a sortable table model it backs the query table in MetasharePane, which
 * receives these notices through addObserver.
 */
package gov.rallaren.dsd.scishare.gui.metashare;

import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.RequestHandle;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.gui.util.SortableTableModel;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * HandleObserver and table model which fills the MetaSharePane with information
 * on the query executed.
 * @see gov.rallaren.dsd.scishare.gui.metashare.MetasharePane
 */
class MetasharingHandleObserver extends SortableTableModel implements HandleObserver {
  /**
   * Private monitor guarding the add-and-fire pair so that concurrent updates cannot interleave
   * them.
   */
  private Object lock = new Object();
    private MetaShareObservable metaObs = new MetaShareObservable(this);

  /**
   * Constructor initializing the columns of the query table.
   * @param columns the String array of the headers of this table
  */
  public MetasharingHandleObserver(String[] columns) {
    super(columns);
  }

  /**
   * Updates the MetaSharePane based on the request that occurred in the network
   * @param handle the Handle containing the Request and its Response
   */
  public void update(Handle handle) {
    // Only RequestHandle instances are handled; any other handle is ignored.
    if (handle instanceof RequestHandle){
      RequestHandle reqHandle = (RequestHandle)handle;
      //Check for Error
      Response response = reqHandle.getResponse();
      // A non-null failure message takes priority: the dialog is shown, observers receive the
      // server service taken from the response, and no row is added.
      String errorMessage = (String) response.getResponse( "META_SERVER_FAILURE" );
      if ( errorMessage != null ) {
        ServerService serverService = (ServerService) response.getResponse( "META_SERVER" );
        String msg = "Cannot share or search for metadata: " + errorMessage + "\n" +
                   "\nPlease, check your multicast settings and use File->Disconnect->Connect to recover.";
        JOptionPane.showMessageDialog(
            new JFrame(), msg, "WARNING! Please, Disconnect and Connect again!", javax.swing.JOptionPane.WARNING_MESSAGE);
        metaObs.notifyObservers(serverService);
        return;
      }

      //Adding a Row
      Request request = reqHandle.getRequest();
      if (request.getRequest("QueryMsg")!=null){
        QueryMsg qm = (QueryMsg)request.getRequest("QueryMsg");

        //Creates a row
        Iterator isd = qm.serviceDescriptions();
        // One row per QueryMsg: with several service descriptions or expressions, each overwrites
        // the same cells and only the last values remain.
        Object[] row = new Object[7];
        while (isd.hasNext()) {
          ServiceDescription sd = (ServiceDescription)isd.next();
          row[1] = sd.getAddress();
        }

        Iterator it = qm.queries();
        while(it.hasNext()){
          Query query = (Query)it.next();
          Iterator ie = query.expressions();
          while (ie.hasNext()) {
            Expression exp = (Expression)ie.next();
            //Creates a ScishareExpression from the content of the expression in QueryMsg
            ScishareExpression se = new ScishareExpression();
            // If parsing fails, the error is logged and the row still takes whatever values the
            // fresh ScishareExpression returns.
            try {
              se.fromStream(new ByteArrayInputStream(exp.getContent().getBytes()));
            } catch (IOException ioe) {
              ScishareLog.error(this, "couldn't read ScishareExpression", "", ioe);
            }
            row[0] = se.getName();
            row[2] = se.getDescription();
            // Column 3 is filled from getLengthLessThan and column 4 from getLengthGreaterThan,
            // both stored as decimal strings.
            row[3] =new Integer(se.getLengthLessThan()).toString();
            row[4] =new Integer(se.getLengthGreaterThan()).toString();
            row[5] = (new Boolean(se.isNameExact()));
            // The time column records the moment of handling, not a time carried in the message.
            GregorianCalendar calendar = new GregorianCalendar();
            row[6] = calendar.getTime();}
          }
          // The row is added even when no query or expression existed, leaving those cells null.
          synchronized (lock) {
            addRow(row);
            fireTableDataChanged();
          }
        }
    }
  }

  public void addObserver(Observer ob) {
    metaObs.addObserver(ob);
  }

  public void notifyObservers(ServerService serverService) {
    metaObs.notifyObservers(serverService);
  }

  private static class MetaShareObservable extends Observable {
    private final MetasharingHandleObserver owner;

    private MetaShareObservable(MetasharingHandleObserver owner) {
      this.owner = owner;
    }

    public void notifyObservers(ServerService serverService) {
      // Observable notifies only when its changed flag is set and clears the flag afterwards, so
      // each notice sets it first.
      setChanged();
      super.notifyObservers(serverService);
    }
  }
}
