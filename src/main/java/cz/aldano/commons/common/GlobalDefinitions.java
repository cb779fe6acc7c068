/*
 * Constants for job processing: short codes for job outcomes and job types, and a readable message
 * for each archiving step.
 */
package cz.aldano.commons.common;

public class GlobalDefinitions {

  static final String debugDocasnyConfigFileNamiestoDatabazy = "/opt/docfix/etc/suite.cfg";

  public static enum JobStates {

    /**
     * getCode yields the one-letter code, S for success and F for failure.
     */
    SUCCESS("S"), FAILED("F");
    private final String code;

    JobStates(String code) {
      this.code = code;
    }

    public String getCode() {
      return code;
    }
  }

  public static enum JobTypes {

    CLIENT_UPLOAD("clup");
    private final String code;

    JobTypes(String code) {
      this.code = code;
    }

    public String getCode() {
      return code;
    }
  }

  /**
   * Each step carries the message text returned by getDescription.
   */
  public static enum ArchiveSteps {

    IDX_PARSED("Shipping and index files ok and parsed"),
    STR_LNG("Job successfully stored to long archive"),
    STR_SHRT("Job successfully stored to short archive"),
    STR_POST("Job successfully stored to post outgoing database"),
    WL_DONE("Well done");
    private final String desc;

    ArchiveSteps(String x) {
      desc = x;
    }

    public String getDescription() {
      return desc;
    }
  }
}
