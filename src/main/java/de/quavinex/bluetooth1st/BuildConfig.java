package de.quavinex.bluetooth1st;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.quavinex.bluetooth1st.sft";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3729;
  public static final String VERSION_NAME = "3.729";
  public static final long TIMESTAMP = 1738695032251L;
}
