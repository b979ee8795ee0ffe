/*
 * Raised by the create methods for protocols other than http, https or igv2; the message form
 * carries code -1.
 */
package gov.rallaren.dsd.discofish;

public class UnsupportedServiceException extends ServiceException
{
    public UnsupportedServiceException()
    {
    }

    public UnsupportedServiceException(String message)
    {
        super(message);
    }
}
