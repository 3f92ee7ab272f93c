/*
 * Process-wide singleton holding device and app details. Fields start as "" and
 * ZTDeviceUtil.initDeviceInfo, in the same package, overwrites them only with non-null text, so
 * the getters never return null.
 */
package com.quadania.mobileappsdk.common;

/**
 * 设备信息，由 ZTDeviceUtil.initDeviceInfo 填写
 */
public class ZTDeviceInfo {

    /**
     * Created eagerly, so getInstance works before initDeviceInfo and then returns empty strings.
     */
    private static ZTDeviceInfo mInstance = new ZTDeviceInfo();

    String deviceModel = "";
    String deviceId = "";
    String appIp = "";
    String appMac = "";
    String osVersion = "";
    String appVersionName = "";

    public static ZTDeviceInfo getInstance() {
        return mInstance;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppIp() {
        return appIp;
    }

    public String getAppMac() {
        return appMac;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }
}
