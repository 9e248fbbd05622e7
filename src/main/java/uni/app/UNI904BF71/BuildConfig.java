package uni.app.UNI904BF71;

public final class BuildConfig {
  // Fields from build type: release
  public static final String APPLICATION_ID = "uni.app.UNI904BF71";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String UTSVersion = "39303442463731";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "1.0.2";
  public static final String OAK = "YOUR_OAK";
}
