/*
 * Scan profile definition: numeric id, version string, cache key and an array of field
 * definitions, each stored independently without validation.
 */
package cz.obranix.embedded.core.net.dto.scan;

public class ScanProfileDTO
{
  /**
   * cacheKey and version are opaque strings here; this class never compares or derives them.
   */
  private String cacheKey;
  private ScanProfileField[] fields;
  private int id;
  private String version;

  public String getCacheKey()
  {
    return cacheKey;
  }

  public ScanProfileField[] getFields()
  {
    return fields;
  }

  public int getId()
  {
    return id;
  }

  public String getVersion()
  {
    return version;
  }

  public void setCacheKey(String cacheKey)
  {
    this.cacheKey = cacheKey;
  }

  public void setFields(ScanProfileField[] fields)
  {
    this.fields = fields;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

}
