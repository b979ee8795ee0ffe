/*
 * Runs a send loop on its own thread: while run_ holds, a zero from delay() leads to send(), and
 * any other value leads to sendKA().
 */
package gov.rallaren.dsd.rsgc.ig.util;

public abstract class BaseSendModule extends Thread {
  protected volatile boolean run_;
  protected ExceptionHandler eh_ = new ExitOnAllExceptionHandler();

  public BaseSendModule() {
    run_ = true;
  }

  public BaseSendModule(ExceptionHandler eh) {
    this();
    eh_ = eh;
  }

  public void run() {
    while (run_) {
      if (delay() == 0){
        if(run_)
          send();
      }else{
        if(run_)
          sendKA();
      }
    }//while
  }
  
  public void stopThread() {
    run_ = false;
    // Wakes the thread if it is blocked in an interruptible call, so the cleared run_ can end the
    // loop.
    interrupt();
    eh_ = null;
  }

  protected abstract int delay();

  protected abstract void send();
  
  protected abstract void sendKA();
}//BaseSendModule
