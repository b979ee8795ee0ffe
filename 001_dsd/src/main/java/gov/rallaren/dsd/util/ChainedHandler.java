package gov.rallaren.dsd.util;

/**
 * Provides basic support for chaining
 * and handling a request.
 */
public abstract class ChainedHandler implements Handler 
{
    private Handler handler = null;

   /**
    * Set the next handler in the chain.
    */
   public void setNext(Handler handler) 
   {
     this.handler = handler;
   }
    
   /**
    * Must leave a non-null ErrorResult under "ErrorResult" in the response, or handleRequest
    * throws.
    */
   protected abstract void doHandleRequest(Request request, 
         Response currentResponse);
    
   /**
    * Handle a request, passing it to the next handler if applicable.
    */
   public final void handleRequest(Request request, Response currentResponse) 
   {
      doHandleRequest(request, currentResponse);
      ErrorResult error = (ErrorResult)currentResponse.
         getResponse("ErrorResult");
      // Any result other than NO_ERROR stops the chain, and later handlers are not called.
      if (!error.equals(ErrorResult.NO_ERROR))
      {
        return;
      }
      
      if (handler != null) 
      {
         handler.handleRequest(request, currentResponse);
      }
   }
}
