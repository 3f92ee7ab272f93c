/*
 * Logs a player into the version-4 backend and creates payment orders there, reporting results
 * through listener callbacks and numbered messages on IZTLibBase. Each public entry point gathers
 * request parameters from user info, device info, promoter data and caller input. It then hands
 * them to a private method that sends an async GET and, on a network error, calls itself again
 * with count + 1. Both flows share the single mProgress dialog, which each response path closes
 * through dismiss before doing anything else. Login results are written to user info and shared
 * preferences, and order results are written to the pay info object.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.DomainUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.ZTNewAsyncHttpResponseHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state apart from mProgress, so overlapping login and pay requests on one instance share
 * that single dialog reference.
 */
public class QuadaNia4 implements QuadaNiaListener {
    /**
     * Refers to the most recently shown dialog. Each show overwrites it and dismiss never clears
     * it, so a later dismiss targets the last dialog shown by either flow.
     */
    private ProgressDialog mProgress;

    @Override
    public int getCurrentVersion() {
        // Callers can use this value to tell this client apart from other QuadaNiaListener
        // implementations.
        return 4;
    }

    @Override
    public String getPayUrl() {
        // String.valueOf turns a null config value into the text "null" instead of throwing. The
        // constant is read on every call, so each retry builds its URL afresh.
        return String.valueOf(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL) + "/service/create";
    }

    @Override
    public String getConvertUrl() {
        // Built the same way as getPayUrl, with the login path appended to the login base URL.
        return String.valueOf(ZTConsts.Config.CONFIG_V4_LOGIN_URL) + "/service/v2/login";
    }

    @Override
    public void convertAccount(final Activity mActivity, final IZTLibBase ztBase, HashMap<String, Object> extraMap, HashMap<String, Boolean> controlSuccessMap, final ZTConvertSimple listener) {
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "开始登陆。。。");
        final RequestParams params = new RequestParams();
        // adapter is sent only when the base instance reports a non-empty value.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            params.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        params.put("channel_id", new StringBuilder(String.valueOf(IZTLibBase.getInstance().getPlatform())).toString());
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("verify_type", "offline_sign,http_token");
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        // ad_id is sent whenever this user-info entry is non-null, even when it is empty.
        // promoter_id below is also skipped when empty.
        String debugAdId = IZTLibBase.getUserInfo().get("config.ad_id");
        // init runs before the static getPromoterId read, the same order the pay flow uses.
        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            params.put("promoter_id", promoterId);
        }
        if (debugAdId != null) {
            params.put("ad_id", debugAdId);
        }
        // Extra entries are added after the built-in keys. Each value is turned into text with
        // StringBuilder, so a null value becomes "null" and is still sent; only values whose text
        // is empty are skipped.
        if (extraMap != null && extraMap.size() > 0) {
            for (String key : extraMap.keySet()) {
                if (!TextUtils.isEmpty(new StringBuilder().append(extraMap.get(key)).toString())) {
                    params.put(key, new StringBuilder().append(extraMap.get(key)).toString());
                }
            }
        }
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "请求参数：" + params.toString());
        // The dialog is shown only when a map is passed without "isVisiableProgress". A null map
        // suppresses the dialog too, because this check runs before the map is replaced below.
        if (controlSuccessMap != null && !controlSuccessMap.containsKey("isVisiableProgress")) {
            boolean isMainThread = true;
            try {
                // isMainThread is only logged and the dialog is shown either way. Any exception
                // from showing it is swallowed, so the request still goes out.
                if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                    isMainThread = false;
                }
                ZTGiantCommonUtils.ZTLog.d("convertAccount ", " mProgress 是否在主线程： " + isMainThread);
                this.mProgress = ZTProgressUtil.show(mActivity, "", "登录中...");
                ZTGiantCommonUtils.ZTLog.d("convertAccount ", " mProgress success ");
            } catch (Exception e) {
                ZTGiantCommonUtils.ZTLog.d("convertAccount ", " mProgress exception");
            }
        }
        // Replaced with an empty map so the response handler can call containsKey without null
        // checks.
        if (controlSuccessMap == null) {
            controlSuccessMap = new HashMap<String, Boolean>();
        }
        // The first attempt is count 1, and every retry reuses this same params object unchanged.
        convertAccount(mActivity, ztBase, extraMap, controlSuccessMap, listener, params, 1);
    }

    private void convertAccount(final Activity mActivity, final IZTLibBase ztBase, final HashMap<String, Object> extraMap, final HashMap<String, Boolean> controlSuccessMap, final ZTConvertSimple listener, final RequestParams params, final int count) {
        AsyncHttpClient client = new AsyncHttpClient();
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "url: " + getConvertUrl());
        client.get(getConvertUrl(), params, new ZTNewAsyncHttpResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, String content) {
                QuadaNia4.this.dismiss(mActivity);
                try {
                    ZTGiantCommonUtils.ZTLog.i("convertAccount", "网络返回数据：" + content);
                    JSONObject json = new JSONObject(content);
                    // A response without "code" keeps -1 and falls into the failure branch below.
                    int respCode = -1;
                    if (json.has("code")) {
                        respCode = json.getInt("code");
                    }
                    if (respCode == 0) {
                        ZTSDK result = ParseJson.parseJson4(json);
                        IZTLibBase.getUserInfo().set("accid", result.openid);
                        IZTLibBase.getUserInfo().set("token", result.token);
                        // The id and token are persisted to shared preferences as well as held in
                        // user info, with the id stored under the key "covert_accid".
                        ZTSharedPrefs.putPair(mActivity, "covert_accid", result.openid);
                        ZTSharedPrefs.putPair(mActivity, "token", result.token);
                        // A caller that puts "account" into controlSuccessMap keeps the stored
                        // account from being overwritten. Only the key's presence matters, not its
                        // Boolean value.
                        if (!controlSuccessMap.containsKey("account")) {
                            ZTGiantCommonUtils.ZTLog.d("convertAccount", "convertAccount accout put value...");
                            ZTSharedPrefs.putPair(mActivity, "account", result.account);
                        }
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        msg.put("action", "login");
                        msg.put("channel", IZTLibBase.getInstance().getPlatform());
                        msg.put("accid", result.openid);
                        // The message's account field is a fixed literal, not result.account. The
                        // real account appears only as viewName when the gaplay switch applies.
                        msg.put("account", "默认账号");
                        msg.put("token", result.token);
                        if (json.has("entity")) {
                            JSONObject entity = json.getJSONObject("entity");
                            msg.put("entity", entity);
                            ZTSharedPrefs.putPair(mActivity, "giant_entity", entity.toString());
                        }
                        if (json.has("sign")) {
                            String sign = json.getString("sign");
                            msg.put("sign", sign);
                            ZTSharedPrefs.putPair(mActivity, "sign", sign);
                        }
                        String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
                        // gaplaySign is forwarded only when user info has gaplaySignSwitch equal
                        // to "1" and the response includes the field.
                        if (!TextUtils.isEmpty(gaplay) && gaplay.equals("1") && json.has("gaplaySign")) {
                            String gaplaySign = json.optString("gaplaySign");
                            msg.put("gaplaySign", gaplaySign);
                            msg.put("viewName", result.account);
                        }
                        // If encoding fails, the exception is ignored and mobile_type is left out
                        // of the message.
                        try {
                            msg.put("mobile_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
                        } catch (Exception e) {
                        }
                        msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                        msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                        msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
                        // Without "send_message", the listener runs first and then message 1 goes
                        // to ztBase. With it, the message is only attached to result.message and
                        // nothing is sent, so the listener must deliver it.
                        if (!controlSuccessMap.containsKey("send_message")) {
                            if (listener != null) {
                                listener.onSuccess(result, ztBase);
                            }
                            ztBase.sendMessage(1, msg);
                        } else {
                            result.message = msg;
                            if (listener != null) {
                                listener.onSuccess(result, ztBase);
                            }
                        }
                        ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆成功，发送ZTGAME_LOGIN成功信息 ");
                    } else {
                        if (listener != null) {
                            listener.onSuccess(respCode, ztBase);
                        }
                        ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆失败，发送ZTGAME_LOGIN失败信息： " + json.toString());
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆异常： " + e2.getMessage());
                    if (listener != null) {
                        listener.onFailure(e2, content, ztBase);
                    }
                }
            }

            @Override
            public void onNetErrorResponse(Throwable error, String content) {
                QuadaNia4.this.dismiss(mActivity);
                // The login domain is switched before the count is checked, so it also switches
                // after the final attempt. The pay flow switches only when it is about to retry.
                DomainUtil.getInstance().switchLogindomain();
                // retry against another login domain until the limit is reached
                if (count < DomainUtil.maxLoginDomain) {
                    // If maxLoginDomain were 3, counts 1 and 2 would retry and count 3 would fall
                    // through to onFailure, giving at most three requests.
                    QuadaNia4.this.convertAccount(mActivity, ztBase, extraMap, controlSuccessMap, listener, params, count + 1);
                    return;
                }
                if (listener != null) {
                    listener.onFailure(error, content, ztBase);
                }
                ZTGiantCommonUtils.ZTLog.e("convertAccount onNetErrorResponse", "登陆失败");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Non-network failures end the flow at once, without switching domains or
                // retrying.
                QuadaNia4.this.dismiss(mActivity);
                if (listener != null) {
                    listener.onFailure(error, content, ztBase);
                }
                ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆失败");
            }
        });
    }

    @Override
    public void payQuadaNia(Activity mActivity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf) {
        RequestParams params = new RequestParams();
        params.put("adapter", payInfo.getAdapter());
        params.put("channel_id", payInfo.getChannelId());
        params.put("openid", payInfo.getOpenid());
        params.put("os_type", "android");
        params.put("server_name", payInfo.getServerName());
        params.put("character", payInfo.getCharName());
        // vendor_access_token is left out, rather than sent empty, when the pay info has no token.
        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }
        params.put("game_id", payInfo.getGameId());
        params.put("zone_id", payInfo.getZoneId());
        // uid repeats the openid value.
        params.put("uid", payInfo.getOpenid());
        params.put("account", payInfo.getAccount());
        // The amount is divided by 100 as a float and sent as text; for example, 600 becomes
        // "6.0".
        params.put("amount", String.valueOf(payInfo.getAmount() / 100.0f));
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        params.put("extra", payInfo.getExtra());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        // Applies the same null-or-empty rule that TextUtils.isEmpty applies in the login flow.
        if (promoterId != null && !"".equals(promoterId)) {
            params.put("promoter_id", promoterId);
        }
        String debugAdId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (debugAdId != null) {
            params.put("ad_id", debugAdId);
        }
        // optional hook on the platform implementation to adjust order parameters
        Method method = null;
        try {
            // getMethod finds only public methods, including inherited ones, on the runtime class
            // of the base instance, and only one taking exactly one RequestParams. If none exists,
            // the lookup fails silently and the order proceeds.
            method = IZTLibBase.getInstance().getClass().getMethod("PreOrder", RequestParams.class);
        } catch (NoSuchMethodException e) {
        }
        if (method != null) {
            try {
                // The hook edits params in place before the first request, so its changes carry
                // into every retry. Exceptions from the call are printed and ignored.
                method.invoke(IZTLibBase.getInstance(), params);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            }
        }
        // payStart fires once per order, before the first attempt; retries do not repeat it.
        payIntf.payStart();
        payQuadaNia(mActivity, libBase, payIntf, params, 1);
    }

    private void payQuadaNia(final Activity mActivity, final IZTLibBase libBase, final ZTPayIntf payIntf, final RequestParams params, final int count) {
        AsyncHttpClient client = new AsyncHttpClient();
        // A new dialog is shown on every attempt, including retries, replacing the reference that
        // the failed attempt already dismissed.
        this.mProgress = ZTProgressUtil.show(mActivity, "", "前往充值,请稍等...");
        ZTGiantCommonUtils.ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "支付参数: " + getPayUrl() + "?" + params.toString());
        client.get(getPayUrl(), params, new ZTNewAsyncHttpResponseHandler(mActivity) {
            @Override
            public void onSuccess(int statusCode, String content) {
                ZTGiantCommonUtils.ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "网络返回数据: " + content);
                QuadaNia4.this.dismiss(mActivity);
                // clearPaying runs before parsing, so the paying state is cleared whether or not
                // an order id is found.
                IZTLibBase.getInstance().clearPaying();
                try {
                    JSONObject json = new JSONObject(content);
                    int code = -1;
                    if (json.has("code")) {
                        code = json.getInt("code");
                    }
                    // A non-zero code sends the failure message and does not call payEnd.
                    if (code == 0) {
                        if (json.has("extra")) {
                            // "extra" must be a JSON object. Any other type throws and ends in the
                            // JSONException branch.
                            IZTLibBase.getPayInfo().setJsonExtra(json.getJSONObject("extra"));
                        }
                        // getString throws when "order_id" is absent, which also ends in the JSON
                        // error branch. An empty string reaches the length check instead.
                        final String order_id = json.getString("order_id");
                        if (order_id != null && order_id.length() != 0) {
                            IZTLibBase.getPayInfo().setOrderId(order_id);
                            // Message 19 and payEnd(0) run later on the base handler's thread. The
                            // return keeps the failure path below from running.
                            libBase.getBaseHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    ZTMessage msg = new ZTMessage();
                                    msg.errcode = 0;
                                    msg.put("order_id", order_id);
                                    libBase.sendMessage(19, msg);
                                    payIntf.payEnd(0);
                                }
                            });
                            return;
                        }
                        ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "创建订单失败");
                        failure();
                    } else {
                        failure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "Json解析失败");
                    failure();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                QuadaNia4.this.dismiss(mActivity);
                // Non-network failures get no retry: the paying state is cleared and failure is
                // reported at once.
                libBase.clearPaying();
                failure();
            }

            // Every failure path uses this method. It sends message 3 with errcode -1 and calls
            // nothing on payIntf.
            private void failure() {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                libBase.sendMessage(3, msg);
            }

            @Override
            public void onNetErrorResponse(Throwable error, String content) {
                ZTGiantCommonUtils.ZTLog.e("onNetErrorResponse", "网络无法访问：" + content);
                QuadaNia4.this.dismiss(mActivity);
                // The pay retry uses the login retry limit. The pay domain switches only when
                // another attempt will follow, and clearPaying waits until the last attempt fails.
                if (count < DomainUtil.maxLoginDomain) {
                    DomainUtil.getInstance().switchPayDomain();
                    QuadaNia4.this.payQuadaNia(mActivity, libBase, payIntf, params, count + 1);
                    return;
                }
                libBase.clearPaying();
                failure();
                ZTGiantCommonUtils.ZTLog.e("payQuadaNia onNetErrorResponse", "支付失败");
            }
        });
    }

    private void dismiss(Activity mActivity) {
        // Does nothing when no dialog has been shown, or when the activity is null or finishing.
        // Any exception from dismissing is ignored, and the field is not cleared afterwards.
        if (this.mProgress != null && mActivity != null && !mActivity.isFinishing()) {
            try {
                this.mProgress.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
