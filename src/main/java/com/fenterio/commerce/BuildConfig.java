package com.fenterio.commerce;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenterio.commerce";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Converge";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "3.3.0.91";
  public static final String CARD_EASE_XML_VERSION = "1.14.2089";
  public static final String CARD_EASE_MOBILE_VERSION = "1.14.2089";
}
