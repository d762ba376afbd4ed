package melteria.merchant.com;

public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.merchant.melteria";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6040;
  public static final String VERSION_NAME = "6.0.40";
}
