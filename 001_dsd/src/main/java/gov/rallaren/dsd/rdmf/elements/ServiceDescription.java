package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.AttributeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.ServiceDescriptionTypeGenerated;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * <p>
 * <b>Java class for ServiceDescriptionType complex type.</b>
 * </p>
 * <pre>
 * &lt;complexType name="ServiceDescriptionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.Attribute" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="protocol" use="required" type="{}ProtocolType" />
 *       &lt;attribute name="address" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="port" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="resource" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
public class ServiceDescription
{
  /**
   * Holds the generated description, which every accessor reads and writes.
   */
  protected ServiceDescriptionTypeGenerated impl;

  /**
   * Default constructor.
   */
  public ServiceDescription()
  {
    try
    {
      impl = Util.getObjectFactory().createServiceDescriptionTypeGenerated();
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
   * Copy constructor.
   *
   * @param  sd the service description to copy
   */
  public ServiceDescription( ServiceDescription sd )
  {
    // Builds a new generated object first, so the copy does not share its top-level impl with sd.
    this();
    setAddress(sd.getAddress());

    // The loop does all its work in the update clause. The copied attributes share their generated
    // objects with sd, so changing an attribute in one changes it in both.
    for ( Iterator i = sd.attributes() ; i.hasNext() ; addAttribute((Attribute) i
      .next()) )
    {
      ;
    }

    setResource(sd.getResource());
    // getPort returns an int, so the copy gets that value even when the source never set one.
    setPort(sd.getPort());
    setProtocol(sd.getProtocol());
  }

  /**
   * Constructs an instance of this class with the specified JAXB
   * implementation object.
   *
   * @param  impl the JAXB implementation object
   */
  public ServiceDescription( ServiceDescriptionTypeGenerated impl )
  {
    this.impl = impl;
  }

  /**
   * Gets the JAXB implementation object.
   *
   * @return the JAXB implementation object
   */
  public ServiceDescriptionTypeGenerated getImpl()
  {
    return(impl);
  }

  /**
   * Directly compares the values of this object with another for
   * equality. This comparison is weaker than equivalence: two objects
   * may be equal without being equivalent. Two ServiceDescription
   * objects are equal when the port, protocol, address and resource
   * properties and the attribute values are equal.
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

    if ( !(ob instanceof ServiceDescription) )
    {
      return(false);
    }

    ServiceDescription tob = (ServiceDescription) ob;

    if ( impl!=null )
    {
      if ( tob.impl==null )
      {
        return(false);
      }

      // The port is compared exactly, but protocol, address, resource and attribute values are
      // compared ignoring case. Any of protocol, address or an attribute value being null throws
      // NullPointerException here.
      if ( getPort()!=tob.getPort() )
      {
        return(false);
      }

      if ( !getProtocol().equalsIgnoreCase(tob.getProtocol()) )
      {
        return(false);
      }

      if ( !getAddress().equalsIgnoreCase(tob.getAddress()) )
      {
        return(false);
      }

      // The resource property may be absent.
      String resource = getResource();

      // Two absent resources match; an absent resource never matches a present one.
      if ( resource==null ? tob.getResource()!=null
        : !resource.equalsIgnoreCase(tob.getResource()) )
      {
        return(false);
      }

      // Return false if the set of attributes differ.

      if ( impl.getAttribute().size()!=tob.impl.getAttribute().size() )
      {
        return(false);
      }

      // Return false if the values of any attributes differ.

      for ( Iterator it = attributes() ; it.hasNext() ; )
      {
        Attribute attr = (Attribute) it.next();

        // Looks up each attribute by its exact name, case sensitive, while values are compared
        // ignoring case. Together with the size check above, a name missing from tob gives null
        // and so false. The size test counts raw list entries, but this loop walks the set from
        // attributes(), so duplicates are checked once.
        if ( !attr.getValue().equalsIgnoreCase(tob.getValue(attr.getName())) )
        {
          return(false);
        }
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

    // Example: port 80, h = 127*0 + 80 = 80, then 127*80 + the address hash, and so on. Overflow
    // wraps and is harmless. Resource and attributes are left out, so unequal descriptions may
    // collide.
    h = 127*h + getPort();
    // Address and protocol are hashed in lower case, so "HOST" and "host" hash alike, matching the
    // case-insensitive equals.
    h = 127*h + getAddress().toLowerCase(Locale.ENGLISH).hashCode();
    h = 127*h + getProtocol().toLowerCase(Locale.ENGLISH).hashCode();

    return(h);
  }

  /**
   * Returns this object in String form.
   *
   * @return this object in String form.
   */
  public String toString()
  {
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The shared marshaller runs here under Lock, like toStream.
      synchronized ( Lock.getLock() )
      {
        Util.getMarshaller().marshal(impl, out);
      }

      // Decodes the bytes with the platform default charset, which need not match the encoding the
      // marshaller wrote.
      return(out.toString());
    }
    catch ( javax.xml.bind.JAXBException e )
    {
      /**
       * A JAXBException may only arise as a result of a runtime
       * modeling problem that should be addressed during development.
       */
      return(impl.toString());
    }
  }

  /**
   * Gets the value of the protocol property.
   *
   * @return possible object is String
   *
   */
  public String getProtocol()
  {
    return(impl.getProtocol());
  }

  /**
   * Sets the value of the protocol property.
   *
   * @param  protocol allowed object is String
   *
   */
  public void setProtocol( String protocol )
  {
    impl.setProtocol(protocol);
  }

  /**
   * Gets the value of the address property.
   *
   * @return possible object is String
   *
   */
  public String getAddress()
  {
    return(impl.getAddress());
  }

  /**
   * Sets the value of the address property.
   *
   * @param  address allowed object is String
   *
   */
  public void setAddress( String address )
  {
    impl.setAddress(address);
  }

  /**
   * Gets the value of the port property.
   *
   * @return the value of the port property
   *
   */
  public int getPort()
  {
    return(impl.getPort());
  }

  /**
   * Sets the value of the port property.
   *
   * @param  port the value of the port property
   *
   */
  public void setPort( int port )
  {
    impl.setPort(port);
  }

  /**
   * Gets the value of the resource property.
   *
   * @return possible object is String
   *
   */
  public String getResource()
  {
    return(impl.getResource());
  }

  /**
   * Sets the value of the resource property.
   *
   * @param  resource allowed object is String
   *
   */
  public void setResource( String resource )
  {
    impl.setResource(resource);
  }

  /**
   * Retrieves the value of the specified attribute.
   * @param attribute the attributes whose value is to be retrieved
   * 
   * @return the value of the specified attribute
   */
  public String getValue( String attribute )
  {
    // Returns null both when the attribute is missing and when it is present with a null value.
    Attribute attr = getAttribute(attribute);

    return(attr!=null ? attr.getValue() : null);
  }

  /**
   * Retrieves the specified attributes.
   * 
   * @param attribute the attributes to be retrieved
   * 
   * @return the specified attributes or null if none
   */
  public Attribute getAttribute( String attribute )
  {
    for ( Iterator it = attributes() ; it.hasNext() ; )
    {
      Attribute attr = (Attribute) it.next();

      // The name match is exact. When several attributes share a name, which one is returned
      // depends on hash order.
      if ( attr.getName().equals(attribute) )
      {
        return(attr);
      }
    }

    return(null);
  }

  /**
   * Enumerate the set of attributes.
   *
   * @return an iterator over the set of attributes
   */
  public Iterator attributes()
  {
    // Builds new wrappers on each call, in hash order.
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
   * @param  serviceAttribute the new addition
   */
  public void addAttribute( Attribute serviceAttribute )
  {
    impl.getAttribute().add(serviceAttribute.getImpl());
  }

  /**
   * Removes an addition to the set of attributes.
   *
   * @param  serviceAttribute the previous addition to remove
   *
   * @return <code>true</code> if the list contained the new
   *   addition; otherwise <code>false</code>
   */
  public boolean removeAttribute( Attribute serviceAttribute )
  {
    return(impl.getAttribute().remove(serviceAttribute.getImpl()));
  }
}
