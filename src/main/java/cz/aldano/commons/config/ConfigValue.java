/*
 * Wraps one configuration string with its creation time, which ConfigManager compares against the
 * clock to expire cache entries, and parses the string as bytes, int or float.
 */
package cz.aldano.commons.config;

import java.util.Calendar;

public class ConfigValue {

  public String value;

  public long timestamp;

  public ConfigValue(String v) {
    value = v;
    timestamp = Calendar.getInstance().getTimeInMillis();
  }

  /**
   * A k multiplies by 1000 and an m by 1000000, matched case-insensitively with k checked first:
   * 10K gives 10000 and 5m gives 5000000. Negative numbers throw, and other text makes parseInt
   * throw NumberFormatException.
   */
  public Integer toBytes() throws Exception{
    int exp = 1;
    String tmp = value.toLowerCase();
    if(tmp.contains("k"))
      exp = 1000;
    else if(tmp.contains("m"))
      exp = 1000*1000;

    tmp = tmp.replace("k", "");
    tmp = tmp.replace("m", "");

    Integer i = Integer.parseInt(tmp.trim());

    if(i<0)
      throw new Exception(String.format("Illegal bytes specified (%s)!",value));

    return i*exp;
  }

  @Override
  public String toString() {
    return value;
  }

  /**
   * Throws NumberFormatException unless the whole value is an integer.
   */
  public int toInt() {
    return Integer.parseInt(value);
  }

  public Float toFloat() {
    return Float.valueOf(this.toString());
  }
}
