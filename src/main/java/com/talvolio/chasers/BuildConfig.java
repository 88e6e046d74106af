package com.talvolio.chasers;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvolio.chasers";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1241;
  public static final String VERSION_NAME = "100.000.1241";
}
