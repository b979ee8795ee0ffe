package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.rdmf.elements.xml.ObjectFactory;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

/**
 * <p>
 * <b>Utility class for JAXB management.</b>
 * </p>
 *
 */
public class Util
{
  /**
   * Reference to the JAXB context implementation.
   */
  private static JAXBContext context;

  /**
   * Creates and caches the JAXB context.
   */
  private static final javax.xml.bind.JAXBContext createContext()
  {
    try
    {
      // Reassigns the static context field, so every call replaces the cached context. getContext
      // makes this call only while the field is null.
      context = JAXBContext.newInstance("gov.rallaren.dsd.rdmf.elements.xml");
    }
    catch ( javax.xml.bind.JAXBException ex )
    {
      throw new Error(
        "Could not create a context:" + ex,
        ex);
    }

    return(context);
  }

  /**
   * Reference to the JAXB context implementation.
   *
   * @return the utility implementation of a context
   */
  public static final JAXBContext getContext()
  {
    // Returns the cached context or creates it. Marshallers and unmarshallers built from different
    // contexts still work, because each is used alone.
    return(context!=null ? context : createContext());
  }

  /**
   * Reference to the JAXB unmarshaller implementation.
   */
  private static Unmarshaller unmarshaller;

  /**
   * Creates and caches the unmarshaller.
   */
  private static final javax.xml.bind.Unmarshaller createUnmarshaller()
  {
    try
    {
      Unmarshaller unmarshaller;

      // Reuses the cached context when present and creates one otherwise; both branches cache the
      // result.
      if ( context!=null )
      {
        unmarshaller = context.createUnmarshaller();
        Util.unmarshaller = unmarshaller;
      }
      else
      {
        unmarshaller = createContext().createUnmarshaller();
        Util.unmarshaller = unmarshaller;
      }

      return(unmarshaller);
    }
    catch ( javax.xml.bind.JAXBException ex )
    {
      throw new Error(
        "Could not create an unmarshaller:" + ex,
        ex);
    }
  }

  /**
   * Reference to the JAXB unmarshaller implementation.
   *
   * @return the utility implementation of an unmarshaller
   */
  public static final Unmarshaller getUnmarshaller()
  {
    // One unmarshaller is shared by all callers, and fromStream serializes access to it with Lock.
    return(unmarshaller!=null ? unmarshaller : createUnmarshaller());
  }

  /**
   * Reference to the JAXB marshaller implementation.
   */
  private static Marshaller marshaller;

  /**
   * Creates and caches the marshaller.
   */
  private static final javax.xml.bind.Marshaller createMarshaller()
  {
    try
    {
      Marshaller marshaller;

      if ( context!=null )
      {
        marshaller = context.createMarshaller();
        Util.marshaller = marshaller;
      }
      else
      {
        marshaller = createContext().createMarshaller();
        Util.marshaller = marshaller;
      }

      return(marshaller);
    }
    catch ( javax.xml.bind.JAXBException ex )
    {
      throw new Error(
        "Could not create a marshaller:" + ex,
        ex);
    }
  }

  /**
   * Reference to the JAXB marshaller implementation.
   *
   * @return the utility implementation of a marshaller
   */
  public static final Marshaller getMarshaller()
  {
    // One marshaller is shared by all callers, including the ones that change its formatting
    // property. Its settings last across calls.
    return(marshaller!=null ? marshaller : createMarshaller());
  }

  /**
   * Reference to the JAXB validator implementation.
   */
  private static Validator validator;

  /**
   * Creates and caches the validator.
   */
  private static final Validator createValidator()
  {
    try
    {
      Validator validator;

      if ( context!=null )
      {
        validator = context.createValidator();
        Util.validator = validator;
      }
      else
      {
        validator = createContext().createValidator();
        Util.validator = validator;
      }

      return(validator);
    }
    catch ( JAXBException ex )
    {
      throw new Error(
        "Could not create a validator:" + ex,
        ex);
    }
  }

  /**
   * Reference to the JAXB validator implementation.
   *
   * @return the utility implementation of a validator
   */
  public static final Validator getValidator()
  {
    // Returns the cached validator, creating it on first use.
    return(validator!=null ? validator : createValidator());
  }

  private static ObjectFactory objFactory;

  private static final ObjectFactory createObjectFactory()
  {
    // Assigns and returns in one step, so later calls reuse this factory.
    return(objFactory = new ObjectFactory());
  }

  public static final ObjectFactory getObjectFactory()
  {
    return(objFactory!=null ? objFactory : createObjectFactory());
  }
}
