package gov.rallaren.dsd.rdmf.elements;

/**
 * <p>
 * <b>Natural language of an expression.</b>
 * </p>
 * The value is the string stored in the generated object's naturalLanguage property.
 */
public class ExpressionNaturalLanguage
{
  /**
   * Instances compare by value: one built from the read string equals ENGLISH, so test with
   * equals, not ==.
   */
  public static final ExpressionNaturalLanguage ENGLISH = new ExpressionNaturalLanguage("ENGLISH");

  protected String value;

  /**
   * Constructs an instance for the string form read from the generated object.
   *
   * @param  value the string form
   */
  public ExpressionNaturalLanguage( String value )
  {
    this.value = value;
  }

  public boolean equals( Object ob )
  {
    if ( !(ob instanceof ExpressionNaturalLanguage) )
    {
      return(false);
    }

    ExpressionNaturalLanguage tob = (ExpressionNaturalLanguage) ob;

    // A null value equals only another null value; hashCode gives 0 for it to match.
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
