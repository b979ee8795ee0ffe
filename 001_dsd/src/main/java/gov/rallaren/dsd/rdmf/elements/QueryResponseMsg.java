package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.xml.EnvelopeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryResponseMsgGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * <b>Java class for QueryResponseMsgType complex type.</b>
 * </p>
 * <pre>
 * &lt;complexType name="QueryResponseMsgType">
 *   &lt;complexContent>
 *     &lt;extension base="gov.rallaren.dsd.rdmf.elements.AbstractIdentifiableType">
 *       &lt;sequence>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.Envelope" maxOccurs="unbounded"/>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.ServiceDescription" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.QueryScope" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="timestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="in-response-to" type="{http://www.w3.org/2001/XMLSchema}IDREFS" />
 *       &lt;attribute name="is-update" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
public class QueryResponseMsg implements Element
{
  /**
   * Holds the generated response object; fromStream replaces it.
   */
  protected QueryResponseMsgGenerated impl;

  /**
   * Default constructor.
   */
  public QueryResponseMsg()
  {
    try
    {
      impl = Util.getObjectFactory().createQueryResponseMsgGenerated();
    }
    catch ( javax.xml.bind.JAXBException jaxbex )
    {
      /**
       * A JAXBException may only arise as a result of a runtime
       * modeling problem that should be addressed during development.
       */
      throw new Error( jaxbex );
    }
  }

  /**
   * Constructs an instance of this class with the specified JAXB
   * implementation object.
   *
   * @param  impl the JAXB implementation object for this class
   */
  public QueryResponseMsg( QueryResponseMsgGenerated impl )
  {
    this.impl = impl;
  }

  /**
   * Retrieves the JAXB implementation object for this class.
   *
   * @return the JAXB implementation object for this class
   */
  public QueryResponseMsgGenerated getImpl()
  {
    return(impl);
  }

  /**
   * {@inheritDoc}
   * 
   * @see gov.rallaren.dsd.rdmf.elements.Element#toStream(java.io.OutputStream out)
   */
  public void toStream( java.io.OutputStream out )
    throws java.io.IOException
  {
    // Shares the global lock with every other message type because the marshaller in Util is
    // shared.
    synchronized ( Lock.getLock() )
    {
      try
      {
        Util.getMarshaller().marshal(impl, out);
      }
      catch ( javax.xml.bind.JAXBException jaxbex )
      {
        throw new ElementException(jaxbex);
      }
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see gov.rallaren.dsd.rdmf.elements.Element#fromStream(java.io.InputStream
   *      in)
   */
  public void fromStream( java.io.InputStream in )
    throws java.io.IOException
  {
    synchronized ( Lock.getLock() )
    {
      try
      {
        // The unmarshalled root must be a QueryResponseMsgGenerated. Any other root throws
        // ClassCastException, and impl keeps its old value.
        impl = (QueryResponseMsgGenerated) Util.getUnmarshaller().unmarshal(
          in);
      }
      catch ( javax.xml.bind.JAXBException jaxbex )
      {
        throw new ElementException(jaxbex);
      }
    }
  }

  /**
   * Directly compares the values of this object with another for
   * equality. This comparison is weaker than equivalence: two objects
   * may be equal without being equivalent.
   *
   * @param  ob the object to compare to
   *
   * @return <code>true</code> when both objects contain the same
   * information; otherwise <code>false</code>
   *
   * @see    java.lang.Object#equals(Object)
   * @see    #hashCode()
   */
  public boolean equals( Object ob )
  {
    if ( this==ob )
    {
      return(true);
    }

    if ( !(ob instanceof QueryResponseMsg) )
    {
      return(false);
    }

    QueryResponseMsg tob = (QueryResponseMsg) ob;

    if ( impl!=null )
    {
      if ( tob.impl==null )
      {
        return(false);
      }

      // Equality rests on the generated class's equals.
      if ( !impl.equals(tob.impl) )
      {
        return(false);
      }
    }
    else
    {
      if ( tob.impl!=null )
      {
        return(false);
      }
    }

    return(true);
  }

  /**
   * Returns a hash code value for this object. This method is
   * supported for the benefit of hashtables such as those provided by
   * <code>java.util.Hashtable</code>.
   *
   * @return     a hash code value for this object
   *
   * @see        #equals(Object)
   * @see        java.lang.Object#equals(Object)
   * @see        java.util.Hashtable
   */
  public int hashCode()
  {
    int h = 0;

    // The result is the impl's own hash, or 0 when impl is null, which keeps it consistent with
    // equals.
    h = 127*h + (impl!=null ? impl.hashCode() : 0);

    return(h);
  }

  /**
   * Returns this object in String form.
   *
   * @return this object in String form.
   */
  public String toString()
  {
    return(impl.toString());
  }

  /**
   * Enumerate the envelopes property. minOccurs=1 maxOccurs=unbounded
   * 
   * @return an iterator over the value of the Envelope property.
   */
  public Iterator envelopes()
  {
    // Builds new wrappers on each call. Both the order and any removal of duplicates depend on
    // Envelope equality, so the count can be smaller than the list size.
    Set s = new HashSet(impl.getEnvelope().size());

    for ( Iterator it = impl.getEnvelope().iterator() ; it.hasNext() ; )
    {
      EnvelopeTypeGenerated o = (EnvelopeTypeGenerated) it.next();
      s.add(new Envelope(o));
    }

    return(s.iterator());
  }

  /**
   * Adds an addition to the set of envelopes.
   * 
   * @param desc the new addition
   */
  public void addEnvelope( Envelope desc )
  {
    impl.getEnvelope().add(desc.getImpl());
  }

  /**
   * Removes an addition from the set of envelopes.
   * 
   * @param desc the previous addition to remove
   * 
   * @return true if the list contained the new addition; otherwise
   *         false
   */
  public boolean removeEnvelope( Envelope desc )
  {
    return(impl.getEnvelope().remove(desc.getImpl()));
  }

  /**
   * Gets the value of the QueryScope property.
   * minOccurs=0
   * 
   * @return the value of the QueryScope property.
   */
  public QueryScope getQueryScope()
  {
    // Returns a wrapper around a possibly null impl when the optional scope is absent.
    return(new QueryScope(impl.getQueryScope()));
  }

  /**
   * Sets the value of the QueryScope property.
   * 
   * @param queryScope the value of the QueryScope property.
   */
  public void setQueryScope( QueryScope queryScope )
  {
    impl.setQueryScope(queryScope.getImpl());
  }

  /**
   * Enumerate the service descriptions. minOccurs=0
   * maxOccurs=unbounded
   * 
   * @return an iterator over the value of the ServiceDescription.
   */
  public Iterator serviceDescriptions()
  {
    // Duplicate descriptions collapse here, so the count from this iterator can be smaller than
    // numberOfServiceDescriptions.
    Set s = new HashSet(impl.getServiceDescription().size());

    for ( Iterator it = impl.getServiceDescription().iterator() ; it
      .hasNext() ; )
    {
      ServiceDescriptionTypeGenerated o = (ServiceDescriptionTypeGenerated) it
        .next();
      s.add(new ServiceDescription(o));
    }

    return(s.iterator());
  }

  /**
   * Adds an addition to the set of service descriptions.
   * 
   * @param desc the new addition
   */
  public void addServiceDescription( ServiceDescription desc )
  {
    impl.getServiceDescription().add(desc.getImpl());
  }

  /**
   * Removes an addition from the set of service descriptions.
   * 
   * @param desc the previous addition to remove
   * 
   * @return true if the list contained the new addition; otherwise
   *         false
   */
  public boolean removeServiceDescription( ServiceDescription desc )
  {
    return(impl.getServiceDescription().remove(desc.getImpl()));
  }

  /**
   * Returns the number of service descriptions for this message.
   * 
   * @return the number of service descriptions for this message
   */
  public int numberOfServiceDescriptions()
  {
    // Counts the raw list, including duplicates that serviceDescriptions() would merge into one.
    return(impl.getServiceDescription().size());
  }
}
