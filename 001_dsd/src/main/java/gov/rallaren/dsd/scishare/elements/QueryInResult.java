/*
 * Wraps a JAXB binding object for one inbound query result and exposes its fields through plain
 * getters and setters, each forwarding straight to that object. Equality and hashing are delegated
 * to the binding object, so two wrappers compare equal exactly when their bound data does.
 */
package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.scishare.elements.xml.QueryInResultGenerated;

import java.util.Calendar;

import javax.xml.bind.JAXBException;

/**
 * This class contains the result of a remote query operation.
 */
public class QueryInResult {

	private QueryInResultGenerated impl = null;

	/**
	 * Default constructor
	 */
	public QueryInResult() {
		super();
		// A JAXB failure here is rethrown as an Error, so construction never returns a wrapper
		// without a binding object.
		try {
			impl = Util.getObjectFactory().createQueryInResultGenerated();
		} catch (JAXBException je) {
			throw new Error(je);
		}
	}
	
	/**
	 * The given object is stored as is; passing null leaves every accessor below without a target.
	 */
	public QueryInResult(QueryInResultGenerated impl) {
		this.impl = impl;
	}
	
	public QueryInResultGenerated getImpl() { return impl; }

	/**
	 * Compare this object for equality.
	 *
	 * @param ob the reference object with which to compare
	 */
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof QueryInResult))
			return false;
		QueryInResult qir = (QueryInResult) ob;
		if (impl != null) {
			if (qir.impl == null)
				return false;
			else if (!(impl.equals(qir.impl)))
				return false;
		} else if (qir.impl != null)
			return false;
		return true;
	}
	
	/**
	 * Return a hash code for this object.
	 */
	public int hashCode() {
		int h = 0;
		// Because h starts at 0 the multiplier contributes nothing: the result is the binding
		// object's hash, or 0 when it is null.
		h = 0x007F * h + (impl != null ? impl.hashCode() : 0);
		return h;
	}

	//////////// Accessors
	
	public String getName() { return impl.getName(); }
	public void setName(String name) { impl.setName(name); }
	
	public boolean isExact() { return impl.isExact(); }
	public void setExact(boolean exact) { impl.setExact(exact); }
	
	public String getDescription() { return impl.getDescription(); }
	public void setDescription(String description) { impl.setDescription(description); }
	
	public void setIPAddress(String address) { impl.setIpAddress(address); }
	public String getIPAddress() { return impl.getIpAddress(); }
	
	/**
	 * Sizes are kept as strings and passed through unparsed.
	 */
	public void setMaxSize(String size) { impl.setMaxSize(size); }
	public String getMaxSize() { return impl.getMaxSize(); }
	
	public void setMinSize(String size) { impl.setMinSize(size); }
	public String getMinSize() { return impl.getMinSize(); }	
	
	public Calendar getTimeStamp() { return impl.getTimeStamp(); }
	public void setTimeStamp(Calendar calendar) { impl.setTimeStamp(calendar); }	
}
