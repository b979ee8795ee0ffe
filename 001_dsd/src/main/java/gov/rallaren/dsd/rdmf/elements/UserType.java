package gov.rallaren.dsd.rdmf.elements;

/**
 * <p>
 * <b>Java class for UserType.</b>
 * </p>
 * <pre>
 * &lt;simpleType name="UserType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}token">
 *     &lt;enumeration value="user-name"/>
 *     &lt;enumeration value="x-509"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * This class wraps the generated
 * {@link gov.rallaren.dsd.rdmf.elements.xml.UserType} object.
 */
public class UserType
{
  /**
   * User name.
   */
  public static final UserType USER_NAME = new UserType(
    gov.rallaren.dsd.rdmf.elements.xml.UserType.USER_NAME);

  /**
   * X.509 certificate.
   */
  public static final UserType X_509 = new UserType(
    gov.rallaren.dsd.rdmf.elements.xml.UserType.X_509);

  /**
   * Null only in instances built by the private no-arg constructor or built with a null value.
   */
  protected gov.rallaren.dsd.rdmf.elements.xml.UserType impl;

  private UserType()
  {
  }

  /**
   * Constructs an instance of this class with the specified JAXB
   * implementation object. This constructor is package private and is
   * used only by this package.
   *
   * @param  impl the JAXB implementation object for this class
   */
  UserType( gov.rallaren.dsd.rdmf.elements.xml.UserType impl )
  {
    this.impl = impl;
  }

  /**
   * Retrieves the JAXB implementation object for this class. This
   * method is package private and is used only by this package.
   *
   * @return the JAXB implementation object for this class
   */
  gov.rallaren.dsd.rdmf.elements.xml.UserType getImpl()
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

    if ( !(ob instanceof UserType) )
    {
      return(false);
    }

    UserType tob = (UserType) ob;

    if ( impl!=null )
    {
      if ( tob.impl==null )
      {
        return(false);
      }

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
    // Throws NullPointerException when impl is null, although equals does accept a null impl.
    return(impl.hashCode());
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

}
