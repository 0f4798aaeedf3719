/*
 * Records one distinct sheet kind with its side colours, duplex flag, format, media type and how
 * many such sheets were seen.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class SheetCount {

  /**
   * Starts at -1, which getColorAsString reports as NONE, so a side never set reads as NONE.
   */
  public int back = -1;
  
  public int count;
  
  public boolean duplex;
  
  public String format;

  public int front = -1;
  
  public String mediaType;

  /**
   * Maps a side value to a label: 0 gives MONO, 1 to 4 give COLOR, 5 gives SINGLE, and any other
   * value, such as -1 or 7, gives NONE.
   */
  private static String getColorAsString(int point) {
    switch (point) {
      case 0:
        return "MONO";
      case 1:
      case 2:
      case 3:
      case 4:
        return "COLOR";
      case 5:
        return "SINGLE";
    }
    return "NONE";
  }

  /**
   * Returns the label, not the stored int, while setBack takes the int.
   */
  public String getBack() {
    return getColorAsString(this.back);
  }

  public int getCount() {
    return this.count;
  }

  public String getFormat() {
    return this.format;
  }

  public String getFront() {
    return getColorAsString(this.front);
  }

  public String getMediaType() {
    return this.mediaType;
  }

  public boolean isDuplex() {
    return this.duplex;
  }

  public void setBack(int back) {
    this.back = back;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setDuplex(boolean duplex) {
    this.duplex = duplex;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public void setFront(int front) {
    this.front = front;
  }

  public void setMediaType(String media) {
    this.mediaType = media;
  }
}
