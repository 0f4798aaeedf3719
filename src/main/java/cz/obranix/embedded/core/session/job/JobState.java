/*
 * Integer job-state codes with a name lookup; toString maps any unlisted code to "OTHER".
 */
package cz.obranix.embedded.core.session.job;

public class JobState {

  /**
   * The high 16 bits give a group: STARTING, RUNNING and PAUSED share group 1, TERMINATING is 2
   * and TERMINATED is 3.
   */
  public static final int GROUP_MASK   = 0x7FFF0000;
  public static final int UNKNOWN      = 0x00000000;
  public static final int TERMINATING  = 0x00020001;
  public static final int TERMINATED   = 0x00030001;
  public static final int STARTING     = 0x00010004;
  public static final int RUNNING      = 0x00010005;
  public static final int PAUSED       = 0x00010006;

  public static String toString(int jobState) {
    switch (jobState) {
      case UNKNOWN:     return "UNKNOWN";
      case TERMINATING: return "TERMINATING";
      case TERMINATED:  return "TERMINATED";
      case STARTING:    return "STARTING";
      case RUNNING:     return "RUNNING";
      case PAUSED:      return "PAUSED";
      default:          return "OTHER";
    }
  }

}
