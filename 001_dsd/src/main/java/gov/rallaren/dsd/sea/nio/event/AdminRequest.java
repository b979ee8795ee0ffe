package gov.rallaren.dsd.sea.nio.event;

/**
 * Starts and stops a NetAgent's selector thread; a stopped agent can be started again.
 */
public abstract class AdminRequest {

    /**
     * While a stopped thread is still ending, the new thread starts only after it ends.
     */
    public static class Start extends AdminRequest {
        public String toString() {
            return "AdminRequest.Start";
        }
    }

    /**
     * Closes every channel of the agent, reporting each as closed, and ends its thread.
     */
    public static class Stop extends AdminRequest {
        public String toString() {
            return "AdminRequest.Stop";
        }
    }
}
