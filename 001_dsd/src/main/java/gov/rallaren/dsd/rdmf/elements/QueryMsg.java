package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.rdmf.elements.xml.QueryMsgGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * <b>Java class for QueryMsgType complex type.</b>
 * </p>
 * <pre>
 * &lt;complexType name="QueryMsgType">
 *   &lt;complexContent>
 *     &lt;extension base="gov.rallaren.dsd.rdmf.elements.AbstractIdentifiableType">
 *       &lt;sequence>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.UserIdentity" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.Query" maxOccurs="unbounded"/>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.ServiceDescription" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.QueryScope" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="timestamp" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *         &lt;attribute name="is-update" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;/extension>
 *     &lt;/complexContent>
 *   &lt;/complexType>
 *   </pre>
 */
public class QueryMsg implements Element, UserQueryMsg
{
  /**
   * Holds the generated message object. fromStream replaces it with a new object, so wrappers
   * handed out before that still point at the old tree.
   */
  protected QueryMsgGenerated impl;

  /**
   * Default constructor.
   */
  public QueryMsg()
  {
    try
    {
      impl = Util.getObjectFactory().createQueryMsgGenerated();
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
  public QueryMsg( QueryMsgGenerated impl )
  {
    this.impl = impl;
  }

  /**
   * Retrieves the JAXB implementation object for this class.
   *
   * @return the JAXB implementation object for this class
   */
  public QueryMsgGenerated getImpl()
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
    // Marshalling and unmarshalling hold the same global lock because both use the one marshaller
    // and unmarshaller cached in Util.
    synchronized ( Lock.getLock() )
    {
      try
      {
        Util.getMarshaller().marshal(impl, out);
      }
      catch ( javax.xml.bind.JAXBException jaxbex )
      {
        // JAXB failures are wrapped in ElementException, and the method declares IOException, so
        // callers handle them as I/O errors.
        throw new ElementException(jaxbex);
      }
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see gov.rallaren.dsd.rdmf.elements.Element#fromStream(java.io.InputStream in)
   */  
  public void fromStream( java.io.InputStream in )
    throws java.io.IOException
  {
    synchronized ( Lock.getLock() )
    {
      try
      {
        // Replaces the whole message. If the stream holds a different root type the cast throws
        // ClassCastException, which is not wrapped; impl then keeps its old value.
        impl = (QueryMsgGenerated) Util.getUnmarshaller().unmarshal(in);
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

    if ( !(ob instanceof QueryMsg) )
    {
      return(false);
    }

    QueryMsg tob = (QueryMsg) ob;

    if ( impl!=null )
    {
      if ( tob.impl==null )
      {
        return(false);
      }

      // Equality depends entirely on the generated class's equals; if that class keeps Object
      // identity, two messages are equal only when they share one impl.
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

    // Uses the same field as equals, so the two stay consistent; the result is the impl's own
    // hash, or 0 when impl is null.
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
    // Uses the generated object's toString, not XML, and throws NullPointerException when impl is
    // null.
    return(impl.toString());
  }

  /**
   * Enumerates the elements of the Query property. minOccurs=1
   * maxOccurs=unbounded
   * 
   * @return an iterator over the value of the Query property.
   */
  public Iterator queries()
  {
    // Query equality looks only at the ID, so a list is used to keep every query, including those
    // that share an ID or have a null ID. The iteration order is the list order.
    List s = new ArrayList(impl.getQuery().size());

    for ( Iterator it = impl.getQuery().iterator() ; it.hasNext() ; )
    {
      QueryTypeGenerated o = (QueryTypeGenerated) it.next();
      s.add(new Query(o));
    }

    return(s.iterator());
  }

  /**
   * Adds an addition to the set of queries.
   * 
   * @param itemDesc the new addition
   */
  public void addQuery( Query itemDesc )
  {
    // Adds the query's generated object, shared and not copied, so later changes through that
    // Query also change this message.
    impl.getQuery().add(itemDesc.getImpl());
  }

  /**
   * Removes an addition from the set of queries.
   * 
   * @param itemDesc the previous addition to remove
   * 
   * @return true if the list contained the new addition; otherwise
   *         false
   */
  public boolean removeQuery( Query itemDesc )
  {
    return(impl.getQuery().remove(itemDesc.getImpl()));
  }

  /**
   * Enumerates the elements of the UserIdentity property. minOccurs=0
   * maxOccurs=unbounded
   * 
   * @return an iterator over the value of the UserIdentity property.
   */
  public Iterator userIdentities()
  {
    // Builds new wrappers on each call, in hash order rather than list order.
    Set s = new HashSet(impl.getUserIdentity().size());

    for ( Iterator it = impl.getUserIdentity().iterator() ; it.hasNext() ; )
    {
      UserIdentityTypeGenerated o = (UserIdentityTypeGenerated) it.next();
      s.add(new UserIdentity(o));
    }

    return(s.iterator());
  }

  /**
   * Adds an addition to the set of user identities.
   * 
   * @param itemDesc the new addition
   */
  public void addUserIdentity( UserIdentity itemDesc )
  {
    impl.getUserIdentity().add(itemDesc.getImpl());
  }

  /**
   * Removes an addition from the set of user identities.
   * 
   * @param itemDesc the previous addition to remove
   * 
   * @return true if the list contained the new addition; otherwise
   *         false
   */
  public boolean removeUserIdentity( UserIdentity itemDesc )
  {
    return(impl.getUserIdentity().remove(itemDesc.getImpl()));
  }

  /**
   * Gets the value of the QueryScope property.
   * minOccurs=0
   * 
   * @return the value of the QueryScope property.
   */
  public QueryScope getQueryScope()
  {
    // Always returns a wrapper, even when the optional scope is absent; the wrapper then holds a
    // null impl and throws NullPointerException on use.
    return(new QueryScope(impl.getQueryScope()));
  }

  /**
   * Sets the value of the QueryScope property.
   * 
   * @param queryScope the value of the QueryScope property.
   */
  public void setQueryScope( QueryScope queryScope )
  {
    // A null argument throws NullPointerException, so this call cannot clear the scope.
    impl.setQueryScope(queryScope.getImpl());
  }

  /**
   * Enumerate the elements of the ServiceDescription property.
   * minOccurs=0 maxOccurs=unbounded
   * 
   * @return an iterator over the value of the ServiceDescription
   *         property.
   */
  public Iterator serviceDescriptions()
  {
    // Builds new wrappers on each call, in hash order. ServiceDescription hashes by port, address
    // and protocol, so duplicate descriptions collapse into one entry.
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
}
