/*
 * Simulates a search service entirely in memory. createHandle wraps a query and its observers in a
 * FakeSearchHandle and records it in currentHandles. start, pause, resume and stop change only
 * that handle's status and then call its HandleObserver: no query is run, and the response
 * observer is stored but never called. Each control call first checks that the handle is still
 * held by this instance, so stop must come last, and after it the handle is rejected.
 */
package gov.rallaren.dsd.scishare.app;

import gov.rallaren.dsd.rdmf.elements.UserQueryMsg;
import gov.rallaren.dsd.scishare.api.Search;
import gov.rallaren.dsd.scishare.api.SearchHandle;
import gov.rallaren.dsd.scishare.api.SearchResponseObserver;
import gov.rallaren.dsd.scishare.api.SearchStatus;
import gov.rallaren.dsd.util.Handle;
import gov.rallaren.dsd.util.HandleObserver;
import gov.rallaren.dsd.util.InvalidHandleException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A fake implementation of <CODE>Search</CODE>
 */
public class FakeSearch implements Search {

    /**
     * Holds the handles created here and not yet stopped. Membership is tested with contains, and
     * FakeSearchHandle does not override equals, so only the very same object matches.
     */
    private List currentHandles = new ArrayList();

    /**
     * No handle observer is given here, so status changes on handles made by this form are never
     * reported to anyone.
     */
    public SearchHandle createHandle(UserQueryMsg uqm,
                                     SearchResponseObserver responseObserver) {
        FakeSearchHandle fsh =
            new FakeSearchHandle(uqm, responseObserver);
        currentHandles.add(fsh);
        return fsh;
    }

    public SearchHandle createHandle(UserQueryMsg uqm,
                                     SearchResponseObserver responseObserver,
                                     HandleObserver handleObserver) {
        FakeSearchHandle fsh =
            new FakeSearchHandle(uqm, responseObserver, handleObserver);
        currentHandles.add(fsh);
        return fsh;
    }

    public SearchHandle[] getCurrentSearchHandles() {
        // Builds a new array from the handles currently held each time it is called, so a caller
        // cannot change the list through it.
        return (SearchHandle[])currentHandles.toArray(new SearchHandle[0]);
    }

    public void saveState(String stableStorageRoot)
        throws IOException {
    }

    public void loadState(String stableStorageRoot)
        throws IOException {
    }

    /**
     * Sets RUNNING whatever the current status is, so starting an already running or paused handle
     * is accepted as well.
     */
    public void start(Handle handle) throws InvalidHandleException {
        if(currentHandles.contains(handle)) {
            ((FakeSearchHandle)handle).setSearchStatus(SearchStatus.RUNNING);
            notifyObserver(handle);
        } else {
            throw new InvalidHandleException
                ("The provided handle is not in my list of current handles");
        }
    }

    /**
     * Only membership is checked, not status, so an idle handle that was never started can still
     * be paused.
     */
    public void pause(Handle handle) throws InvalidHandleException {
        if(currentHandles.contains(handle)) {
            ((FakeSearchHandle)handle).setSearchStatus(SearchStatus.PAUSED);
            notifyObserver(handle);
        } else {
            throw new InvalidHandleException
                ("The provided handle is not in my list of current handles");
        }
    }

    public void resume(Handle handle) throws InvalidHandleException {
        if(currentHandles.contains(handle)) {
            ((FakeSearchHandle)handle).setSearchStatus(SearchStatus.RUNNING);
            notifyObserver(handle);
        } else {
            throw new InvalidHandleException
                ("The provided handle is not in my list of current handles");
        }
    }

    public void stop(Handle handle) throws InvalidHandleException {
        if(currentHandles.contains(handle)) {
            ((FakeSearchHandle)handle).setSearchStatus(SearchStatus.STOPPED);
            // The observer is called before the handle is removed, so it still sees the handle in
            // the list with the STOPPED status.
            notifyObserver(handle);
            // remove it, so a second stopped signal will throw an
            // InvalidHandleException.
            currentHandles.remove(handle);
        } else {
            throw new InvalidHandleException
                ("The provided handle is not in my list of current handles");
        }
    }

    /**
     * Handles made by the two-argument createHandle carry a null observer, and for them no update
     * is sent.
     */
    private void notifyObserver(Handle handle) {
        HandleObserver observer = handle.getHandleObserver();
        if(observer != null) {
            observer.update(handle);
        }
    }

    private class FakeSearchHandle implements SearchHandle {
        private SearchResponseObserver sro;
        private UserQueryMsg uqm;
        private SearchStatus status;
        private HandleObserver ho;

        public FakeSearchHandle(UserQueryMsg uqm,
                                SearchResponseObserver sro) {
            this(uqm, sro, null);
        }

        public FakeSearchHandle(UserQueryMsg uqm,
                                SearchResponseObserver sro,
                                HandleObserver ho) {
            this.uqm = uqm;
            this.sro = sro;
            this.ho = ho;
            // Every new handle starts IDLE and stays so until start, pause or resume is called on
            // it.
            status = SearchStatus.IDLE;
        }

        public SearchResponseObserver getSearchResponseObserver() {
            return sro;
        }

        public UserQueryMsg getQuery() {
            return uqm;
        }

        public SearchStatus getSearchStatus() {
            return status;
        }

        public void setSearchStatus(SearchStatus status) {
            this.status = status;
        }

        public HandleObserver getHandleObserver() {
            return ho;
        }
    }

    /**
     * Drives one handle through the full cycle: the observer prints the status four times,
     * running, paused, running and stopped. The final start then throws because its anonymous
     * handle was never created by this search, and the stack trace is printed.
     */
    public static void main(String[] args) {
        Search search = new FakeSearch();
        try {

            Handle handle =
                search.createHandle(null,
                                    null,
                                    new HandleObserver() {
                                        public void update(Handle handle) {
                                            System.out.println
                                                ("Search state now " +
                                                 ((SearchHandle)handle)
                                                 .getSearchStatus());
                                        }
                                    });
            search.start(handle);
            search.pause(handle);
            search.resume(handle);
            search.stop(handle);
            // should throw
            search.start(new Handle() {
                public HandleObserver getHandleObserver() {
                    return null;
                }
            });
        } catch(InvalidHandleException e) {
            e.printStackTrace();
        }
    }

}
