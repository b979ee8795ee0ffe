package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.UserIdentityTypeGenerated;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * <b>Java class for UserIdentityType complex type.</b>
 * </p>
 * <pre>
 * &lt;complexType name="UserIdentityType">
 *   &lt;complexContent>
 *     &lt;extension base="gov.rallaren.dsd.rdmf.elements.AbstractIdentifiableType">
 *       &lt;sequence>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.Attribute" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" type="{}UserType" default="user-name" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
public class UserIdentity
{
  /**
   * Holds the generated identity object.
   */
  protected UserIdentityTypeGenerated impl;

  /**
   * Constructor.
   */
  public UserIdentity()
  {
    try
    {
      impl = Util.getObjectFactory().createUserIdentityTypeGenerated();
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
   * @param  impl the specified JAXB implementation object
   */
  public UserIdentity( UserIdentityTypeGenerated impl )
  {
    this.impl = impl;
  }

  /**
   * Retrieve JAXB implementation object.
   *
   * @return the JAXB implementation object
   */
  public UserIdentityTypeGenerated getImpl()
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

    if ( !(ob instanceof UserIdentity) )
    {
      return(false);
    }

    UserIdentity tob = (UserIdentity) ob;

    if ( impl!=null )
    {
      if ( tob.impl==null )
      {
        return(false);
      }

      // Equality rests on the generated class's equals, so it may fall back to identity of impl.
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
    // Uses the generated object's toString, not marshalled XML.
    return(impl.toString());
  }

  /**
   * Gets the value of the name property.
   *
   * @return possible object is String
   *
   */
  public java.lang.String getName()
  {
    return(impl.getName());
  }

  /**
   * Sets the value of the name property.
   *
   * @param  name allowed object is String
   *
   */
  public void setName( java.lang.String name )
  {
    impl.setName(name);
  }

  /**
   * Enumerates the elements of the attributes property. minOccurs=0
   * maxOccurs=unbounded
   *
   * @return an iterator over a set of attributes.
   */
  public Iterator attributes()
  {
    // Builds new wrappers in hash order, merged by Attribute equality.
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
   * Removes an addition from the set of attributes.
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

  /**
   * Gets the value of the type property.
   *
   * @return possible object is {@link UserType }
   *
   */
  public UserType getType()
  {
    // Always wraps, so an unset type gives a UserType with a null impl, not null. Its hashCode and
    // toString then throw NullPointerException.
    return(new UserType(impl.getType()));
  }

  /**
   * Sets the value of the type property.
   *
   * @param  type allowed object is {@link UserType }
   *
   */
  public void setType( UserType type )
  {
    // A null type throws NullPointerException, so this call cannot clear the type.
    impl.setType(type.getImpl());
  }
}
