/*
 * Receives alert records from the record layer and only logs them at info level; the record layer
 * passed to setRecordLayer is just kept in a field.
 */
package gov.rallaren.dsd.rsgc.sgl.v2.alert;

import gov.rallaren.dsd.rsgc.sgl.Record;
import gov.rallaren.dsd.rsgc.sgl.interfaces.Alert;
import gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Alertv2
        implements Alert {
    private static final Log log = LogFactory.getLog(Alertv2.class);

    private RecordLayer rl;

    /**
     * @param rl
     * @see gov.rallaren.dsd.rsgc.sgl.interfaces.Alert#setRecordLayer(gov.rallaren.dsd.rsgc.sgl.interfaces.RecordLayer)
     */
    public void setRecordLayer(RecordLayer rl) {
        this.rl = rl;
    }

    /**
     * @param record
     * @see gov.rallaren.dsd.rsgc.sgl.interfaces.RecordReceiver#onRecord(gov.rallaren.dsd.rsgc.sgl.Record)
     */
    public void onRecord(Record record) {
        // The check avoids building the message string, including the record's toString, when info
        // logging is off.
        if (log.isInfoEnabled()) {
            log.info("onRecord: Received alert record:" + record);
        }
    }
}
