/*
 * Defines integer event type codes from 1 to 11 and a STRINGS table indexed by those codes, so a
 * code converts straight to its name. Index 0 holds null because no type uses 0.
 */
package gov.rallaren.dsd.rsgc.util;

public class EventTypes {

  private EventTypes() { /* prevent instantiation */ }

  public static final int STARTUP            = 1;
  public static final int SHUTDOWN           = 2;
  public static final int CONNECT            = 3;
  public static final int DISCONNECT         = 4;
  public static final int JOIN               = 5;
  public static final int LEAVE              = 6;
  public static final int MEMB               = 7;
  public static final int DATA               = 8;
  public static final int ROUTE_ADD          = 9;
  public static final int ROUTE_REMOVE       = 10;
  public static final int NOTIFY_GC          = 11;

  /**
   * Entries must stay in the same order as the codes above, because GenericEvent.toString reads
   * STRINGS[type]: DATA (8) prints "DATA", and a new code needs a matching entry or that lookup
   * throws.
   */
  public static final String[] STRINGS = { null,
                                           "STARTUP",
                                           "SHUTDOWN",
                                           "CONNECT",
                                           "DISCONNECT",
                                           "JOIN",
                                           "LEAVE",
                                           "MEMB",
                                           "DATA",
                                           "ROUTE_ADD",
                                           "ROUTE_REMOVE",
                                           "NOTIFY_GC"
                                        };

}
