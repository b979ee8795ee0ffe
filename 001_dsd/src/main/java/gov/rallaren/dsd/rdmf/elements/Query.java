package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.ExpressionGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.Marshaller;

/**
 * <p>
 * <b>Java class for QueryType complex type.</b>
 * </p>
 * <pre>
 * &lt;complexType name="QueryType">
 *   &lt;complexContent>
 *     &lt;extension base="gov.rallaren.dsd.rdmf.elements.AbstractIdentifiableType">
 *       &lt;sequence>
 *         &lt;element ref="gov.rallaren.dsd.rdmf.elements.Expression" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
public class Query 
{
  /**
   * Holds the generated JAXB object that every accessor reads and writes; this wrapper keeps no
   * state of its own.
   */
  protected QueryTypeGenerated impl;

  /**
   * Default constructor.
   */
  public Query()
  {
    try
    {
      // The generated object starts with an empty expression list, so a new query breaks the
      // schema rule of at least one expression until one is added.
      impl = Util.getObjectFactory().createQueryTypeGenerated();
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
  public Query( QueryTypeGenerated impl )
  {
    this.impl = impl;
  }

  /**
   * Retrieves the JAXB implementation object for this class.
   *
   * @return the JAXB implementation object for this class
   */
  public QueryTypeGenerated getImpl()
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

    // An instanceof test, so a subclass instance can equal a Query; any subclass must keep this
    // rule to stay symmetric.
    if ( !(ob instanceof Query) )
    {
      return(false);
    }

    Query tob = (Query) ob;

    // Only the ID is compared. Two queries with the same ID but different expressions are equal,
    // and two queries with null IDs are always equal.
    if ( getID()!=null )
    {
      if ( tob.getID()==null )
      {
        return(false);
      }
      
      if ( !getID().equals(tob.getID()) )
      {
        return(false);
      }
    }
    else
    {
      if ( tob.getID()!=null )
      {
        return(false);
      }
    }

    return(true);
  }

  /**
   * Returns a hash code value for this object. This method is
   * supported for the benefit of hashtables such as those provided
   * by <code>java.util.Hashtable</code>.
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

    // Uses the same field as equals, so equal queries hash alike. With one field, h is 0 before
    // the step and the result is just the ID's hash, or 0 for a null ID.
    h = 127*h + (getID()!=null ? getID().hashCode() : 0);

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
      StringWriter writer = new StringWriter();

      // The marshaller is shared through Util, so formatted output is turned on only for this
      // call, while holding the shared Lock.
      Marshaller marshaller = Util.getMarshaller();
      synchronized ( Lock.getLock() )
      {
        marshaller.setProperty (
          Marshaller.JAXB_FORMATTED_OUTPUT,
          Boolean.TRUE);

        try
        {
          marshaller.marshal(impl, writer);
        }
        finally
        {
          // Turns formatting back off so that later toStream calls stay unformatted.
          marshaller.setProperty (
            Marshaller.JAXB_FORMATTED_OUTPUT,
            Boolean.FALSE);
        }
      }

      return(writer.toString());
    }
    catch ( javax.xml.bind.JAXBException jaxbex )
    {
      /**
       * A JAXBException may only arise as a result of a runtime
       * modeling problem that should be addressed during development.
       */
      return(super.toString());
    }
  }

  /**
   * Gets the value of the ID property.
   * This attribute represents the identifier. 
   * 
   * @return the value of the ID property.
   */
  public String getID()
  { 
    return(impl.getId());
  }

  /**
   * Sets the value of the ID property.
   * 
   * @param id the value of the ID property.
   */
  public void setID( String id )
  {
    impl.setId(id);
  }

  /**
   * Enumerate the elements of the Expression property.
   * minOccurs=1 maxOccurs=unbounded
   * 
   * @return an iterator over the value of the Expression property.
   */
  public Iterator expressions()
  {
    // Each call builds new wrappers, and a HashSet does not keep list order. Because equals
    // compares only IDs, expressions that share an ID collapse into one entry, so the iterator can
    // return fewer items than the list holds.
    Set s = new HashSet(impl.getExpression().size());

    for ( Iterator it = impl.getExpression().iterator() ; it.hasNext() ; )
    {
      ExpressionGenerated o = (ExpressionGenerated) it.next();
      // Each wrapper shares its generated object with the list, so changes made through it show in
      // this query.
      s.add(new Expression(o));
    }

    return(s.iterator());
  }

  /**
   * Adds an addition to the set of expressions.
   *
   * @param  itemDesc the new addition
   */
  public void addExpression( Expression itemDesc )
  {
    // Stores the argument's generated object itself, not a copy, so later changes to itemDesc show
    // here. A null itemDesc throws NullPointerException.
    impl.getExpression().add(itemDesc.getImpl());
  }

  /**
   * Removes an addition to the set of expressions.
   *
   * @param  itemDesc the previous addition to remove
   *
   * @return <code>true</code> if the list contained the new
   *   addition; otherwise <code>false</code>
   */
  public boolean removeExpression( Expression itemDesc )
  {
    // Removes by the generated object's own equals, not by Query or Expression equality.
    return(impl.getExpression().remove(itemDesc.getImpl()));
  }
}
