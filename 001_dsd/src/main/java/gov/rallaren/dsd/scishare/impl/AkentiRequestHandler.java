/*
 * Filters results left in the response by earlier handlers, using access policies looked up in
 * ScishareResourceMap. For a query response, each item description is matched to its resource name
 * through the "AllItems" list. The description is kept or removed according to the META policy of
 * the resource or its nearest ancestor directory, checked with the "CertificateMETA" certificates;
 * if every description goes, the QueryResponseMsg is set to null. For a single "Item", the DATA
 * policy is checked with "CertificateDATA", and the outcome is written to "ErrorResult".
 * checkAccess turns a policy name plus certificates into an allow or deny decision.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.auth.Subject;
import gov.rallaren.dsd.auth.util.DNUtil;
import gov.rallaren.dsd.rdmf.elements.Envelope;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.QueryResponseMsg;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.ChainedHandler;
import gov.rallaren.dsd.util.ErrorResult;
import gov.rallaren.dsd.util.Handler;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

/**
 * This class and other Handlers will be implemented in a chain of responsability
 * for processing incoming requests.
 * <p/>
 * This handler checks against the policies if the access to the resource requested
 * is allowed.
 */

public class AkentiRequestHandler extends ChainedHandler {

    public AkentiRequestHandler(Handler handler) {
        super.setNext(handler);
    }

    /**
     * If the user has access to the resource returns the response unchanged
     * otherwise nullifies the query response or removes the item from the QueryResponseMsg
     */
    protected void doHandleRequest(Request request, Response response) {
        // The response is required because every result is read from and written to it.
        if (response == null) throw new NullPointerException("Response is null");
        // Execution continues after recording INVALID_REQUEST; the check below returns only if
        // that stored result has a non-zero code.
        if (request == null) {
            ScishareLog.warn(this, "Request is null", "", null);
            response.putResponse("ErrorResult", ErrorResult.INVALID_REQUEST);
        }
        ErrorResult er = (ErrorResult) response.getResponse("ErrorResult");
        // A non-zero code from an earlier handler leaves the response as it is.
        if (er != null && er.getCodeError() != 0) return;

        /* Query  */
        if (response.getResponse("QueryResponseMsg") != null) {

            QueryResponseMsg queryResponse = (QueryResponseMsg) response.getResponse("QueryResponseMsg");
            response.putResponse("ErrorResult", ErrorResult.NO_ERROR);
            ScishareResourceMap metaResMap = null;
            try {
                metaResMap = ScishareResourceMap.getInstance();
            } catch (AuthorizationException ae) {
                ScishareLog.info(this, "couldn't initiate Resource Map", ae);
                // Before rethrowing as unchecked, the query response and the META certificates are
                // cleared, so unfiltered results are not left in the response.
                response.putResponse("QueryResponseMsg", null);
                request.putRequest("CertificateMETA", null);
                throw new RuntimeException(ae);
            }
            Iterator envelopes = queryResponse.envelopes();
            // envSize counts every description seen across all envelopes, and envElementRemove
            // counts successful removals. With envelopes of 3 and 2 descriptions, all 5 removed
            // gives 5 == 5, and the whole QueryResponseMsg is nulled; with no descriptions at all
            // both stay 0, which also nulls it.
            int envSize = 0;
            int envElementRemove = 0;
            while (envelopes.hasNext()) {
                Envelope env = (Envelope) envelopes.next();
                for (Iterator itemDescs = env.itemDescriptions(); itemDescs.hasNext();) {
                    envSize++;
                    ItemDescription itemDesc = (ItemDescription) itemDescs.next();
                    String resourceName = null;
                    // "AllItems" holds one Item[] per answered query, as filled by
                    // DatabaseRequestHandler. The description is matched by equals against every
                    // item's description to recover its resource name, and the first match wins.
                    List itemsList = (List) response.getResponse("AllItems");

                    if (itemsList != null) {

                        for (int i = 0; i < itemsList.size(); i++) {

                            Item[] items = (Item[]) itemsList.get(i);
                            for (int y = 0; y < items.length; y++) {

                                if (itemDesc.equals(items[y].getItemDescription())) {

                                    resourceName = items[y].getResourceName();
                                    break;
                                }
                            }
                            if (resourceName != null) break;
                        }
                    }
                    // A description with no matching item, or with no "AllItems" list at all, is
                    // removed.
                    if (resourceName == null) {
                        if (env.removeItemDescription(itemDesc)) envElementRemove++;
                        continue;
                    }
                    // we have to search inside to see if we can find policy meta for node and parents
                    String polName = metaResMap.getPolicyMeta(resourceName);
                    Certificate[] certs = (Certificate[]) request.getRequest("CertificateMETA");
                    if (polName == null) {
                        // No policy on the resource itself, so parent directories are searched
                        // upwards. The nearest ancestor with a policy decides, checked against
                        // that ancestor's path. Example: for /data/x/f.dat with no policy on the
                        // file or /data/x but "PUBLIC" on /data, the description is kept.
                        File f = new File(resourceName);
                        File parent = f.getParentFile();
                        while ((parent != null) && (parent.getAbsolutePath() != null)) {
                            polName = metaResMap.getPolicyMeta(parent.getAbsolutePath());
                            if (polName == null) {
                                parent = parent.getParentFile();
                                continue;
                            } else {
                                if (!checkAccess(certs, parent.getAbsolutePath(), polName)) {
                                    if (env.removeItemDescription(itemDesc)) envElementRemove++;
                                }
                                break;
                            }
                        }
                        // No policy was found on the resource or on any ancestor up to the root,
                        // so the description is removed.
                        if (polName == null) {
                            if (env.removeItemDescription(itemDesc)) envElementRemove++;
                        }
                    } else {
                        if (!checkAccess(certs, resourceName, polName)) {

                            if (env.removeItemDescription(itemDesc)) envElementRemove++;
                        }
                    }
                }
            }
            if (envSize == envElementRemove) {
                response.putResponse("QueryResponseMsg", null);
            }

        }
        // Single-file case, filled by DatabaseRequestHandler for a FileRequest. It runs
        // independently of the query branch above.
        if (response.getResponse("Item") != null) {

            Item item = (Item) response.getResponse("Item");
            String resourceName = item.getResourceName();
            ScishareResourceMap dataResMap = null;
            // Starts as NO_ERROR and is overwritten only when loading or the policy check fails.
            response.putResponse("ErrorResult", ErrorResult.NO_ERROR);

            try {
                dataResMap = ScishareResourceMap.getInstance();
            } catch (AuthorizationException ae) {
                ScishareLog.warn(this, "couldn't initiate Resource Map", "", ae);
                response.putResponse("ErrorResult", ErrorResult.INTERNAL_ERROR);
            }
            // If the map failed to load, ErrorResult stays INTERNAL_ERROR and no policy check
            // runs.
            if (dataResMap != null) {
                String polName = dataResMap.getPolicyData(resourceName);
                Certificate[] certs = (Certificate[]) request.getRequest("CertificateDATA");
                if (polName == null) {
                    File f = new File(resourceName);
                    File parent = f.getParentFile();
                   // The same upward walk as in the query branch, but with DATA policies; the
                   // method returns right after the first ancestor with a policy, leaving NO_ERROR
                   // when access is allowed.
                   while (parent != null) {
                        String absolutePath = parent.getAbsolutePath();
                        // a Windows drive root such as "C:\" is looked up as "C:"
                        if ((absolutePath.length() == 3) && absolutePath.endsWith(":" + File.separator))
                            absolutePath = absolutePath.substring(0, 2);
                        polName = dataResMap.getPolicyData(absolutePath);

                        if (polName == null) {
                            parent = parent.getParentFile();
                            continue;
                        } else {
                            if (!checkAccess(certs, absolutePath, polName)) {
                                response.putResponse("ErrorResult", ErrorResult.PERMISSION_DENIED);
                            }
                            return;
                        }
                    }
                    // Reaching this point means neither the file nor any ancestor has a data
                    // policy, which is treated as denied.
                    if (parent == null) {
                        response.putResponse("ErrorResult", ErrorResult.PERMISSION_DENIED);
                    } else response.putResponse("ErrorResult", ErrorResult.INTERNAL_ERROR);
                } else {

                    if (!checkAccess(certs, resourceName, polName)) {
                        response.putResponse("ErrorResult", ErrorResult.PERMISSION_DENIED);
                    }
                }
            }

        }
    }

     /**
      * A null policy denies. "PUBLIC" allows, "PRIVATE" denies, and "TRUSTED" allows only if
      * Enforcer.checkUserTrusted accepts the certificate chain. Any other name is treated as a
      * named policy: the chain must first be trusted, then a Subject is built from the first
      * certificate and Enforcer.checkAccess decides. Null certificates and any
      * AuthorizationException deny.
      */
     private boolean checkAccess(Certificate[] certs, String resourceName, String polName) {
         if (polName != null) {
            if (polName.equals("PUBLIC")) {
                ScishareLog.debug(this, "Allowed PUBLIC access to ", resourceName, null);
                return true;
            } else if (polName.equals("PRIVATE")) {
                ScishareLog.debug(this, "Rejected because of PRIVATE policy to ", resourceName, null);
                return false;
            } else if (polName.equals("TRUSTED")) {
                if (certs == null) return false;
                boolean result = false;
                try {
                    Enforcer enforcer = Enforcer.getInstance();
                    // The array must have been created as X509Certificate[]; otherwise this cast
                    // throws ClassCastException, which no catch here handles.
                    X509Certificate x509Certs[] = (X509Certificate[]) certs;
                    result = enforcer.checkUserTrusted(x509Certs);
                    ScishareLog.debug(this, "TRUSTED policy for ", resourceName);
                    ScishareLog.debug(this, "Enforcer result for accessing the resource ", Boolean.toString(result));
                    return result;
                } catch (AuthorizationException ae) {
                    ScishareLog.warn(this, "failed when checking against TRUSTED policy: ", ae);
                    return false;
                }
            } else if (certs != null) {
                X509Certificate x509Certs[] = (X509Certificate[]) certs;
                Subject subject = null;
                try {
                    if (Enforcer.getInstance().checkUserTrusted(x509Certs)) {
                        // Only certs[0] is used: the loop breaks after building the Subject from
                        // its subject and issuer DNs in X.500 form. An empty array leaves subject
                        // null, which denies.
                        for (int i = 0; i < certs.length; i++) {
                            X509Certificate x509Cert = (X509Certificate) certs[i];
                            String caDN = x509Cert.getIssuerDN().getName();
                            String userDN = x509Cert.getSubjectDN().getName();
                            subject = new Subject(DNUtil.to500String(userDN),
                                    DNUtil.to500String(caDN));
                            break;
                        }
                    } else return false;
                } catch (AuthorizationException ae) {
                    ScishareLog.warn(this, ae.getMessage(), ae);
                    return false;
                }
                if (subject != null) {
                    try {
                        // The Enforcer decides whether this subject satisfies the named policy.
                        if (Enforcer.getInstance().checkAccess(polName, subject)) {
                            ScishareLog.debug(this, "Allowed access to ", resourceName, null);
                            ScishareLog.debug(this, "for ", subject, null);
                            return true;
                        } else {
                            ScishareLog.debug(this, "Rejected access to ", resourceName, null);
                            ScishareLog.debug(this, "for ", subject, null);
                            return false;
                        }
                    } catch (AuthorizationException ae) {
                        ScishareLog.debug(this, "Authorization problem. ", "", ae);
                        ScishareLog.debug(this, "Rejected access to ", resourceName, null);
                        ScishareLog.debug(this, "for ", subject, null);
                        return false;
                    }
                } else return false;
            } else {
                ScishareLog.debug(this, "Rejected access to ", resourceName, null);
                ScishareLog.debug(this, "for ", "Unknown user", null);
                return false;
            }
        } else return false;
    }

}
