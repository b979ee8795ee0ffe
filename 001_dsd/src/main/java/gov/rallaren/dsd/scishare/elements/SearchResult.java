package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.rdmf.elements.xml.ItemDescriptionTypeGenerated;
import gov.rallaren.dsd.scishare.elements.xml.SearchResultGenerated;

import javax.xml.bind.JAXBException;

/**
 * This class contains a result from a subexpression for a overall query
 * result (see the QueryResult class).
 */
public class SearchResult {

	/**
	 * Binding object for one sub-result; the status and item description are stored in it.
	 */
	private SearchResultGenerated impl = null;

	/**
	 * Default constructor
	 */
	public SearchResult() {
		super();
		try {
			impl = Util.getObjectFactory().createSearchResultGenerated();
		} catch (JAXBException je) {
			// A missing factory is treated as unrecoverable.
			throw new Error(je);
		}
	}
	
	public SearchResult(SearchResultGenerated impl) {
		this.impl = impl;
	}
	
	public SearchResultGenerated getImpl() { return impl; }

	/**
	 * Compare this object for equality.
	 *
	 * @param ob the reference object with which to compare
	 */
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof SearchResult))
			return false;
		SearchResult sr = (SearchResult) ob;
		// Equality is based only on the impl objects, and two null impls count as equal.
		if (impl != null) {
			if (sr.impl == null)
				return false;
			else if (!(impl.equals(sr.impl)))
				return false;
		} else if (sr.impl != null)
			return false;
		return true;
	}
	
	/**
	 * Return a hash code for this object.
	 */
	public int hashCode() {
		int h = 0;
		// With h starting at 0 this equals the impl hash, or 0 for a null impl.
		h = 0x007F * h + (impl != null ? impl.hashCode() : 0);
		return h;
	}

	public String getStatus() { return impl.getStatus(); }
	
	public void setStatus(String status) { impl.setStatus(status); }
	
	public ItemDescription getItemDescription() {
		ItemDescriptionTypeGenerated idtg = impl.getItemDescription();
		// Builds a new ItemDescription wrapper on every call.
		ItemDescription itemDesc = new ItemDescription(idtg);
		return itemDesc;
	}

	public void setItemDescription(ItemDescription itemDesc) {
		// Throws NullPointerException if itemDesc is null; its binding object is shared.
		ItemDescriptionTypeGenerated idtg = itemDesc.getImpl();
		impl.setItemDescription(idtg);
	}
}
