package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * <b>Java class for QueryScopeType complex type.</b>
 * </p>
 * <pre>
 * &lt;complexType name="QueryScopeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.Attribute" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
public class QueryScope
{
  /**
   * Holds the generated scope. It is null when this wrapper comes from a message that has no
   * scope.
   */
  protected QueryScopeTypeGenerated impl;

  /**
   * Default constructor.
   */
  public QueryScope()
  {
    try
    {
      impl = Util.getObjectFactory().createQueryScopeTypeGenerated();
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
   * Constructor with specified JAXB implementation object.
   *
   * @param  impl the JAXB implementation object
   */
  public QueryScope( QueryScopeTypeGenerated impl )
  {
    this.impl = impl;
  }

  /**
   * Gets the JAXB implementation object.
   *
   * @return the JAXB implementation object
   */
  public QueryScopeTypeGenerated getImpl()
  {
    return(impl);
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

    if ( !(ob instanceof QueryScope) )
    {
      return(false);
    }

    QueryScope tob = (QueryScope) ob;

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

    // The result is the impl's own hash, or 0 when impl is null.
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
    // Returns "null" when this wraps an absent scope.
    return(String.valueOf(impl));
  }

  /**
   * Enumerate the elements in the set of attributes.
   *
   * @return an iterator over the elements in the set of attributes
   */
  public Iterator attributes()
  {
    // Builds new wrappers in hash order, merged by Attribute equality. Calling it on a scope that
    // wraps a null impl throws NullPointerException.
    Set s = new HashSet(impl.getAttribute().size());

    for ( Iterator it = impl.getAttribute().iterator() ; it.hasNext() ; )
    {
      AttributeTypeGenerated o = (AttributeTypeGenerated) it.next();
      s.add(new Attribute(o));
    }

    return(s.iterator());
  }

  /**
   * Adds an addition to the set of attributes.
   *
   * @param  itemDesc the new addition
   */
  public void addAttribute( Attribute itemDesc )
  {
    impl.getAttribute().add(itemDesc.getImpl());
  }

  /**
   * Removes an addition to the set of attributes.
   *
   * @param  itemDesc the previous addition to remove
   *
   * @return <code>true</code> if the list contained the new
   *   addition; otherwise <code>false</code>
   */
  public boolean removeAttribute( Attribute itemDesc )
  {
    return(impl.getAttribute().remove(itemDesc.getImpl()));
  }
}
