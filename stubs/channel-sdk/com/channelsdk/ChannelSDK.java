/*
 * Stand-in for a channel's own SDK (sign-in and billing), which can't be had here.
 * Compiled against by the library and left out of its jar: a game ships the real channel SDK.
 * Sign-in answers a user id and a token made from the app id and key it was set up with;
 * billing answers unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package com.channelsdk;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ChannelSDK {

    public interface LoginCallback {
        void onLogin(String userId, String token);
    }

    public interface PayCallback {
        void onPay(String orderId, boolean paid);
    }

    private static boolean paid = false;

    private final String appId;
    private final String appKey;

    private ChannelSDK(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public static ChannelSDK init(String appId, String appKey) {
        return new ChannelSDK(appId, appKey);
    }

    /** For tests only: what billing answers from now on. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void login(Activity activity, LoginCallback callback) {
        String userId = "cu" + sha256(String.valueOf(appId)).substring(0, 10);
        callback.onLogin(userId, sha256(appId + ":" + appKey + ":" + userId));
    }

    public void pay(Activity activity, String orderId, int amount, PayCallback callback) {
        callback.onPay(orderId, paid && amount > 0);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
