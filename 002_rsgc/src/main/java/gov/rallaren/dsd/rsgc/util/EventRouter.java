package gov.rallaren.dsd.rsgc.util;

import java.util.Iterator;

/**
 * The interface of a class that can route {@link Event}s to the correct
 * event/message handler. It is expected that implementations will route
 * an event based on its type.
 **/
public interface EventRouter {

  /**
   * Implementations may allow several destinations for each type or only one.
   */
  public void addRoute(Object eventType, Object layerOrHandler);

  public boolean removeRoute(Object eventType, Object layerOrHandler);

  public boolean removeAllRoutes(Object eventType);

  public void removeAllRoutes();

  public Iterator getRoutes(Object eventType);

  public Iterator getAllRoutes();

}
