/*
 * Tracks the searches created through it and drives each one through its states. A handle made by
 * createHandle is added to a shared list. start passes the handle's query to the ScishareAgent
 * singleton, together with a handler tied to that handle. While the handle is paused, the handler
 * holds incoming responses in the handle, and resume replays them to the response observer. stop
 * cancels the query and drops the handle. Every status change is reported to the handle's
 * observer, and start, pause, resume and stop reject any handle that is not in the list.
 */
package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.rdmf.QRHandler;
import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.Query;
import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.api.Search;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.scishare.api.SearchResponseObserver;
import gov.rallaren.dsd.scishare.api.SearchStatus;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;
import gov.rallaren.dsd.util.NoopHandleObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a SciShare search facility.
 */
public class ScishareSearch implements Search
{
    /**
     * Holds each handle created here that has not been stopped. Membership is checked with
     * List.contains, so after stop the same handle can no longer be started, paused or resumed.
     */
    private List currentHandles = null;

    /**
     * Constructs a ScishareSearch object.
     */
    public ScishareSearch()
    {
        currentHandles = new ArrayList();
    }

    /**
     * This method creates a SearchHandle.
     * 
     * @param uqm the UserQueryMsg
     * @param responseObserver the SearchResponseObserver
     * @return the created SearchHandle
     */
    public SearchHandle createHandle(
                            UserQueryMsg uqm, SearchResponseObserver responseObserver)
    {
        // A null handle observer makes the handle fall back to the no-op observer, so status
        // updates always have a target.
        return createHandle(uqm, responseObserver, null);
    }

    /**
     * This method creates a SearchHandle.
     * 
     * @param uqm the UserQueryMsg
     * @param responseObserver the SearchResponseObserver
     * @param handleObserver the HandleObserver
     * @return the created SearchHandle
     */
    public SearchHandle createHandle(
                            UserQueryMsg uqm, SearchResponseObserver responseObserver,
                            HandleObserver handleObserver)
    {
        // The constructor throws NullPointerException for a null query or response observer, and
        // that happens before the add, so a bad request never reaches the list.
        ScishareSearchHandle searchHandle = 
            new ScishareSearchHandle(uqm, responseObserver, handleObserver);
        currentHandles.add(searchHandle);
        return searchHandle;
    }

    public SearchHandle[] getCurrentSearchHandles()
    {
        // Returns a snapshot array that later list changes do not affect; with no handles it is a
        // zero-length array.
        return (SearchHandle[]) currentHandles.toArray(new SearchHandle[currentHandles.size()]);
    }

    public void start(Handle handle) 
        throws InvalidHandleException
    {
        if (currentHandles.contains(handle))
        {
            ScishareSearchHandle ssh = (ScishareSearchHandle) handle;
            // To restart a running search, stop cancels the agent query and removes the handle
            // from the list, so it is added back before the new query starts; without that re-add,
            // later calls would reject the handle.
            if (ssh.getSearchStatus() == SearchStatus.RUNNING)
            {
                ScishareLog.debug(this, "search already running -- stopping it and restarting", "", null);
                stop(ssh);
                currentHandles.add(ssh);
            }
            try
            {
                ScishareLog.debug(this, "starting query");
                // Each start builds a new handler bound to this handle, so every response passes
                // through that handler's pause check.
                ScishareAgent.getInstance().startQuery(ssh.getQuery(),
                                                       new ScishareQRHandler(ssh));
            }
            catch (IOException e)
            {
                // If the agent cannot start the query, the handle is dropped and marked STOPPED,
                // and its observer is told; the caller must create a new handle to try again.
                ScishareLog.warn(this, "couldn't start search", "", e);
                currentHandles.remove(ssh);
                updateSearchHandle(ssh, SearchStatus.STOPPED);
                throw new InvalidHandleException(e.getMessage());
            }
            catch (Throwable t)
            {
                // Any other failure leaves the handle in the list with its status unchanged.
                ScishareLog.warn(this, "couldn't start search", t.getMessage());
                throw new InvalidHandleException(t.getMessage());
            }
            // RUNNING is set only after the agent has accepted the query.
            updateSearchHandle(ssh, SearchStatus.RUNNING);
        }
        else
        {
            ScishareLog.info(this, "couldn't start search");
            throw new InvalidHandleException("The provided handle is not in " +
                                             "my list of current handles");
        }
    }

    public void pause(Handle handle) 
        throws InvalidHandleException
    {
        if (currentHandles.contains(handle))
        {
            ScishareSearchHandle ssh = (ScishareSearchHandle) handle;
            // Pausing an already paused handle does nothing and sends no second notification.
            // Pausing never contacts the agent; the query keeps running and the handler buffers
            // its responses.
            if (ssh.getSearchStatus() == SearchStatus.PAUSED) return;
            updateSearchHandle(ssh, SearchStatus.PAUSED);
        }
        else
        {
            ScishareLog.info(this, "couldn't pause searching", handle, null);
            throw new InvalidHandleException("The provided handle is not in " +
                                             "my list of current handles");
        }
    }

    public void resume(Handle handle) 
        throws InvalidHandleException
    {
        if (currentHandles.contains(handle))
        {
            ScishareSearchHandle ssh = (ScishareSearchHandle) handle;
            // Only a paused handle is resumed; for an idle, running or stopped handle the call
            // returns quietly.
            if (ssh.getSearchStatus() != SearchStatus.PAUSED) return;
            // The status becomes RUNNING before the buffer is drained, so responses that arrive
            // from now on go straight to the observer instead of being buffered.
            updateSearchHandle(ssh, SearchStatus.RUNNING);
            // resumeResponses empties the buffer, so each held item is delivered once. For
            // example, three items that arrived during the pause are passed to handleResponse in
            // their arrival order.
            ItemDescription[] items = ssh.resumeResponses();
            SearchResponseObserver sro = ssh.getSearchResponseObserver();
            for (int i = 0; i < items.length; i++)
            {
                sro.handleResponse(ssh, items[i]);
            }
        }
        else
        {
            ScishareLog.info(this, "couldn't resume searching", "", null);
            throw new InvalidHandleException("The provided handle is not in " +
                                             "my list of current handles");
        }
    }

    public void stop(Handle handle) 
        throws InvalidHandleException
    {
        if (currentHandles.contains(handle))
        {
            ScishareSearchHandle ssh = (ScishareSearchHandle) handle;
            // The agent query is cancelled first, then the handle is removed from the list, and
            // only then is STOPPED reported.
            ScishareAgent.getInstance().stopQuery(ssh.getQuery());
            currentHandles.remove(ssh);
            updateSearchHandle(ssh, SearchStatus.STOPPED);
        }
        else
        {
            ScishareLog.info(this, "couldn't stop searching", handle, null);
            throw new InvalidHandleException("The provided handle is not in " +
                                             "my list of current handles");
        }
    }

    /**
     * Sets the status and then notifies the handle's observer, so the observer always sees the new
     * value.
     */
    private void updateSearchHandle(ScishareSearchHandle handle, SearchStatus status)
    {
        handle.setSearchStatus(status);
        handle.getHandleObserver().update(handle);
    }

    class ScishareQRHandler implements QRHandler
    {
        private ScishareSearchHandle searchHandle = null;

        public ScishareQRHandler(SearchHandle searchHandle)
        {
            this.searchHandle = (ScishareSearchHandle) searchHandle;
        }

        public void handleQueryResponse(Query query, ItemDescription itemDesc)
        {
            ScishareLog.debug(this, "received query response " +
                                    "-- passing it on to response observer of -- ",
                              searchHandle, null);
            // Only the PAUSED status diverts a response into the handle's buffer; in every other
            // status the response is delivered at once.
            if (searchHandle.getSearchStatus() == SearchStatus.PAUSED)
            {
                searchHandle.addSuspendedResponse(itemDesc);
            }
            else
            {
                searchHandle.getSearchResponseObserver().handleResponse(searchHandle, itemDesc); 
            }
        }
    }

    class ScishareSearchHandle implements SearchHandle
    {
        private UserQueryMsg uqm = null;
        private SearchResponseObserver sro = null;
        private SearchStatus status = null;
        private HandleObserver handleObserver = null;
        /**
         * Responses received while the handle was paused, in arrival order; resumeResponses
         * empties it.
         */
        private List suspendedResponses = null;

        public ScishareSearchHandle(UserQueryMsg uqm, SearchResponseObserver sro,
                                    HandleObserver handleObserver)
        {
            if (uqm == null)
            {
                ScishareLog.fatal(this, "UserQueryMsg is null");
                throw new NullPointerException ("UserQueryMsg is null");
            }
            if (sro == null)
            {
                ScishareLog.fatal(this, "SearchResponseObserver is null");
                throw new NullPointerException ("SearchResponseObserver is null");
            }
            if (handleObserver == null)
            {
                this.handleObserver = NoopHandleObserver.getInstance();
            }
            else
            {
                this.handleObserver = handleObserver;
            }
            this.uqm = uqm;
            this.sro = sro;
            // Every new handle starts as IDLE until start moves it to RUNNING.
            this.status = SearchStatus.IDLE;
            this.suspendedResponses = new ArrayList();
        }

        public SearchResponseObserver getSearchResponseObserver ()
        {
            return sro;
        }

        public UserQueryMsg getQuery ()
        {
            return uqm;
        }

        public SearchStatus getSearchStatus ()
        {
            return status;
        }

        public void setSearchStatus(SearchStatus status)
        {
            this.status = status;
        }

        public HandleObserver getHandleObserver()
        {
            return handleObserver;
        }

        public void addSuspendedResponse(ItemDescription itemDesc)
        {
            suspendedResponses.add(itemDesc);
        }

        public ItemDescription[] resumeResponses()
        {
            ItemDescription[] items = (ItemDescription[])
                suspendedResponses.toArray(new ItemDescription[suspendedResponses.size()]);
            suspendedResponses.clear();
            return items;
        }
    }
}
