package gov.rallaren.dsd.rdmf.elements;

/**
 * This class wraps an object that locks are taken from
 *
 */
public class Lock {

    /** The singleton lock object */
    private static final Object LOCK = new Object();

    /**
     * Retrieves the singleton lock object
     * @return the singleton lock object
     */
    public static Object getLock () {
        // One process-wide lock shared by every element that marshals or unmarshals.
        return LOCK;
    }
}
