/*
 * Balance data: a map of counter values and an exclusive-ownership flag, stored and returned as
 * given, with no copying or checks.
 */
package cz.obranix.embedded.core.net.dto.quota;

import java.util.Map;

public class Balance
{
  /**
   * A raw Map, so key and value types are not fixed by this class.
   */
  private Map counterValues;
  private boolean exclusiveOwnership;

  public Map getCounterValues()
  {
    return counterValues;
  }

  public boolean isExclusiveOwnership()
  {
    return exclusiveOwnership;
  }

  public void setCounterValues(Map counterValues)
  {
    this.counterValues = counterValues;
  }

  public void setExclusiveOwnership(boolean exclusiveOwnership)
  {
    this.exclusiveOwnership = exclusiveOwnership;
  }

}
