package com.zc.hsxy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zc.gdlg";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "platform_app";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.17";
  public static final String XPS_ClientCode = "GDLG";
  public static final String WXAppId = "YOUR_WX_APP_ID";
  public static final String WXSecret = "YOUR_WX_SECRET";
  public static final String QQAppId = "YOUR_QQ_APP_ID";
  public static final String QQAppKey = "YOUR_QQ_APP_KEY";
  public static final String SinaWeiboAppId = "test";
  public static final String UMMessageSecret = "YOUR_UM_MESSAGE_SECRET";
  public static final int UrlType = 2;
}
