package gov.rallaren.dsd.rdmf.elements;

/**
 * <p>
 * <b>Type of an item: a file or a directory.</b>
 * </p>
 * The value is the string stored in the generated object's type property.
 */
public class ItemType
{
  public static final ItemType FILE = new ItemType("FILE");

  public static final ItemType DIR = new ItemType("DIR");

  /**
   * NULL holds the string "NULL", not a null value; it equals only instances built from that
   * string.
   */
  public static final ItemType NULL = new ItemType("NULL");

  protected String value;

  /**
   * Constructs an instance for the string form read from the generated object.
   *
   * @param  value the string form
   */
  public ItemType( String value )
  {
    this.value = value;
  }

  public boolean equals( Object ob )
  {
    if ( !(ob instanceof ItemType) )
    {
      return(false);
    }

    ItemType tob = (ItemType) ob;

    // Equality is by value, so compare with equals rather than ==; null values match each other.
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
