package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.Element;
import gov.rallaren.dsd.rdmf.elements.Lock;
import gov.rallaren.dsd.rdmf.elements.UserIdentity;
import gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated;
import gov.rallaren.dsd.scishare.elements.xml.FileRequestGenerated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import javax.xml.bind.JAXBException;

/**
 * Wraps a FileRequestGenerated binding object; every accessor reads or writes that object, so a
 * null impl makes them throw NullPointerException.
 */
public class FileRequest implements Element
{
	protected FileRequestGenerated impl;

	/**
	 * Creates a new FileRequest object.
	 */
	public FileRequest()
	{
		try
		{
  		impl = Util.getObjectFactory().
  					createFileRequestGenerated();
		} catch (JAXBException jaxbex)
		{
			// A missing factory is treated as unrecoverable, so callers never see a checked
			// exception from construction.
			throw new Error(jaxbex);
		}
	}
	
	/**
	 * Creates a new FileRequest object.
	 */
	public FileRequest(FileRequestGenerated impl)
	{
		// The given object is kept as is, not copied; later changes through either reference are
		// seen by both.
		this.impl = impl;
	}

	/**
	 * Returns the underlying XML binding object.
	 *
	 * @return the XML binding object for this class
	 */
	public FileRequestGenerated getImpl()
	{
		return impl;
	}
	
	/**
	 * Write this object to the stream.
	 *
	 * @param out the target stream
	 */
	public void toStream(OutputStream out) throws IOException
	{
		// Marshalling runs under the shared Lock so no other element uses the marshaller at the
		// same time.
		synchronized (Lock.getLock())
		{
			try
			{
				Util.getMarshaller().
						marshal(impl, out);
			} catch (JAXBException jaxbex)
			{
				throw new ElementException(jaxbex);
			}
		}
	}
		

	/**
	 * Read this object from the stream.
	 *
	 * @param in the source stream
	 */
	public void fromStream(InputStream in) throws IOException
	{
		synchronized (Lock.getLock())
		{
			try
			{
				// The unmarshalled object replaces impl; if the stream holds a different root
				// type, the cast throws ClassCastException.
				impl = (FileRequestGenerated)Util.getUnmarshaller().
										unmarshal(in);
			} catch (JAXBException jaxbex)
			{
				throw new ElementException(jaxbex);
			}
		}
	}
	
	/**
	 * Compare this object for equality.
	 *
	 * @param ob the reference object with which to compare
	 */
	public boolean equals(Object ob)
    {
    	if( this == ob )
    		return true;

        if( !(ob instanceof FileRequest) )
            return false;

        FileRequest tob = (FileRequest)ob;

		// Two requests are equal when both impls are null or the impls are equal; this must stay
		// consistent with hashCode.
		if( impl != null )
		{
			if( tob.impl == null )
				return false;
			else if( !(impl.equals(tob.impl)) )
				return false;
		}
		else if( tob.impl != null )
			return false;

		return true;
    }
    
    /**
     * Return a hash code for this object.
     */
    public int hashCode()
    {
		int h = 0;

		// With h starting at 0, the result is just the impl hash, or 0 when impl is null.
		h = 0x007F * h + (impl != null ? impl.hashCode() : 0);

		return h;
    }


	/**
	 * Return a String representation of this object.
	 *
	 * @return the resultant String
	 */
    public String toString()
    {
    	// Throws NullPointerException when impl is null.
    	return impl.toString();
    }
	
	public BigInteger getFileHash()
	{
		return impl.getFileHash();
	}
	
	public void setFileHash(BigInteger hashValue)
	{
		impl.setFileHash(hashValue);
	}
	
	public int getOffset()
	{
		return impl.getOffset();
	}
	
	public void setOffset(int offset)
	{
		impl.setOffset(offset);
	}
	
	public int getLength()
	{
		return impl.getLength();
	}
	
	public void setLength(int length)
	{
		impl.setLength(length);
	}	

	

	/**
	 * Returns the user identity of the requestor.
	 */
	public UserIdentity getUserIdentity()
	{
		UserIdentityTypeGenerated uitg = impl.getUserIdentity();
		// Wraps the binding object in a new UserIdentity on every call, so each call returns a
		// distinct wrapper.
		UserIdentity userIdentity = new UserIdentity(uitg);
		return userIdentity;
	}
	
	/**
	 * Sets the user identity of the requestor.
	 */	
	public void setUserIdentity(UserIdentity userIdentity)
	{
		// Stores the identity's own binding object, so later changes to that identity show up in
		// this request.
		UserIdentityTypeGenerated uitg = userIdentity.getImpl();
		impl.setUserIdentity(uitg);
	}
}
