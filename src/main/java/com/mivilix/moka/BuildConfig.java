package com.mivilix.moka;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivilix.moka";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Tencent";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.3.1";
  
  public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
