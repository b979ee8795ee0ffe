package gov.rallaren.dsd.rsgc.util;

/**
 * Each factory returns a fresh GenericEvent with only its type set.
 */
public class EventFactory {

  /**
   * Creates an event of type <tt>EventTypes.STARTUP</tt>.
   **/
  public static Event createStartupEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.STARTUP);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.SHUTDOWN</tt>.
   **/
  public static Event createShutdownEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.SHUTDOWN);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.CONNECT</tt>.
   **/
  public static Event createConnectEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.CONNECT);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.DISCONNECT</tt>.
   **/
  public static Event createDisconnectEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.DISCONNECT);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.JOIN</tt>.
   **/
  public static Event createJoinEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.JOIN);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.LEAVE</tt>.
   **/
  public static Event createLeaveEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.LEAVE);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.MEMB</tt>.
   **/
  public static Event createMembershipEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.MEMB);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.DATA</tt>.
   **/
  public static Event createDataEvent() {
    Event event =  new GenericEvent();
    event.setType(EventTypes.DATA);
    return event;
  }

  /**
   * Creates an event of type <tt>EventTypes.DATA</tt> and
   * sets the property "PAYLOAD" to the given <tt>payload</tt>.
   **/
  public static Event createDataEvent(byte[] payload) {
    Event event =   createDataEvent();
    // The array is stored by reference under the key "PAYLOAD".
    event.put("PAYLOAD", payload);
    return event;
  }

}
