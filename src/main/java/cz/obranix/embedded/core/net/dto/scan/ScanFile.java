/*
 * Describes one scanned file by name and full path, two independent strings with no check that the
 * path ends in the name.
 */
package cz.obranix.embedded.core.net.dto.scan;

public class ScanFile 
{
  private String filename;
  private String fullpath;

  public String getFilename()
  {
    return filename;
  }

  public String getFullpath()
  {
    return fullpath;
  }

  public void setFilename(String filename)
  {
    this.filename = filename;
  }

  public void setFullpath(String fullpath)
  {
    this.fullpath = fullpath;
  }

}
