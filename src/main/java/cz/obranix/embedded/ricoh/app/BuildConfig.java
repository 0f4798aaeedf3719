package cz.obranix.embedded.ricoh.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.obranix.embedded.ricoh.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "printer";
  public static final String BUILD_NUMBER = "10.1.0.308";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "10.1.0";
}
