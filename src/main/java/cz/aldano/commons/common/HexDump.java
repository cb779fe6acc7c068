package cz.aldano.commons.common;

public class HexDump {

  /**
   * Two lower-case hex digits per byte, e.g. {0x0a, 0xff} gives "0aff".
   */
  public static String convertToHex(byte[] data) {

    StringBuilder b = new StringBuilder();

    for (byte d : data) {

      b.append(String.format("%02x", d & 0xff));
    }

    return b.toString();
  }
}
