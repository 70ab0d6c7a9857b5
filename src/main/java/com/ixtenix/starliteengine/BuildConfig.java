package com.ixtenix.starliteengine;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ixtenix.starliteengine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "releasebuildIntel";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0";
  // Fields from build type: release
  // Fields from product flavor: releasebuild
  public static final String FLAVOR_gameexport = "releasebuild";
  // Fields from product flavor: intel
  public static final String FLAVOR_architecture = "intel";
}
