/*
 * Stores an integer type plus string-keyed properties in a map. The Map constructor keeps the
 * caller's map by reference, so anyone holding that map sees every put and remove.
 */
package gov.rallaren.dsd.rsgc.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A generic event - a map containing a type and a payload.
 **/
public class GenericEvent implements Event {

  protected int type;
  protected Map map;


  /**
   * The default map is a HashMap, so the order of properties in toString is not fixed.
   */
  public GenericEvent() { this(new HashMap()); }

  public GenericEvent(int type) {
    this();
    setType(type);
  }

  public GenericEvent(Map map) {
    this.map = map;
  }


  public int getType() {
    return type;
  }

  public int setType(int value) {
    int ret = type;
    this.type = value;
    return ret;
  }


  public Object get(String key) {
    return map.get(key);
  }

  public Object put(String key, Object value) {
    return map.put(key,value);
  }

  public Object remove(String key) {
    return map.remove(key);
  }


  public String toString() {
    StringBuffer buf = new StringBuffer();
    int i = 0;
    // An unset type is 0 and prints as null; a type outside 0 to 11 throws
    // ArrayIndexOutOfBoundsException.
    buf.append("Type: ").append(EventTypes.STRINGS[type]).append("\n");
    for(Iterator it = map.entrySet().iterator(); it.hasNext(); ++i) {
      Map.Entry entry = (Map.Entry)it.next();
      buf.append("Key ").append(i).append(":\n");
      buf.append(entry.getKey()).append("\n");
      buf.append("Value ").append(i).append(":\n");
      buf.append(entry.getValue()).append("\n");
    }
    return buf.toString();
  }
}
