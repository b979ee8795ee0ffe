package gov.rallaren.dsd.rsgc.ig.util;

/**
 * Provides an Observer pattern definition for outgoing messages.
 **/
public interface SendListener {

  /**
   * Indicates that a message is being sent.
   * @param snd The outgoing message.
   **/
  int send(Object snd);

}
