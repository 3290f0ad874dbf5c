package com.nordavik.Library;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.nordavik.Library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v3_1_5_38";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from the variant
  @Deprecated
  public static final String APPLICATION_ID = "com.nordavik.Library";
}
