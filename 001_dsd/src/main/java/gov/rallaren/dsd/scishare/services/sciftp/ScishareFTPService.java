/*
 * Factory for transfer services that picks the implementation class at run time. getInstance
 * creates an object of the current class through its no-argument constructor, then calls init with
 * the description before returning it. The class is kept in one static field shared by all
 * callers. It is loaded by name from DEF_CLASS on first use unless setDefaultInstanceClass has
 * already supplied a class that passes its subclass check.
 */
package gov.rallaren.dsd.scishare.services.sciftp;

import gov.rallaren.dsd.discofish.Service;
import gov.rallaren.dsd.discofish.ServiceException;
import gov.rallaren.dsd.rdmf.elements.ServiceDescription;

/**
 * Represents a Scishare transfer.
 */
public abstract class ScishareFTPService extends Service implements TransferManager {
  private static final String DEF_CLASS =
    "gov.rallaren.dsd.scishare.services.sciftp.ParallelSFTP";
  /**
   * Stays null until the first getInstance or a successful setDefaultInstanceClass; after that it
   * is reused by every call.
   */
  private static Class CLAZZ;

  static Class scishareFTPServiceClass;

  /**
   * Create an initialized service.
   */
  public static ScishareFTPService getInstance(
                         ServiceDescription sd)
    throws ServiceException {
    if (CLAZZ == null) {
      try {
        CLAZZ = Class.forName(DEF_CLASS);
      }
      catch (ClassNotFoundException e) {
        throw new ServiceException("Couldn't find default instance class",
                                   e);
      }

    }

    ScishareFTPService service = null;
    try {
      // The class needs an accessible no-argument constructor; reflective failures are wrapped in
      // ServiceException, while a class that is not a ScishareFTPService fails the cast with
      // ClassCastException.
      service = (ScishareFTPService) CLAZZ.newInstance();
    }
    catch (InstantiationException e) {
      throw new ServiceException(e);
    }
    catch (IllegalAccessException e) {
      throw new ServiceException(e);
    }

    // init runs before the object is returned, so callers never see an uninitialised service.
    service.init(sd);
    return service;
  }

  /**
   * Set the default class used by instances.
   *
   * @throws IllegalArgumentException if the class is not a subclass of ScishareFTPService
   */
  public static void setDefaultInstanceClass(Class clazz) {
    if ( scishareFTPServiceClass == null) {
        scishareFTPServiceClass = loadClass("gov.rallaren.dsd.scishare.services.sciftp.ScishareFTPService");
    }
    // isAssignableFrom accepts the class itself or any subclass; anything else leaves the current
    // class unchanged and throws.
    if ( scishareFTPServiceClass.isAssignableFrom(clazz))
      CLAZZ = clazz;
    else
      throw new IllegalArgumentException("Class " + clazz.getName() +
                                         " is not a subclass of " +
                                         (scishareFTPServiceClass == null?(scishareFTPServiceClass = loadClass("gov.rallaren.dsd.scishare.services.sciftp.ScishareFTPService")):scishareFTPServiceClass).getName());
  }

  protected abstract void init(ServiceDescription sd);


  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping its message.
   */
  static Class loadClass(String className) {
	  try {
		  return Class.forName(className);
	  } catch (ClassNotFoundException e) {
		  throw new NoClassDefFoundError(e.getMessage());
	  }
  }
        
}
