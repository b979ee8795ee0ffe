package gov.rallaren.dsd.rsgc.util;

/**
 * A generic message or event interface.
 **/
public interface Event {

  /**
   * Returns an integer representing the type of this event/message.
   *
   * @return An integer representing the type of this event.
   **/
  public int getType();

  /**
   * Sets the type of this event to the specified value. 
   *
   * @param value An integer representing the new type of this event.
   * @return the previous type of this event.
   **/
  public int setType(int value);


  /**
   * The payload is a keyed property map; see GenericEvent.
   */
  public Object get(String key);

  public Object put(String key, Object value);

  public Object remove(String key);

}
