package gov.rallaren.dsd.auth;

import java.security.GeneralSecurityException;

/**
 * Thrown when there is an error in the authorization package.
 */
public class AuthorizationException extends GeneralSecurityException {

  /**
   * Nested cause kept so printStackTrace can show where the wrapped failure began; null when built
   * from a message only.
   */
  private Exception exception;

  /**
   * Constructs a AuthorizationException with the namespecified detail message. 
   * @param msg the detail message
   */
  public AuthorizationException(String msg) {
    super(msg);
  }

  /**
   * Constructs a AuthorizationException wrapping a nested exception.
   * @param exception nested exception
   */
  public AuthorizationException(Exception exception) {
    // The message is copied from the wrapped exception, so getMessage matches the cause.
    super(exception.getMessage());
    this.exception = exception;
  }

  /**
   * Prints only the nested trace when one is wrapped, not this exception's own trace.
   */
  public void printStackTrace() {
    if(exception == null) {
      super.printStackTrace();
    } else {
      exception.printStackTrace();
    }
  }

}
