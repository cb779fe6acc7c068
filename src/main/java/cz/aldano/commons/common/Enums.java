/*
 * Groups shared enums: delivery providers, delivery types and color schemes map to numeric codes
 * and back through fromCode, while the DocFix enums only name session and job states and job
 * types. Localized names on DeliveryType and ColorScheme are mutable fields on enum constants, so
 * one setLocalizedName call changes the name every caller in the JVM sees.
 */
package cz.aldano.commons.common;

public class Enums {

  public static enum DeliveryProvider {

    EDOKUMENT(10), CZPOST(20), CZISDS(30); private int code;

    private DeliveryProvider(int code) {

      this.code = code;
    }

    public int getCode() {

      return this.code;
    }

    /**
     * Scans constants in declaration order; an unknown code yields null rather than an exception.
     */
    public static DeliveryProvider fromCode(Integer code) {

      for (DeliveryProvider d : DeliveryProvider.values()) {
        if (d.getCode() == code) {
          return d;
        }
      }

      return null;
    }
  };

  /**
   * Codes are not unique: DOPORUCENE and DOPORUCENE_DO_VLASTNICH both use 20, so fromCode(20)
   * always returns DOPORUCENE, the first one declared.
   */
  public static enum DeliveryType {

    OBYCEJNE(10, false),
    DOPORUCENE(20, true),
    DOPORUCENE_DO_VLASTNICH(20, true),
    DOPORUCENE_DO_VLASTNICH_ADRESAT(30, true),
    DOPORUCENE_S_DODEJKOU(40, true),
    DOPORUCENE_S_DODEJKOU_DO_VLASTNICH(50, true),
    DOPORUCENE_S_DODEJKOU_VYHRADNE_ADRESAT(60, true);

    /**
     * Null until setLocalizedName is called.
     */
    private String localized_name;
    private int code;
    private boolean registered;

    private DeliveryType(int i, boolean registered) {

      this.code = i;
      this.registered = registered;
    }

    public void setLocalizedName(String name) {

      this.localized_name = name;
    }

    public String getLocalizedName() {

      return this.localized_name;
    }

    public boolean isRegistered() {

      return registered;
    }

    public int getCode() {

      return this.code;
    }

    /**
     * Returns null for a code with no constant, e.g. fromCode(25).
     */
    public static DeliveryType fromCode(Integer i) {

      for (DeliveryType d : DeliveryType.values()) {
        if (d.getCode() == i) {
          return d;
        }
      }

      return null;
    }
  };

  public static enum ColorScheme {

    GRAYSCALE(10), COLOR(20);

    private ColorScheme(int i) {

      this.code = i;
    }

    private int code;
    private String locname;

    public String getLocalizedName() {

      return this.locname;
    }

    public void setLocalizedName(String name) {

      this.locname = name;
    }

    public int getCode() {

      return this.code;
    }

    /**
     * Unlike the delivery enums, an unknown code throws RuntimeException instead of returning
     * null.
     */
    public static ColorScheme fromCode(int i) {

      for (ColorScheme c : ColorScheme.values()) {

        if (c.getCode() == i) {
          return c;
        }
      }

      throw new RuntimeException("No such color scheme code");
    }
  }

  public static enum DocFixWsSessionStatusEnum {

    PENDING, FINISHED;
  }

  public static enum DocFixJobTypesEnum {

    ARCHIVE;
  }

  public static enum DocFixJobStatusEnum {

    PENDING, PROCESSING, FINISHED, FAILED;
  }
}
