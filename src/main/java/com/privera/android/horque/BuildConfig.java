package com.privera.android.horque;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zmjj.guopan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "youguopan";
  public static final int VERSION_CODE = 170;
  public static final String VERSION_NAME = "2.8.3";
}
