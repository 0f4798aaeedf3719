/*
 * Pairs a sprite image location with the width of each icon in it, both stored unchecked; an unset
 * width reads as 0.
 */
package cz.obranix.embedded.core.net.dto.theme;

public class Sprite {

  private int iconWidth;
  
  private String spriteUrl;

  public int getIconWidth() {
    return this.iconWidth;
  }

  public String getSpriteUrl() {
    return this.spriteUrl;
  }

  public void setIconWidth(int iconWidth) {
    this.iconWidth = iconWidth;
  }

  public void setSpriteUrl(String spriteUrl) {
    this.spriteUrl = spriteUrl;
  }
  
}
