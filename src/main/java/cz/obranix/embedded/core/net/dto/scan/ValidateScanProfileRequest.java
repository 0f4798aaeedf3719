/*
 * Request to validate entered profile field values for a terminal and user, with a privates array
 * of longs. The fields map starts out empty, so it is never null unless a caller sets it that way.
 */
package cz.obranix.embedded.core.net.dto.scan;

import java.util.HashMap;

public class ValidateScanProfileRequest
{
  /**
   * Starting with an empty HashMap lets callers add to getFields() without a null check. setFields
   * replaces the map, and passing null makes getFields return null.
   */
  private HashMap fields = new HashMap();
  private long[] privates;
  private String terminalId;
  private int userId;

  public HashMap getFields()
  {
    return fields;
  }

  public long[] getPrivates()
  {
    return privates;
  }

  public String getTerminalId()
  {
    return terminalId;
  }

  public int getUserId()
  {
    return userId;
  }

  public void setFields(HashMap fields)
  {
    this.fields = fields;
  }

  public void setPrivates(long[] _private)
  {
    this.privates = _private;
  }

  public void setTerminalId(String terminalId)
  {
    this.terminalId = terminalId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

}
