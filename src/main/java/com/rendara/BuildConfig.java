package com.rendara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.rendara";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.rendara";
  public static final String METHOD_ACT = "1-1-1";//激活
  public static final String METHOD_HEART = "1-1-3";//心跳
  public static final String METHOD_VER = "V1";//版本号
  public static final String METHOD_LOGIN="1-1-2";//登录
  public static final String METHOD_LIVE_LIST="1-1-4";//直播列表
  public static final String METHOD_PLAYBACK_LIST="1-1-8";//回看列表
  public static final String VOD_LIST_METHOD_ID="1-1-7";//点播列表
  public static final String METHOD_FREE_RES_ID="1-1-9";//免费资源类目
  public static final String METHOD_PAY="1-1-6";//支付
  public static final String METHOD_APP_MARKET_METHOD="1-1-5";
  public static final String METHOD_VOD="1-1-13";
}
