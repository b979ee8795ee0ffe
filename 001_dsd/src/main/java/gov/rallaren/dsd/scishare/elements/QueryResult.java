package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.elements.ItemDescription;
import gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated;
import gov.rallaren.dsd.scishare.elements.xml.ScishareExpressionTypeGenerated;
import gov.rallaren.dsd.scishare.elements.xml.SearchResultGenerated;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * This class contains the result of a query.
 */
public class QueryResult {

	/**
	 * Binding object for one outbound query; the search results are stored inside it.
	 */
	private QueryResultGenerated impl = null;

	/**
	 * Default constructor
	 */
	public QueryResult() {
		super();
		try {
			impl = Util.getObjectFactory().createQueryResultGenerated();
		} catch (JAXBException je) {
			throw new Error(je);
		}
	}
	
	public QueryResult(QueryResultGenerated impl) {
		this.impl = impl;
	}
	
	public QueryResultGenerated getImpl() { return impl; }

	/**
	 * Compare this object for equality.
	 *
	 * @param ob the reference object with which to compare
	 */
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		if (!(ob instanceof QueryResult))
			return false;
		QueryResult qr = (QueryResult) ob;
		if (impl != null) {
			if (qr.impl == null)
				return false;
			else if (!(impl.equals(qr.impl)))
				return false;
		} else if (qr.impl != null)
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
	 * Sets the expression associated with this search result.
	 * 
	 * @param exp the expression for this result
	 */
	public void setExpression(ScishareExpression exp) {
		// Stores a fresh type copy of the expression; if getImplType returns null, the query is
		// set to null.
		ScishareExpressionTypeGenerated seg = exp.getImplType();
		impl.setQuery(seg);
	}
	public ScishareExpression getExpression() {
		ScishareExpressionTypeGenerated setg = impl.getQuery();
		// Builds a new expression from the stored query on every call; a null stored query makes
		// setFromTypeGenerated throw NullPointerException.
		ScishareExpression expr = new ScishareExpression();
		expr.setFromTypeGenerated(setg);
		return expr;
	}
	
	/**
	 * Retrieves the list of SearchResult object associated with this expression
	 * result.
	 * 
	 * @return the list of SearchResult objects
	 */
	public java.util.Iterator searchResult() {
		// Results go into a HashSet, so the order is not kept and equal results appear only once.
		Set s = new HashSet(impl.getSearchResult().size());
		for (Iterator it = impl.getSearchResult().iterator(); it.hasNext(); ) {
			SearchResultGenerated srg = (SearchResultGenerated) it.next();
			SearchResult sr = new SearchResult(srg);
			s.add(sr);
		}
		return s.iterator();
	}
	/**
	 * Adds a search result to the list of sub-results for this
	 * expression.
	 * 
	 * @param status the status for this result.
	 * @param itemDesc the item description.
	 */
	public void addSearchResult(String status, ItemDescription itemDesc) {
		SearchResultGenerated srg = null;
		try {
			// A factory failure is reported as an Error, like in the constructors.
			srg = Util.getObjectFactory().createSearchResultGenerated();
		} catch (JAXBException je) {
			throw new Error(je);
		}
		srg.setStatus(status);
		// Throws NullPointerException if itemDesc is null; its binding object is shared, not
		// copied.
		srg.setItemDescription(itemDesc.getImpl());
		// Appends to the live list held by impl, so the new result is marshalled along with the
		// query.
		impl.getSearchResult().add(srg);
	}
	
	public int getQueryID() { return impl.getQueryID(); }
	public void setQueryID(int id) { impl.setQueryID(id); }

}
