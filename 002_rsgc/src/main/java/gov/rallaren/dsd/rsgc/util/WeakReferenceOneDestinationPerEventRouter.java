/*
 * Maps each event type to one weakly held destination, and adding a route for a type replaces the
 * earlier one. Lookups unwrap the reference, so a collected destination reads as null. Route
 * iterators come from fresh sets, not views of the map.
 */
package gov.rallaren.dsd.rsgc.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link EventRouter} implementation that uses a weak reference to the
 * event handler. It only associates one destination with an event type.
 **/
public class WeakReferenceOneDestinationPerEventRouter implements EventRouter {

  private Map container = new HashMap();

  public void addRoute(Object eventType, Object destination) {
    container.put(eventType, new WeakReference(destination));
  }

  public boolean removeRoute(Object eventType, Object destination) {
    throw new UnsupportedOperationException("This implementation does not support this operation");
  }

  public boolean removeAllRoutes(Object eventType) {
    return container.remove(eventType) != null;
  }

  public void removeAllRoutes() {
    container.clear();
  }

  public Iterator getRoutes(Object eventType) {
    HashSet s = new HashSet();
    Object dest;
    // Adds nothing when there is no route or the destination was collected, which gives an empty
    // iterator.
    if(null != (dest = getRoute(eventType))) s.add(dest);
    return s.iterator();
  }

  public Object getRoute(Object eventType) {
    WeakReference ref = (WeakReference)container.get(eventType);
    if(ref == null) return null;
    return ref.get();
  }

  public Iterator getAllRoutes() {
    Set dests = new HashSet();
    for(Iterator it = container.values().iterator(); it.hasNext(); ) {
      // A collected destination adds null, and a destination shared by several types appears once.
      dests.add(((WeakReference)it.next()).get());
    }
    return dests.iterator();
  }

}
