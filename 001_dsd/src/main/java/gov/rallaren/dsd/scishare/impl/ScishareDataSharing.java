package gov.rallaren.dsd.scishare.impl;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.discofish.ServerService;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.services.http.HttpService;
import gov.rallaren.dsd.rdmf.elements.Item;
import gov.rallaren.dsd.scishare.api.AbstractSharingComponent;
import gov.rallaren.dsd.scishare.elements.FileRequest;
import gov.rallaren.dsd.scishare.util.ScishareLog;
import gov.rallaren.dsd.util.ErrorResult;
import gov.rallaren.dsd.util.Request;
import gov.rallaren.dsd.util.Response;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.cert.Certificate;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * ScishareDataSharing is an API called by a remote agent to request
 * a file through HTTP
 */
public class ScishareDataSharing extends AbstractSharingComponent implements AuthConstants
{
  /**
   * Serves a byte range of a local file to a remote agent. The steps run in order: read the
   * request, attach the peer chain, delegate to the handler, map errors, check the range, then
   * stream the bytes.
   */
  public void handleService(ServerService serverService, Service service)
    throws IOException	
  {	
	//NOTE: Commit regions of the file to RAM at a time as requested because the file size might be too large fo the RAM
	if(!serverService.isRunning())
	{
	  throw new ServiceException(500, "Internal Error");
	}
	FileRequest fileRequest = new FileRequest();
	Request request = new Request();
	Response response = new Response();
	try {
		fileRequest.fromStream(service.getInputStream());
		request.putRequest("FileRequest", fileRequest);
		ScishareLog.debug(this,"got a transfer request ",  fileRequest);
	} catch (IOException ioe) {
	  ScishareLog.warn(this,"couldn't read from inputstream: ", fileRequest, ioe);
	  // The observer is notified even when the request could not be read, with whatever the
	  // request holds so far.
	  handleObserver.update(new ScishareRequestHandle(request, response));
	  throw new ServiceException(400,"Bad Request", ioe);
	}
	HttpService httpService = (HttpService)service;
	try{
	  Certificate [] certs = httpService.getPeerCertificateChain();
	  request.putRequest("CertificateDATA", certs);
	}catch (SSLPeerUnverifiedException sslEx) {
	  ScishareLog.debug(this, "Authentication problem: ", "", sslEx);
	  throw new ServiceException(103,"Authentication Failed");
	}
	handler.handleRequest(request, response);
	handleObserver.update(new ScishareRequestHandle(request,response));
	//Check if the request had a problem and map error results to ServiceExceptions
	ErrorResult result=(ErrorResult)response.getResponse("ErrorResult");
	// Code 100 maps to 400, and codes 101, 105, 106, 107 and 109 map to 500. Any other nonzero
	// code is passed through unchanged.
	if((result!=null) && (result.getCodeError()!=0))
	{
	  //an error code of 0 means there is no error
	  switch(result.getCodeError())
	  {
		 case 100: throw new ServiceException(400, "Bad Request");
         
	     case 101:
	     case 105:
	     case 106:
	     case 107:
	     case 109: throw new ServiceException(500, "Internal Error");
	     
	     default: throw new ServiceException(result.getCodeError(), result.toString());
	  }
	}
	Item item = (Item)response.getResponse("Item");
	if(!(new File(item.getResourceName()).exists())) 
	{
        ScishareLog.warn(this, item.getResourceName(), " does not exist");
	    throw new ServiceException(102, "File Not Found");
	}
	int length = fileRequest.getLength();
	long offset = fileRequest.getOffset();
	long fileSize = new File(item.getResourceName()).length();
	// offset + length must not exceed the file size. It is written as fileSize - length so the sum
	// cannot overflow. For a 10-byte file, offset 8 with length 2 passes, but length 3 is
	// rejected.
	if (offset < 0 || length < 0 || offset > fileSize - length)
	{
	  ScishareLog.warn(this, "requested range outside of file: ", item.getResourceName());
	  handleObserver.update(new ScishareRequestHandle(request,response));
	  throw new ServiceException(400, "Bad Request");
	}
	// commit the file to RAM blockSize bytes at a time
	final int blockSize = 2;//NOTE: This parameter needs to be read in from the configuration file
	RandomAccessFile raf = null;
	try 
	{
		raf =new RandomAccessFile(item.getResourceName(),"r");
		raf.seek(fileRequest.getOffset());
		byte [] bytes = new byte [blockSize];//Files are read in blocks of blockSize bytes from the RandomAccessFile
		OutputStream os = service.getOutputStream();
		// With length 7 and blockSize 2, three full blocks are sent, then 1 remaining byte.
		// readFully throws if the file ends early.
		for (int i = 0; i<length/blockSize; i++ ) 
		{
			raf.readFully(bytes);
			os.write(bytes);
		}
		raf.readFully(bytes,0,length%blockSize);//Any remaining bytes are sent after the full blocks
		os.write(bytes,0,length%blockSize);
	}
	catch(IOException ioe)
	{
	  ScishareLog.warn(this, "couldn't upload file: ", item.getResourceName(), ioe);
	  handleObserver.update(new ScishareRequestHandle(request,response));
	  throw new ServiceException(ioe);
    }
	finally
	{
	  if(raf != null)
	  {
	    // A failure while closing is ignored, so it cannot mask an earlier exception.
	    try { raf.close(); } catch(IOException closeEx) { }
	  }
	}
  }
    /**
    * This method is called when an exception occures in the serverService
    */

  public void handleException(ServerService serverService, Exception ex)
  {
    ScishareLog.info(this, "data sharing server encountered exception -- sending error response to observer???", serverService, ex);
    Response response = new Response();
    // The observer receives an empty request, with the failure details placed in the response.
    response.putResponse("SERVER_FAILURE", ex.getMessage());
    response.putResponse("FILE_SERVER", serverService);
    handleObserver.update(new ScishareRequestHandle(new Request(), response));
  }
    
  public void handleMembership(ServerService serverService, Set membershipList) { }
}
