/*
 * Holds one page's format code, media type, duplex flag and colour code. isBigFormat, isColor and
 * isSingleColor work out their answers from PageFormat.isBig and PageColor instead of storing
 * them.
 */
package cz.obranix.embedded.core.session.job;

public class PageInfo
{

  private int color;
  private int format;
  private String mediaType;
  private boolean duplex;

  /**
   * A default instance has format 0, which equals PageFormat.A3, color 0 and a null media type
   * until the setters run.
   */
  public PageInfo()
  {
  }

  public PageInfo(int pageFormat, String mediaType, boolean duplex,  int color)
  {
    this.format = pageFormat;
    this.mediaType = mediaType;
    this.duplex = duplex;
    this.color = color;
  }

  public int getColor()
  {
    return color;
  }

  public int getFormat()
  {
    return format;
  }

  public String getMediaType()
  {
    return mediaType;
  }

  public boolean isBigFormat()
  {
    return PageFormat.isBig(format);
  }

  public boolean isColor()
  {
    return PageColor.isFullColor(color);
  }

  public boolean isDuplex()
  {
    return duplex;
  }

  public boolean isSingleColor()
  {
    return PageColor.isSingleColor(color);
  }

  public void setColor(int color)
  {
    this.color = color;
  }

  public void setDuplex(boolean duplex)
  {
    this.duplex = duplex;
  }

  public void setFormat(int format)
  {
    this.format = format;
  }

  public void setMediaType(String mediaType)
  {
    this.mediaType = mediaType;
  }
}
