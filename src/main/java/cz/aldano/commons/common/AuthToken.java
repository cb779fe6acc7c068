/*
 * Holds a user id, session id, hash token and custom data, and controls its own Java
 * serialization: writeObject emits the two ids as primitive longs followed by the two strings, and
 * readObject reads them back in that same order.
 */
package cz.aldano.commons.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AuthToken implements Serializable {

  public Long user_id;
  public Long session_id;
  public String hashToken;
  public String customData;

  /**
   * writeLong unboxes both ids, so user_id and session_id must be non-null when the token is
   * serialized.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeLong(user_id);
    out.writeLong(session_id);
    out.writeObject(hashToken);
    out.writeObject(customData);
  }

  /**
   * The read order must mirror writeObject field for field; reordering either method breaks
   * reading of tokens written earlier.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    user_id = in.readLong();
    session_id = in.readLong();
    hashToken = (String) in.readObject();
    customData = (String) in.readObject();
  }
}
