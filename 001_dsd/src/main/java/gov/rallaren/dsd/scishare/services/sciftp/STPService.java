/*
 * Builds a file request from an "stp" service description, then copies one byte range of a remote
 * file into a local file. doConnect starts a background thread that opens the inner connection the
 * description names, reads the peer's certificate chain and sends the request. The thread then
 * writes the reply at the requested offset and sets a final status. Progress lives in fields of
 * this object, and the inner STPStatus reads them live. reportChange hands that status to
 * observers once the transfer ends. Streams cannot be taken from this service; data goes only to
 * the local file.
 */
package gov.rallaren.dsd.scishare.services.sciftp;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.discofish.services.http.HttpService;
import gov.rallaren.dsd.netlogger.LogMessage;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;
import gov.rallaren.dsd.scishare.api.TransferStatus;
import gov.rallaren.dsd.scishare.elements.FileRequest;
import gov.rallaren.dsd.scishare.util.LocalhostIdentity;
import gov.rallaren.dsd.scishare.util.ScishareConstants;
import gov.rallaren.dsd.scishare.util.ScishareLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

public class STPService extends Service implements ScishareConstants
{
	/**
	 * Keys looked up in the incoming description: COMM gives the protocol of the inner connection,
	 * and COMM_RESOURCE gives its optional resource.
	 */
	static String COMM = "COMM";
	static String COMM_RESOURCE = "COMM_RESOURCE";
	
	/**
	 * Keys the constructor parses into the request's byte range and the path of the target file.
	 */
	static String OFFSET = "OFFSET";
	static String LENGTH = "LENGTH";
	static String LOCAL_FILE = "LOCAL_FILE";

	/**
	 * Number of bytes asked for on each read in the copy loop.
	 */
	private static final int BLOCK_SIZE = 1000;


	ServiceDescription sd;
	FileRequest req;
	String localFileName;
	/**
	 * Bytes written to the local file so far; the copy loop never lets it exceed the requested
	 * length.
	 */
	int numBytesRead;
	STPStatus status;
	String userIdentity;
	boolean isTrusted;
	/**
	 * Stays null unless one of the catch blocks in doConnect records an exception message.
	 */
	String failMessage;

	public STPService(ServiceDescription sd)
	{

		
		// Rejects any protocol other than "stp", ignoring case, before anything else is built.
		if (!sd.getProtocol().equalsIgnoreCase("stp"))
		{
			ScishareLog.info(this, "illegal protocol - expected stp - got ", sd.getProtocol());
			throw new IllegalArgumentException("illegal protocol - expected stp - got " + sd.getProtocol());
		}
		
		// A separate description is built for the inner connection, with its protocol taken from
		// COMM, so doConnect creates that transport rather than another STP service.
		this.sd = new ServiceDescription();
		this.sd.setAddress(sd.getAddress());
		this.sd.setPort(sd.getPort());
		this.sd.setProtocol(sd.getValue(COMM));
		if (sd.getAttribute(COMM_RESOURCE) != null) {
		    this.sd.setResource(sd.getValue(COMM_RESOURCE));
		}
		ScishareLog.debug(this, "created service description:\n", sd);

		req = new FileRequest();
		// The stp description's resource holds the file hash as decimal digits; anything else
		// throws NumberFormatException, as do OFFSET and LENGTH values that are not integers.
		req.setFileHash(new BigInteger(sd.getResource()));
		req.setOffset(Integer.parseInt(sd.getValue(OFFSET)));
		req.setLength(Integer.parseInt(sd.getValue(LENGTH)));
		req.setUserIdentity(LocalhostIdentity.getInstance());
		ScishareLog.debug(this, "created file request:\n", req);
		
		localFileName = sd.getValue(LOCAL_FILE);
		ScishareLog.debug(this, "local file that i'm saving to: ", localFileName);

		status = new STPStatus();
		// The status keeps the original stp description, not the inner one.
		status.statSD = sd;
	}

	/**
	 * Returns as soon as the thread starts; results appear only through status and observers.
	 */
	protected void doConnect() throws IOException 
	{
		new Thread() 
		{
			public void run() 
			{
				try
				{
					status.startTime = System.currentTimeMillis();
					// get connection to remote host
					Service comm = Service.createService(sd);
					comm.connect();
					// The COMM protocol must yield an HttpService, since this cast is not guarded
					// and a ClassCastException is not caught below.
					HttpService httpService = (HttpService)comm;
					X509Certificate[] certs = null;
					try {
					    certs = (X509Certificate[])httpService.getPeerCertificateChain();
				    } catch (SSLPeerUnverifiedException sslpue) {
				        ScishareLog.warn(this, "Authentication failed: ", sslpue);
				        throw new ServiceException(sslpue);
					}
				    // The identity is the subject of the first certificate in the peer's chain;
				    // trust is judged on the whole chain.
				    userIdentity = certs[0].getSubjectDN().getName();
				    isTrusted = Enforcer.getInstance().checkUserTrusted(certs);

					// send the file request down the line
					req.toStream(comm.getOutputStream());
					comm.flush();
					// RUNNING is set only after the request has been flushed to the peer.
					status.status = TransferStatus.RUNNING;

					// get set up for file IO
					InputStream in = comm.getInputStream();
					// Mode "rw" creates the file if it does not exist; the seek places this range
					// at its offset and leaves bytes outside it as they were.
					RandomAccessFile out = new RandomAccessFile(localFileName, "rw");
					out.seek(req.getOffset());

					// do file IO
					byte[] buf = new byte[BLOCK_SIZE];
					int numRead;
					// The length is checked before each read, so no further read happens once the
					// range is full; the loop also ends at end of stream or when no longer
					// connected.
					while (isConnected() && (numBytesRead < req.getLength()) && 
									(numRead = in.read(buf)) != -1)
					{
						// Trims the last block: with length 2500 and 2000 bytes already written, a
						// 1000-byte read writes only 500, and the count becomes 2500.
						if (numBytesRead + numRead > req.getLength())
						{
							out.write(buf, 0, req.getLength() - numBytesRead);
							numBytesRead = req.getLength();
						}
						else
						{
							out.write(buf, 0, numRead);
							numBytesRead += numRead;
						}
					}

					status.finishTime = System.currentTimeMillis();
					// The full length means COMPLETE; a short count while still connected means
					// the stream ended early (FAILED); otherwise the connection went away first
					// (CANCELLED).
					if (numBytesRead == req.getLength())
					{
						status.status = TransferStatus.COMPLETE;
						ScishareLog.debug(this, "finished transfer");
					}
					else if (isConnected())
					{
						status.status = TransferStatus.FAILED;
						ScishareLog.debug(this, "got EOF early");
					}
					else
					{
						status.status = TransferStatus.CANCELLED;
						ScishareLog.debug(this, "got disconnected before completion");
					}
					// Observers are notified before the inner connection and the file are closed.
					reportChange();
					comm.disconnect();
					out.close();
				}
				catch (IOException ioe)
				{
					// Both catch blocks record the same outcome: FAILED, a finish time, the
					// exception's message, and a notification.
					status.status = TransferStatus.FAILED;
					status.finishTime = System.currentTimeMillis();
					failMessage = ioe.getMessage();
					reportChange();
					ScishareLog.warn(this, "transfer failed", ioe);
				}
				catch (AuthorizationException ae)
				{
					status.status = TransferStatus.FAILED;
					status.finishTime = System.currentTimeMillis();
					failMessage = ae.getMessage();
					reportChange();
					ScishareLog.warn(this, "transfer failed", ae);
				}
				finally
				{
					ScishareLog.info(this, "exiting thread");
				}
			}
		}.start();
	}

	protected void doDisconnect() throws IOException
	{
		// TODO implement this
	}

	protected OutputStream doGetOutputStream() throws IOException 
	{
		throw new UnsupportedOperationException("cannot get output stream for this service");
	}

	protected InputStream doGetInputStream() throws IOException 
	{
		throw new UnsupportedOperationException("cannot get input stream for this service");
	}

	protected void doFlush() throws IOException 
	{ }

	/**
	 * Passes the shared status object to observers; setChanged is called first so that
	 * notifyObservers does not skip them.
	 */
	final void reportChange()
	{
		setChanged();
		notifyObservers(status);
	}

	/**
	 * Reads the outer object's fields directly, so each getter shows the current value while the
	 * thread runs.
	 */
	public class STPStatus implements TransferInfo
	{

		/**
		 * A time of zero means "not yet", and getTransferTime depends on that.
		 */
		long startTime = 0L;
		long finishTime = 0L;
		TransferStatus status = TransferStatus.READY;
		private ServiceDescription statSD;

		public String getFileName()
		{
			return localFileName;
		}

		public int getOffset()
		{
			return req.getOffset();
		}

		public int getLength()
		{
			return req.getLength();
		}

		public int getBytesRead()
		{
			return numBytesRead;
		}

		public long getTransferTime()
		{
			// After finishing, it gives finish minus start; while running, now minus start; before
			// starting, 0.
			return (finishTime != 0L) ? (finishTime - startTime) :
							((startTime != 0L) ? (System.currentTimeMillis() - startTime) : 0L);
		}

		public long getTimeRemaining()
		{
			// Linear estimate: 1000 of 5000 bytes in 4000 ms gives 4000 * 4000 / 1000 = 16000 ms
			// left; it is -1 until a byte has arrived.
			return (getBytesRead() == 0) ? -1L : 
								getTransferTime() * (getLength() - getBytesRead()) / getBytesRead();
		}

		public TransferStatus getTransferStatus()
		{
			// This transfer's failure message, or none, is attached to the status on each read.
			status.modifyFailedStatus(failMessage);
			return status;
		}

		public ServiceDescription getServiceDescription()
		{
			return statSD;
		}

        public String getUserIdentity()
        {
            return userIdentity;
        }
        
        public boolean isTrusted()
        {
            return isTrusted;
        }
        
		public LogMessage getNetloggerMessage()
		{
			// COMM, REMOTE_HOST and REMOTE_PORT come from the inner description, so COMM shows the
			// transport protocol rather than "stp".
			LogMessage msg = new LogMessage("STPStatus");
			msg.add("FILE_NAME", getFileName());
			msg.add("COMM", sd.getProtocol());
			msg.add("REMOTE_HOST", sd.getAddress());
			msg.add("REMOTE_PORT", sd.getPort());
			msg.add("OFFSET", getOffset());
			msg.add("LENGTH", getLength());
			msg.add("READ", getBytesRead());
			// This is a fraction from 0 to 1, not a percentage; float division gives NaN or
			// Infinity rather than an exception when the length is zero.
			msg.add("PERCENT_COMPLETE", (float)getBytesRead()/getLength());
			msg.add("RUNNING_TIME", getTransferTime());
			msg.add("TIME_REMAINING", getTimeRemaining());
			// Bytes per millisecond times 8000 gives bits per second: 1000 bytes in 500 ms gives 2
			// * 8000 = 16000.
			msg.add("TRANSFER_RATE", (float)getBytesRead()/getTransferTime() * (8*1000));
			msg.add("STATUS", getTransferStatus().toString());
			return msg;
		}
	}
}
