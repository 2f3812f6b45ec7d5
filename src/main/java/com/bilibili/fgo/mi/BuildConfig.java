package com.bilibili.fgo.mi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bilibili.fgo.mi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uo";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
