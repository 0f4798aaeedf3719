/*
 * Groups the login type codes with static predicates that classify them; the class is abstract and
 * has only static members.
 */
package cz.obranix.embedded.core.net.serverlink;

public abstract class LoginType {

  public static final int INVALID = 0;
  public static final int CARD = 1;
  public static final int PIN = 2;
  public static final int NAME_PWD = 3;
  public static final int CARD_PIN = 4;
  public static final int CARD_PWD = 5;
  public static final int NAME_ONLY = 6;
  public static final int EXTERNAL = 7;
  public static final int GUEST = 8;
  /**
   * TYPE_END is one past the last type, so isValid accepts 1 through 8 and rejects both INVALID
   * and TYPE_END itself.
   */
  public static final int TYPE_END = 9;
  
  public static boolean hasPin(int loginType) {
    return PIN == loginType || CARD_PIN == loginType;
  }
  
  public static boolean hasPwd(int loginType) {
    return NAME_PWD == loginType || CARD_PWD == loginType;
  }
  
  public static boolean hasCard(int loginType) {
    return CARD == loginType || CARD_PIN == loginType || CARD_PWD == loginType;
  }
  
  /**
   * Two-factor means a card combined with a PIN or a password; CARD alone counts as single-factor.
   */
  public static boolean isTwoFactor(int loginType) {
    return CARD_PIN == loginType || CARD_PWD == loginType;
  }
  
  public static boolean isValid(int loginType) {
    return 0 < loginType && loginType < TYPE_END;
  }
  
  /**
   * Any code without a case, including INVALID, TYPE_END and out-of-range values, falls through to
   * "INVALID".
   */
  public static String toString(int loginType) {
    switch(loginType) {
      case CARD : return "CARD";
      case PIN : return "PIN";
      case NAME_PWD : return "NAME_PWD";
      case CARD_PIN : return "CARD_PIN";
      case CARD_PWD : return "CARD_PWD";
      case NAME_ONLY : return "NAME_ONLY";
      case EXTERNAL : return "EXTERNAL";
      case GUEST : return "GUEST";
    }
    return "INVALID";
  }

}
