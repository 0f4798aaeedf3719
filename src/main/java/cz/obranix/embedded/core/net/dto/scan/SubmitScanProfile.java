/*
 * Filled-in profile to submit: a raw map of field values, a format string and a long array named
 * privates. The setter's parameter name differs from the field, but it assigns directly.
 */
package cz.obranix.embedded.core.net.dto.scan;

import java.util.Map;

public class SubmitScanProfile
{
  private Map fields;
  private String format;
  /**
   * Stored and returned as the same array reference, without copying.
   */
  private long[] privates;

  public Map getFields()
  {
    return fields;
  }

  public String getFormat()
  {
    return format;
  }

  public long[] getPrivates()
  {
    return privates;
  }

  public void setFields(Map fields)
  {
    this.fields = fields;
  }

  public void setFormat(String format)
  {
    this.format = format;
  }

  public void setPrivates(long[] _private)
  {
    this.privates = _private;
  }
}
