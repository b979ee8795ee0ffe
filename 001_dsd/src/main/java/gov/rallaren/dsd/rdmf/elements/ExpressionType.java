package gov.rallaren.dsd.rdmf.elements;

/**
 * <p>
 * <b>Type of an expression.</b>
 * </p>
 * The value is the string stored in the generated object's type property.
 */
public class ExpressionType
{
  /**
   * Constants are compared by value; an instance made from the string "SIMPLE" equals SIMPLE, but
   * == does not hold.
   */
  public static final ExpressionType SIMPLE = new ExpressionType("SIMPLE");

  public static final ExpressionType LOCAL = new ExpressionType("LOCAL");

  protected String value;

  /**
   * Constructs an instance for the string form read from the generated object.
   *
   * @param  value the string form
   */
  public ExpressionType( String value )
  {
    this.value = value;
  }

  public boolean equals( Object ob )
  {
    if ( !(ob instanceof ExpressionType) )
    {
      return(false);
    }

    ExpressionType tob = (ExpressionType) ob;

    // Two null values are equal, and hashCode returns 0 for null to stay consistent.
    return(value==null ? tob.value==null : value.equals(tob.value));
  }

  public int hashCode()
  {
    return(value==null ? 0 : value.hashCode());
  }

  /**
   * Returns this object in String form, the form stored in the generated object.
   *
   * @return this object in String form.
   */
  public String toString()
  {
    return(value);
  }

}
