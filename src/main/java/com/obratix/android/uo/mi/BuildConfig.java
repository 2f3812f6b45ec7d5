package com.obratix.android.uo.mi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obratix.android.uo.mi";
  public static final String BUILD_TYPE = "release";
  // Fields from build type: release
  // Fields from default config.
  @Deprecated
  public static final String APPLICATION_ID = "com.obratix.android.uo.mi";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
