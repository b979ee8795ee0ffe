package gov.rallaren.dsd.util;

/**
 * InvalidHandleException is thrown every time that an Handle object
 * doesn't have a valid status.
 *
 */

public class InvalidHandleException extends Exception {
    /**
     * Default constructor.
     *
     */
    public InvalidHandleException(){
        // Builds an exception with no message and no cause.
        super();
    }

    /**
     * It takes a reason as a parameter.
     *
     * @param reason the reason of exception
     */
    public InvalidHandleException(String reason){
        // The reason becomes the exception message.
        super(reason);
    }

    /**
     * It takes a reason and a Throwable as parameters.
     *
     * @param reason the reason of exception
     * @param t a Throwable object
     */
    public InvalidHandleException(String reason, Throwable t){
        // Keeps both the reason and the cause in the chain.
        super(reason,t);
    }

    /**
     * It takes a Throwable as a parameter.
     *
     * @param t a Throwable object
     *
     */
    public InvalidHandleException(Throwable t){
        // The message is taken from the cause, as Exception(Throwable) does.
        super(t);
    }
}
