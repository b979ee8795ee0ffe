/*
 * Answers requests from the RealDatabase given at construction. For a "QueryMsg", it runs the
 * first expression of each query and wraps the hits in envelopes. Each description gets a service
 * description naming the address and data port where the file can be fetched. It then puts
 * "QueryResponseMsg" and the raw "AllItems" arrays into the response, which AkentiRequestHandler
 * later filters. For a "FileRequest", it looks items up by file hash and puts the first as "Item".
 * The port comes from the "security"/"dataport" preference, falling back to
 * ScishareConstants.DEFAULT_PORT.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.rdmf.DatabaseException;
import gov.rallaren.dsd.rdmf.RealDatabase;
import gov.rallaren.dsd.rdmf.elements.Envelope;
import gov.rallaren.dsd.rdmf.elements.Expression;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.QueryMsg;
import gov.rallaren.dsd.rdmf.elements.QueryResponseMsg;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.elements.FileRequest;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.scishare.util.ScishareUtil;
import gov.rallaren.dsd.util.ChainedHandler;
import gov.rallaren.dsd.util.ErrorResult;
import gov.rallaren.dsd.util.PreferencesUtilities;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class and other Abstract Handlers will be implemented in a chain of
 * responsability for processing incoming requests from remote peers.
 * fill in responses that contain the result of alternate actions
 */

public class DatabaseRequestHandler extends ChainedHandler implements AuthConstants {

    private RealDatabase dbase = null;

    public DatabaseRequestHandler(RealDatabase dbase) {
        this.dbase = dbase;
    }

    protected void doHandleRequest(Request request, Response response) {
        // The new Response exists only inside this method; the caller's reference does not change,
        // so results written here are not seen by the caller.
        if (response == null) response = new Response();
        if (request == null) {
            response.putResponse("ErrorResult", ErrorResult.INVALID_REQUEST);
            return;
        }
        // Reset before either branch, so only failures in this handler are reported from here on.
        response.putResponse("ErrorResult", ErrorResult.NO_ERROR);
        //==============================================
        // QueryMessage processing here
        // [get the query expressions from the QueryMsg]
        // [call the query method on the 'dbase' data]
        // [build a QueryResponseMsg]
        // [put the QueryResponseMsg in the response]
        //==============================================
        Object obj = request.getRequest("QueryMsg");
        if (obj != null && obj instanceof QueryMsg) {

            QueryMsg qm = (QueryMsg) obj;
            QueryResponseMsg qrm = new QueryResponseMsg();
            List itemsList = new ArrayList();
            String dataPort = PreferencesUtilities.getStringPreferences("security",
                "dataport", "");
            // An empty or missing preference falls back to the default. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException, which nothing here catches.
            if ((dataPort == null) || (dataPort.length() == 0)) dataPort = Integer.toString(ScishareConstants.DEFAULT_PORT);
            int port = Integer.parseInt(dataPort);
            // Becomes true once any query returns at least one item.
            boolean result = false;
            for (Iterator it = qm.queries(); it.hasNext();) {
                Query query = (Query) it.next();
                try {
                    Item[] items = null;
                    // only the first expression of a query is executed
                    for (Iterator itr = query.expressions(); itr.hasNext();) {
                        Expression expr = (Expression) itr.next();
                        items = dbase.executeQuery(expr);
                        break;
                    }
                    if (items != null && items.length != 0) {
                        result = true;
                        Envelope envelope = new Envelope();
                        envelope.setQuery(query);
                        envelope.setQueryScope(qm.getQueryScope());
                        for (int i = items.length - 1; i >= 0; i--) {
                            ItemDescription itemDesc = items[i].getItemDescription();
                            // Called once per item, so the NAT preference and possibly the local
                            // host address are looked up again for each description.
                            itemDesc.addServiceDescription(createServiceDescription(port));
                            envelope.addItemDescription(itemDesc);
                        }
                        qrm.addEnvelope(envelope);
                        // Arrays are stored in the same order as their envelopes are added;
                        // AkentiRequestHandler searches every array anyway.
                        itemsList.add(items);
                    }
                } catch (DatabaseException dex) {
                    ScishareLog.warn(this, "database could not execute query", query, dex);
                    response.putResponse("ErrorResult", ErrorResult.DATABASE_ERROR);
                }
            }
            // With no results, no QueryResponseMsg is set and the FileRequest branch is skipped as
            // well.
            if (!result) return;
            response.putResponse("QueryResponseMsg", qrm);
            response.putResponse("AllItems", itemsList);
            response.putResponse("ErrorResult", ErrorResult.NO_ERROR);
            return;
        }
        //==============================================
        // FileRequest processing here
        // [get the file hash from the FileRequest]
        // [query the database for files with this hash]
        // [put the Item in the response]
        //==============================================
        obj = request.getRequest("FileRequest");
        if (obj != null && obj instanceof FileRequest) {

            FileRequest fileReq = (FileRequest) obj;
            Item[] items = null;

            try {
                // The result array is used below without a null check, so executeQuery must return
                // an array, possibly empty.
                items = dbase.executeQuery(ScishareUtil.createExpression(fileReq.getFileHash()));
            } catch (DatabaseException de) {
                ScishareLog.warn(this, "Couldn't execute the query", "", de);
                response.putResponse("ErrorResult", ErrorResult.DATABASE_ERROR);
                return;
            }

            // Duplicate hashes are only logged; the first item is the one returned.
            if (items.length > 1) {
                ScishareLog.warn(this, "Multiple files in the database have the same hash", fileReq.getFileHash());
            }

            if (items.length == 0) {
                ScishareLog.warn(this, "File not found", "", null);
                response.putResponse("ErrorResult", ErrorResult.FILE_NOT_FOUND);
            } else {
                String dataPort = PreferencesUtilities.getStringPreferences("security",
                    "dataport", "");
                if ((dataPort == null) || (dataPort.length() == 0))
                    dataPort = Integer.toString(ScishareConstants.DEFAULT_PORT);
                int port = Integer.parseInt(dataPort);
                // The description of the first item is given the data-port service description
                // before it is placed in the response.
                items[0].getItemDescription().addServiceDescription(createServiceDescription(port));
                response.putResponse("Item", items[0]);
                ScishareLog.debug(this, "File found ", items[0].getResourceName());
            }
        }
    }

    /**
     * Builds an https description with resource "/" on the given port. The address is the
     * "multicast"/"NAT" preference when it is non-empty. Otherwise it is the local host's IP
     * address, or the literal "localhost" if that lookup fails.
     */
    private ServiceDescription createServiceDescription(int port) {
        ServiceDescription sd = new ServiceDescription();
        String natAddress = PreferencesUtilities.getStringPreferences("multicast",
            "NAT", "");
        if ((natAddress == null) || (natAddress.length() < 1)) {
            try {
                natAddress = InetAddress.getLocalHost().getHostAddress();

            } catch (UnknownHostException uhe) {
                ScishareLog.error(this, "couldn't find localhost name", "", uhe);
                natAddress = "localhost";
            }
        }
        sd.setAddress(natAddress);
        sd.setProtocol("https");
        sd.setPort(port);
        sd.setResource("/");
        return sd;
    }
}
