/*
 * Holds a search expression as a JAXB binding object, with accessors that forward to it. It
 * converts to and from a separate expression type binding used inside query results, reads and
 * writes itself as XML through the shared marshaller under a common lock, and renders itself as
 * that XML in toString. The name is stored as a nested object carrying a value and an optional
 * exact constraint.
 */
package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.Element;
import gov.rallaren.dsd.rdmf.elements.Lock;
import gov.rallaren.dsd.scishare.elements.xml.NameConstraintType;
import gov.rallaren.dsd.scishare.elements.xml.NameTypeGenerated;
import gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionGenerated;
import gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Calendar;

import javax.xml.bind.JAXBException;

/**
 * This class is used to define a search parameter for the scishare system.
 */
public class ScishareExpression implements Element {
	
	protected ScishareExpressionGenerated impl;

	/**
	 * Creates a new, empty instance of this class.
	 */
	public ScishareExpression() {
		super();
		try {
			// A factory failure becomes an Error rather than a checked exception.
			impl = Util.getObjectFactory().createScishareExpressionGenerated();
		} catch (JAXBException jaxbex) {
			throw new Error(jaxbex);
		}
		
	}

	public ScishareExpression(ScishareExpressionGenerated impl) {
		this.impl = impl;
	}
	
	/**
	 * Sets the contents of this instance from the contents of 
	 * the provided instance.
	 */
	public void setFromTypeGenerated(ScishareExpressionTypeGenerated implType)
	{
		// Description, dates and name are copied even when null, overwriting current values, while
		// the hash and both length bounds are copied only when set; a length of 0 counts as unset,
		// so a source with lengthGreaterThan 0 leaves this object's existing bound unchanged.
		impl.setDescription(implType.getDescription());
		if (implType.getHash() != null)
			impl.setHash(implType.getHash());
		if (implType.getLengthGreaterThan() != 0)
			impl.setLengthGreaterThan(implType.getLengthGreaterThan());
		if (implType.getLengthLessThan() != 0)
			impl.setLengthLessThan(implType.getLengthLessThan());
		impl.setModifiedAfter(implType.getModifiedAfter());
		impl.setModifiedBefore(implType.getModifiedBefore());
		impl.setName(implType.getName());
	}

	/**
	 * Returns the XML binding object.
	 */
	public ScishareExpressionGenerated getImpl()
	{
		return impl;
	}
	
	/**
	 * Returns a type generated instance from this class.
	 */
	public ScishareExpressionTypeGenerated getImplType()
	{
		ScishareExpressionTypeGenerated ret;
		try {
			ret = Util.getObjectFactory().createScishareExpressionTypeGenerated();
		} catch (JAXBException e) {
			// Unlike the constructor, a factory failure here yields null, so callers must handle a
			// null result.
			return null;
		}
		ret.setDescription(impl.getDescription());
		// Same skipping rule as setFromTypeGenerated: a null hash or a zero length bound is not
		// copied, so the new object keeps its factory defaults for those fields.
		if (impl.getHash() != null)
			ret.setHash(impl.getHash());
		if (impl.getLengthGreaterThan() != 0)
			ret.setLengthGreaterThan(impl.getLengthGreaterThan());
		if (impl.getLengthLessThan() != 0)
			ret.setLengthLessThan(impl.getLengthLessThan());
		ret.setModifiedAfter(impl.getModifiedAfter());
		ret.setModifiedBefore(impl.getModifiedBefore());
		ret.setName(impl.getName());
		
		return ret;
	}

	/**
	 * Write this object to the stream.
	 *
	 * @param out the target stream
	 */
	public void toStream(OutputStream out) throws IOException {
		// The marshaller comes from shared Util state, so the global lock serialises its use with
		// other elements, such as FileRequest, that lock on the same object.
		synchronized (Lock.getLock()) {
			try {
				Util.getMarshaller().marshal(impl, out);
			} catch (JAXBException jaxbex) {
				throw new ElementException(jaxbex);
			}
		}

	}
		

	/**
	 * Read this object from the stream.
	 *
	 * @param in the source stream
	 */
	public void fromStream(InputStream in) throws IOException {
		synchronized (Lock.getLock()) {
			try {
				// The unmarshalled root replaces impl wholesale; a root of a different type fails
				// the cast with ClassCastException, which is not wrapped.
				impl = (ScishareExpressionGenerated)Util.getUnmarshaller().unmarshal(in);
			} catch (JAXBException jaxbex) {
				throw new ElementException(jaxbex);
			}
		}

	}
	
	/**
	 * Compare this object for equality.
	 *
	 * @param ob the reference object with which to compare
	 */
	public boolean equals(Object ob) {
    	if (this == ob)
    		return true;
        if (!(ob instanceof ScishareExpression))
            return false;
        ScishareExpression tob = (ScishareExpression)ob;
		if (impl != null) {
			if (tob.impl == null)
				return false;
			else if (!(impl.equals(tob.impl)))
				return false;
		} else if (tob.impl != null)
			return false;
		return true;
	}
    
    /**
     * Return a hash code for this object.
     */
    public int hashCode() {
		int h = 0;
		h = 0x007F * h + (impl != null ? impl.hashCode() : 0);
		return h;
	}


	/**
	 * Return a String representation of this object.
	 *
	 * @return the resultant String
	 */
	public String toString() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			// Marshalling into memory reuses the locked toStream path; on IOException the default
			// Object string is returned instead.
			toStream(bout);
		} catch (IOException e) {
			return super.toString();
		}
		// The bytes are decoded with the platform default charset.
		return new String(bout.toByteArray());
	}
	
	public String getName() {
		if (impl.getName() == null)
			return null;
		return impl.getName().getValue();
	}
	public boolean isNameExact() {
		// With no name object there is no constraint, so the name is not exact.
		if (impl.getName() == null)
			return false;
		if (NameConstraintType.EXACT.equals(impl.getName().getConstraint()))
			return true;
		return false;
	}
	public void setName(String name) { setName(name, false); }
	/**
	 * Builds a fresh name object on each call, replacing any previous name; the constraint is set
	 * only for exact names, so a non-exact name has no constraint and isNameExact returns false
	 * for it.
	 */
	public void setName(String name, boolean isExact) {
		NameTypeGenerated nt = null;
		try {
			nt = Util.getObjectFactory().createNameTypeGenerated();
		} catch (JAXBException e) {
			throw new Error(e);
		}
		nt.setValue(name);
		if (isExact == true) {
			nt.setConstraint(NameConstraintType.EXACT);
		}
		impl.setName(nt);
	}
	
	
	public String getDescription() { return impl.getDescription();	}
	public void setDescription(String description) { impl.setDescription(description); }

	public Calendar getModifiedBefore() { return impl.getModifiedBefore(); }
	public void setModifiedBefore(Calendar value) { impl.setModifiedBefore(value); }
	public Calendar getModifiedAfter() { return impl.getModifiedAfter(); }
	public void setModifiedAfter(Calendar value) { impl.setModifiedAfter(value); }
	
	public int getLengthLessThan() { return impl.getLengthLessThan(); }
	public void setLengthLessThan(int value) {impl.setLengthLessThan(value); }
	public int getLengthGreaterThan() { return impl.getLengthGreaterThan(); }
	public void setLengthGreaterThan(int value) { impl.setLengthGreaterThan(value); }
	
	public BigInteger getHash() { return impl.getHash(); }
	public void setHash(BigInteger value) { impl.setHash(value); }
}
