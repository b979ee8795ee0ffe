/*
 * Wraps the JAXB binding object for one transfer's state: status, file name, destination and a
 * list of item descriptions. Scalar accessors forward to the binding object, while item
 * descriptions are converted between wrapper objects and their binding objects on the way in and
 * out.
 */
package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;
import gov.rallaren.dsd.scishare.elements.xml.TransferResultGenerated;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

/**
 * After a query, this class contains information about the current status
 * of a specific transfer result.
 */
public class TransferResult {

	private TransferResultGenerated impl = null;

	/**
	 * Default constructor
	 */
	public TransferResult() {
		super();
		try {
			impl = Util.getObjectFactory().createTransferResultGenerated();
		} catch (JAXBException je) {
			throw new Error(je);
		}
	}
	
	public TransferResult(TransferResultGenerated impl) {
		this.impl = impl;
	}
	
	public TransferResultGenerated getImpl() { return impl; }

	/**
	 * Compare this object for equality.
	 *
	 * @param ob the reference object with which to compare
	 */
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof TransferResult))
			return false;
		TransferResult tr = (TransferResult) ob;
		if (impl != null) {
			if (tr.impl == null)
				return false;
			else if (!(impl.equals(tr.impl)))
				return false;
		} else if (tr.impl != null)
			return false;
		return true;
	}
	
	/**
	 * Return a hash code for this object.
	 */
	public int hashCode() {
		int h = 0;
		// With h at 0 the hash is just the binding object's hash, or 0 when it is null.
		h = 0x007F * h + (impl != null ? impl.hashCode() : 0);
		return h;
	}

	public String getStatus() { return impl.getStatus(); }
	public void setStatus(String status) { impl.setStatus(status); }
	
	public String getFileName() { return impl.getFileName(); }
	public void setFileName(String fName) { impl.setFileName(fName); }
	
	public void setDestination(String dest) { impl.setDestination(dest); }
	public String getDestination() { return impl.getDestination(); }
	
	/**
	 * Appends to the stored list without clearing it, so repeated calls accumulate entries,
	 * duplicates included; every element must be an ItemDescription or the cast throws
	 * ClassCastException, and an empty list adds nothing.
	 */
	public void addItemDescriptions(ArrayList list) {
		for (int i = 0; i < list.size(); i++) {
			ItemDescription itemDesc = (ItemDescription)(list.get(i));
			ItemDescriptionTypeGenerated idtg = itemDesc.getImpl();
			impl.getItemDescription().add(idtg);
		}
	}
	
	public ArrayList getItemDescriptions() {
		// A new list and new wrappers are built on every call, in the stored order; adding to or
		// removing from the returned list does not change the stored descriptions.
		ArrayList list = new ArrayList();
		for (Iterator it = impl.getItemDescription().iterator(); it.hasNext();) {
			ItemDescriptionTypeGenerated idtg = (ItemDescriptionTypeGenerated) it.next();
			ItemDescription itemDesc = new ItemDescription(idtg);
			list.add(itemDesc);
		}
		return list;
	}
	
}
