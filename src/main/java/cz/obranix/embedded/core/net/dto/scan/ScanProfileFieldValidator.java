package cz.obranix.embedded.core.net.dto.scan;

/**
 * kind is a free string with no set of allowed values checked here.
 */
public class ScanProfileFieldValidator
{
  private String kind;
  private ValidatorParameters params;

  public String getKind()
  {
    return kind;
  }

  public ValidatorParameters getParams()
  {
    return params;
  }

  public void setKind(String kind)
  {
    this.kind = kind;
  }

  public void setParams(ValidatorParameters params)
  {
    this.params = params;
  }

  /**
   * Parameters of a validator; value holds the regular expression a text field must match.
   */
  public static class ValidatorParameters
  {
    private String value;

    public String getValue()
    {
      return value;
    }

    public void setValue(String value)
    {
      this.value = value;
    }
  }

}
