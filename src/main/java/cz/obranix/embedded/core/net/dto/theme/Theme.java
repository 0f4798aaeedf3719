/*
 * Gathers a theme's id, name, base URL, colour scheme, sprites and styles as plain properties.
 * Every field stays null until its setter runs, and the array getters return the stored arrays
 * themselves, so a caller's changes to them show in this Theme.
 */
package cz.obranix.embedded.core.net.dto.theme;

public class Theme {

  /**
   * Kept as a plain string; nothing here joins it with spriteUrl values or checks it.
   */
  private String baseUrl;

  private ColorSchemeTheme colorScheme;
  
  private String id;
  
  private String name;
  
  private Sprite[] sprites;
  
  private Style[] styles;

  public String getBaseUrl() {
    return this.baseUrl;
  }

  public ColorSchemeTheme getColorScheme() {
    return this.colorScheme;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public Sprite[] getSprites() {
    return this.sprites;
  }

  public Style[] getStyles() {
    return this.styles;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setColorScheme(ColorSchemeTheme colorScheme) {
    this.colorScheme = colorScheme;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSprites(Sprite[] sprites) {
    this.sprites = sprites;
  }

  public void setStyles(Style[] styles) {
    this.styles = styles;
  }

}
