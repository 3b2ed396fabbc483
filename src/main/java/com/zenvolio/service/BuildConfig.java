package com.zenvolio.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvolio.service";
  public static final String BUILD_TYPE = "efficioapprelease";
  public static final String FLAVOR = "efficioapp";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "15";
  public static final boolean FEATURE_GALLERO_ENABLED = true;
}
