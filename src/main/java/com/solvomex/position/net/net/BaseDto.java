/*
 * Common device and app fields for request bodies; each value is read from AppConfig or the
 * platform Build fields when an instance is created, and devicePlatform and application are fixed
 * strings.
 */
package com.solvomex.position.net.net;

import android.os.Build;

import com.solvomex.position.util.AppConfig;

public class BaseDto {

  public String agencyChannel = AppConfig.getMetaData("AGENCY_CHANNEL");
  public String appMarket = AppConfig.getMetaData("APP_MARKET");
  public String appPackage = AppConfig.getPackageName();
  public String appName = AppConfig.getAppName();
  public String appVersion = AppConfig.getPackageInfo().versionName;
  public int appVersionCode = AppConfig.getVersionCode();
  public String deviceName = Build.MODEL;
  public String deviceBrand = Build.BRAND;
  public String deviceManufacturer = Build.MANUFACTURER;
  public String devicePlatform = "ANDROID";
  public String application = "DINGWEI";

}
