/*
 * Holds a type object, a sender ProcessId and a byte array of data, all set in the constructor and
 * read back through getters.
 */
package gov.rallaren.dsd.rsgc.sgl;

import gov.rallaren.dsd.rsgc.api.ProcessId;

public class Record {

  private Object type;
  private ProcessId sid;
  private byte[] data;

  public Record(Object type, ProcessId sid, byte[] data) {
    this.type = type;
    this.sid = sid;
    this.data = data;
  }

  public Object getType() {
    return type;
  }

  public ProcessId getSenderId() {
    return sid;
  }

  public byte[] getData() {
    return data;
  }

  public String toString() {
    // Concatenating the byte array prints its identity form, like "[B@" plus a hash, rather than
    // its contents.
    return "Record: type = [" + type + "] sid = [" + sid + "] data = [" + data + "]";
  }

}
