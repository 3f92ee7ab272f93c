/*
 * Fills the ZTDeviceInfo singleton from Build, the ANDROID_ID setting, the package's version name
 * and the first usable IPv4 interface, and reports whether a connected network exists. Each source
 * is guarded separately, so a failure leaves only its own fields at their earlier values.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 读取设备信息、判断网络
 */
public class ZTDeviceUtil {

    public static void initDeviceInfo(Activity activity) {
        ZTDeviceInfo info = ZTDeviceInfo.getInstance();
        info.deviceModel = String.valueOf(Build.MODEL);
        info.osVersion = String.valueOf(Build.VERSION.RELEASE);
        String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is stored as "" to keep the field non-null.
        info.deviceId = androidId == null ? "" : androidId;
        try {
            String versionName = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
            info.appVersionName = versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ZTLog.e("initDeviceInfo", "读取版本号失败");
        }
        try {
            // Walks the interfaces in order and stops at the first one that is up, not loopback
            // and has a 4-byte (IPv4) address. IP and MAC come from that same interface; if none
            // matches, both fields keep their earlier values.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isLoopback() || !nif.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address.getAddress().length == 4) {
                        info.appIp = address.getHostAddress();
                        byte[] mac = nif.getHardwareAddress();
                        StringBuilder macText = new StringBuilder();
                        for (int i = 0; mac != null && i < mac.length; i++) {
                            // Lower-case two-digit hex joined by colons, e.g. bytes 0x0A,0x1B give
                            // "0a:1b"; a null hardware address yields "".
                            macText.append(String.format(i == 0 ? "%02x" : ":%02x", mac[i]));
                        }
                        info.appMac = macText.toString();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ZTLog.e("initDeviceInfo", "读取网络地址失败：" + e.getMessage());
        }
    }

    public static boolean netIsAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as unavailable.
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
