/*
 * Consecutive job-list view ids running from START up to, but excluding, END.
 */
package cz.obranix.embedded.core.session.job;

public class JobView {
  public static final int START = 0;
  public static final int READY = 0; // same value as START
  public static final int FAVORITE = 1;
  public static final int PRINTED = 2;
  public static final int SERVER_REMOTE = 3;

  public static final int LOCAL_FOLLOWME = 4;
  public static final int END = 5;

  /**
   * Example: 4 (LOCAL_FOLLOWME) is valid; 5 (END) and -1 are not.
   */
  public static boolean isValid(int viewId) {
    return (viewId >= START && viewId < END);
  }

  /**
   * START shares 0 with READY, so it also prints as "READY"; END and other values give "OTHER".
   */
  public static String toString(int jobView) {
    switch (jobView) {
      case READY: return "READY";
      case FAVORITE: return "FAVORITE";
      case PRINTED: return "PRINTED";
      case SERVER_REMOTE: return "SERVER_REMOTE";
      case LOCAL_FOLLOWME: return "LOCAL_FOLLOWME";
    }
    return "OTHER";
  }

}
