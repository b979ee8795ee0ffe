/*
 * Runs a sending loop on its own thread. Each pass asks the subclass for delay(): a result of 0
 * calls send(), and any other result calls sendKA(). The loop ends once stopThread() clears the
 * volatile run_ flag and interrupts the thread.
 */
package gov.rallaren.dsd.rsgc.ig.old.util;

public abstract class BaseSendModule extends Thread
{
    protected volatile boolean run_;
    protected ExceptionHandler eh_ = new ExitOnAllExceptionHandler();


    public BaseSendModule()
    {
        run_ = true;
    }

    public BaseSendModule(ExceptionHandler eh)
    {
        this();
        eh_ = eh;
    }

    public void run()
    {
        while (run_) {
            if (delay() == 0) {
                if (run_) send();
            }
            else {
                if (run_) sendKA();
            }
        }
    }

    public void stopThread()
    {
        run_ = false;
        interrupt();
        eh_ = null;
    }

    protected abstract int delay();
    protected abstract void send();
    protected abstract void sendKA();

}
