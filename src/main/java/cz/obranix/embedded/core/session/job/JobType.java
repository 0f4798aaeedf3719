/*
 * Integer job-type codes spaced in steps of 5 or 10, with a name lookup used in logs and displays.
 */
package cz.obranix.embedded.core.session.job;

public class JobType {

  public static final int OTHER     = 0;
  public static final int HOST_PRINT= 10;
  public static final int BOX_PRINT = 15;
  public static final int COPY      = 20;
  public static final int SCAN      = 30;
  public static final int FAX_TX    = 40;
  public static final int FAX_RX    = 50;
  public static final int REPORT    = 60;
  public static final int FAX_BOX   = 70;

  /**
   * Any code not listed returns "UNKNOWN", including OTHER (0), which has no case of its own.
   */
  public static String toString(int jobType) {
    switch (jobType) {
      case HOST_PRINT: return "HOST_PRINT";
      case BOX_PRINT:  return "BOX_PRINT";
      case COPY:       return "COPY";
      case SCAN:       return "SCAN";
      case FAX_TX:     return "FAX_TX";
      case FAX_RX:     return "FAX_RX";
      case REPORT:     return "REPORT";
      case FAX_BOX:    return "FAX_BOX";
    }
    return "UNKNOWN";
  }

}
