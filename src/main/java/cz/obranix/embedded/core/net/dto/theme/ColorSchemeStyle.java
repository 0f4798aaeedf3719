/*
 * Holds three string values for a control's disabled, enabled and pressed states; they are stored
 * as given, with no parsing or check of their format, and stay null until set.
 */
package cz.obranix.embedded.core.net.dto.theme;

public class ColorSchemeStyle {

  private String disabled;

  private String enabled;

  private String pressed;

  public String getDisabled() {
    return this.disabled;
  }

  public String getEnabled() {
    return this.enabled;
  }

  public String getPressed() {
    return this.pressed;
  }

  public void setDisabled(String disabled) {
    this.disabled = disabled;
  }

  public void setEnabled(String enabled) {
    this.enabled = enabled;
  }

  public void setPressed(String pressed) {
    this.pressed = pressed;
  }
}
