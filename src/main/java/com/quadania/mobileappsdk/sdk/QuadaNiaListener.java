package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.util.HashMap;

/**
 * A versioned login and order backend. QuadaNia4 reports version 4 and builds both URLs from its
 * config.
 */
public interface QuadaNiaListener {
    String getConvertUrl();

    int getCurrentVersion();

    String getPayUrl();

    void convertAccount(Activity activity, IZTLibBase libBase, HashMap<String, Object> extraMap, HashMap<String, Boolean> controlSuccessMap, ZTConvertSimple listener);

    void payQuadaNia(Activity activity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf);
}
