/*
 * IOException carrying an integer error code that defaults to -1, with cause-only constructors
 * using cause.toString() as the message.
 */
package gov.rallaren.dsd.discofish;

import java.io.IOException;

public class ServiceException extends IOException
{
    int code;

    /**
     * This form leaves code at 0, not -1.
     */
    public ServiceException()
    {
    }

    public ServiceException(String mesg)
    {
        this(-1, mesg);
    }

    public ServiceException(int code, String mesg)
    {
        super(mesg);

        this.code = code;
    }


    public ServiceException(Throwable cause)
    {
        this(-1, (cause == null ? null : cause.toString()), cause);
    }

    public ServiceException(int code, Throwable cause)
    {
        this(code, (cause == null ? null : cause.toString()), cause);
    }

    public ServiceException(String mesg, Throwable cause)
    {
        this(-1, mesg, cause);
    }

    public ServiceException(int code, String mesg, Throwable cause)
    {
        super(mesg);

        // Because initCause runs even for a null cause, any later initCause on this exception
        // throws IllegalStateException.
        initCause(cause);

        this.code = code;
    }

    public int getErrorCode()
    {
        return code;
    }
}
