package gov.rallaren.dsd.scishare.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.scishare.elements.xml.AppStateGenerated;
import gov.rallaren.dsd.scishare.elements.xml.QueryInResultGenerated;
import gov.rallaren.dsd.scishare.elements.xml.QueryResultGenerated;
import gov.rallaren.dsd.scishare.elements.xml.TransferResultGenerated;
import gov.rallaren.dsd.scishare.elements.xml.UploadResultGenerated;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * This class holds the information which needs to be persisted from app to
 * app run for Scishare.
 */
public class ScishareAppState {
	/**
	 * Root binding object for state saved between runs; the add methods append to its live lists.
	 */
	private AppStateGenerated impl = null;
	
	/**
	 * Creates a new instance of ScishareAppState
	 */
	public ScishareAppState() {
		try {
			impl = Util.getObjectFactory().createAppStateGenerated();
		} catch (JAXBException je) {
			throw new Error(je);
		}
	}
	
	/**
	 * Loads an instance of this class from a stream.
	 * 
	 * @param is the stream to load the object from.
	 * 
	 * @return the object that was loaded.
	 * @throws ElementException for any error that occurs while unmarshalling.
	 */
	public ScishareAppState fromStream(InputStream is) throws ElementException {
		try {
			// Replaces the current state completely; nothing loaded earlier is merged in.
			impl = (AppStateGenerated) Util.getUnmarshaller().unmarshal(is);
			// Returns this so a load can be chained right after construction.
			return this;
		} catch (JAXBException je) {
			throw new ElementException("couldn't load app state: ", je);
		}
	}
	
	/**
	 * Saves this object to a stream.
	 * 
	 * @param os the stream to save this object to
	 * @throws ElementException to wrap marshalling exceptions.
	 */
	public void toStream(OutputStream os) throws ElementException {
		try {
			// Unlike the element classes, no shared Lock is taken here; callers must not marshal
			// from several threads at once.
			Marshaller m = Util.getMarshaller();
			// Turns on formatted output on the marshaller from Util, so the setting may stay on
			// that marshaller for later use.
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.marshal(impl, os);
		} catch (JAXBException je) {
			throw new ElementException("couldn't save app state: ", je);
		}
	}
	
	/**
	 * Adds a query result to this appstate object.
	 * 
	 * @param queryResult the result to add.
	 * 
	 */
	public void addQueryResult(QueryResult queryResult) {
		impl.getSearch().add(queryResult.getImpl());
	}
	
	/**
	 * Retrieves the set of outbound query results contained within this
	 * ScishareAppState object.
	 * 
	 * @return an iterator of QueryResult objects
	 */
	public Iterator getQueryResults() {
		// Gathering the results into a HashSet drops equal entries and loses their stored order.
		Set s = new HashSet(impl.getSearch().size());
		for (Iterator it = impl.getSearch().iterator(); it.hasNext();) {
			QueryResultGenerated qrg = (QueryResultGenerated) it.next();
			s.add(new QueryResult(qrg));
		}
		return s.iterator();
	}
	
	/**
	 * Retrieves the inbound query results contained in this object.
	 * 
	 * @return an iterator of QueryInResult objects
	 */
	public Iterator getQueryInResult() {
		// As above: unordered, with duplicates removed.
		Set s = new HashSet(impl.getQueryIn().size());
		for (Iterator it = impl.getQueryIn().iterator(); it.hasNext();) {
			QueryInResultGenerated qirg = (QueryInResultGenerated) it.next();
			s.add(new QueryInResult(qirg));
		}
		return s.iterator();
	}
	
	/**
	 * Adds an inbound query result to this structure
	 */
	public void addQueryInResult(QueryInResult qir) {
		impl.getQueryIn().add(qir.getImpl());
	}
	
	/**
	 * Retrieves the set of outbound upload results.
	 * 
	 * @return an iterator of UploadResult objets
	 */
	public Iterator getUploadResult() {
		// Each call wraps the stored objects in new UploadResult instances.
		Set s = new HashSet(impl.getUpload().size());
		for (Iterator it = impl.getUpload().iterator(); it.hasNext();) {
			UploadResultGenerated urg = (UploadResultGenerated) it.next();
			s.add(new UploadResult(urg));
		}
		return s.iterator();
	}
	
	/**
	 * Appends an upload result to the set of results already contained
	 * in this object.
	 * 
	 * @param ur the UploadResult to add.
	 */
	public void addUploadResult(UploadResult ur) {
		impl.getUpload().add(ur.getImpl());
	}
	
	/**
	 * Retrieves an iterator of inbound transfer results.
	 * 
	 * @return an iterator of TransferResult objects.
	 */
	public Iterator getTransferResult() {
		// Each call wraps the stored objects in new TransferResult instances; order is not kept.
		Set s = new HashSet(impl.getTransfer().size());
		for (Iterator it = impl.getTransfer().iterator(); it.hasNext();) {
			TransferResultGenerated trg = (TransferResultGenerated) it.next();
			s.add(new TransferResult(trg));
		}
		return s.iterator();
	}
	
	/**
	 * Adds a transfer result to this structure.
	 * 
	 * @param tr the TransferResult to add.
	 */
	public void addTransferResult(TransferResult tr) {
		impl.getTransfer().add(tr.getImpl());
	}
	
}
