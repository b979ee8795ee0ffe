package gov.rallaren.dsd.util;

/**
 *
 * A HandleObserver that doesn't do anything.
 *
 */

public class NoopHandleObserver implements HandleObserver {

    /**
     * Created lazily by getInstance, not when the class loads.
     */
    private static NoopHandleObserver nho = null;

    private NoopHandleObserver(){
    }

    /**
     * It returns a preallocated NoopHandleObserver object.
     * NoopHandleObserver uses the Singleton pattern.
     *
     * @return a NoopHandleObserver instance
     */

    public static NoopHandleObserver getInstance(){
        // The check is not synchronized, so two threads can each create an instance. This does no
        // harm only because the object holds no state.
        if (nho==null)
            nho = new NoopHandleObserver();

        return nho;
    }


    /**
     * It doesn't do anything.
     *
     */
    public void update(Handle handle){
        /* do nothing intentionally */
    }
}
