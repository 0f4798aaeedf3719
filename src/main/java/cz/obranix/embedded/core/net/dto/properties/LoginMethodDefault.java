/*
 * String codes for the default login method, plus a check that accepts only these two values.
 */
package cz.obranix.embedded.core.net.dto.properties;

public abstract class LoginMethodDefault
{
  public static final String KEYBOARD = "keyboard";
  public static final String QR_CODE = "qrcode";

  private LoginMethodDefault() {}

  /**
   * Calling equals on the constant lets a null value return false, and matching is case-sensitive,
   * so "QRCODE" is rejected.
   */
  public static boolean isValid(String value) 
  {
    return (KEYBOARD.equals(value))
      || (QR_CODE.equals(value));
  }

}
