package com.quadania.mobileappsdk.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK基础类
 */
public abstract class IZTLibBase {

    protected Activity mGameActivity;//游戏本地Activity
    protected Activity mLoginActivity;//登陆Activity
	private static final String TAG = "gamesdk";
	// The SharedPrefs name to measure network speed
	private static final String NETWORK_SPEED_COLLECT_RATIO = "network_speed_collect_ratio";
	private static final String GAME_RUN_COUNT_WITH_RATIO = "network_speed_collect_count";
	private static final String NETWORK_SPEED_COLLECT_BASE_URL = "http://sdk.gamesdk.example/config/";

	public static interface ZTNetCallBack{
		public void callBack(Bundle bundle);
	}

	public ZTNetCallBack mICallBack;

    private static final long mSDKVersionCode = 460;
    private static final String SDK_VERSION_NAME = "4.6.1";
    private static final String FRAMEWORK_VERSION = "1.0";
    private static final String CHANNEL_SDKVERSION = "";

    private boolean mDebugMode = false;

    /**
     * 获得SDK版本
     */
    public String getSDKVersion() {
        return SDK_VERSION_NAME;
    }

    /**
     * 获得SDK版本Code
     */
    public long getSDKVersionCode() {
        return mSDKVersionCode;
    }

    /**
     * 获得渠道SDK版本
     */
    public String getChannelSDKVersion() {
        return CHANNEL_SDKVERSION;
    }

    /**
     * 获得基础框架版本
     */
    public String getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }

    /**
     * 登出账号
     */
    public void logoutQuadania() {
        getUserInfo().set("accid", null);
        ZTSharedPrefs.putPair(mActivity, "covert_accid", "");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(7, msg);
    }

    /**
     * 获取渠道ID
     */
    public abstract int getPlatform();

    /**
     * 获取适配器名称
     */
    protected abstract String getAdapter();

    /**
     * 初始化游戏
     */
    @SuppressLint("SimpleDateFormat")
    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        Log.d(TAG, "init gamesdk");
        Log.d(TAG, "The sdk version:" + getSDKVersion() + "----channel SDK version:" + getChannelSDKVersion());

        this.mAppName = appName;
        this.mIsLandScape = isLandScape;
        this.mListener = listener;

        getUserInfo().set("game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "channel_id", String.valueOf(getPlatform()));

        /**
         * 设置设备信息
         */
        ZTDeviceUtil.initDeviceInfo(mActivity);

		/*
		 * 检测游戏版本级别
		 */
        String versionName = ZTDeviceInfo.getInstance().getAppVersionName();
        String latestVersion = ZTSharedPrefs.getString(mActivity, "LatestVersion");

        if (latestVersion != null && latestVersion != "") {
            ZTGiantCommonUtils.ZTLog.d("game latest version: " + latestVersion);
        }

        if (latestVersion != null && latestVersion.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());

            RequestParams params = new RequestParams();
            params.put("channel", String.valueOf(getPlatform()));
            params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            params.put("game_id", gameId);

            AsyncHttpClient client = new AsyncHttpClient();
            ZTGiantCommonUtils.ZTLog.d("http://stat.gamesdk.example/active?" + params.toString());
            client.get("http://stat.gamesdk.example/active", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                }
            });
            getUserInfo().set("firstrun", "1");
            ZTSharedPrefs.putPair(mActivity, "firstInstallTime", formatter.format(curDate));
            ZTSharedPrefs.putPair(mActivity, "LatestVersion", versionName);
        } else {
            String str = ZTSharedPrefs.getString(mActivity, "LatestVersion");
            if (str.equals(versionName) == false) {
                ZTSharedPrefs.putPair(mActivity, "LatestVersion", versionName);
            }
        }
    }

    /**
     * 销毁
     */
    public void destroyQuadaNia() {
        Log.d(TAG, "onDestroy gamesdk");
    }

    /**
     * 登入游戏
     */
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        getUserInfo().set("zoneId", zoneId);
        getUserInfo().set("zoneName", zoneName);
        ZTSharedPrefs.putPair(mActivity, "last_login_time", String.valueOf(System.currentTimeMillis()));
        Log.d(TAG, "login gamesdk");
    }

    /**
     * 设置区服，用于游戏需要提前于登陆之前就获得区服列表，在登陆时把区服名称和Id传给SDK，替代loginZTGame接口的区服参数
     */
    public void setZoneId(String zoneId) {
        getUserInfo().set("zoneId", zoneId);
        Log.d(TAG, "setZoneId gamesdk");
    }

    public void setUidAndRoleId(String uid, String roleId) {
    }

    /**
     * 登录成功
     */
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        getUserInfo().set("charid", roleId);
        getUserInfo().set("charname", roleName);
        getUserInfo().set("charlevel", roleLevel);
        getUserInfo().set("zoneId", zoneId);
        getUserInfo().set("zoneName", zoneName);
        Log.d(TAG, "loginOK gamesdk");

		/*
		 * 检测网络速率
		 */
        measureNetworkRate();
    }

    /**
     * 游戏内创建角色
     */
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        getUserInfo().set("charid", roleId);
        getUserInfo().set("charname", roleName);
        getUserInfo().set("charlevel", roleLevel);
        getUserInfo().set("zoneId", zoneId);
        getUserInfo().set("zoneName", zoneName);
        Log.d(TAG, "create role gamesdk");
    }

    /**
     * 角色升级
     */
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int level) {
        getUserInfo().set("charname", roleName);
        getUserInfo().set("charid", roleId);
        getUserInfo().set("charname", roleName);
        getUserInfo().set("charlevel", String.valueOf(level));
        getUserInfo().set("zoneId", zoneId);
        getUserInfo().set("zoneName", zoneName);
        Log.d(TAG, "roleLevelUp gamesdk");
    }

    /**
     * 打开游戏论坛
     */
    public void openBBSZTGame(final String gameid, final String channelid) {
        Log.d(TAG, "openBBS gamesdk");
        String ostype = "android";

        AsyncHttpClient client = new AsyncHttpClient();
        String getUri = "http://sdk.gamesdk.example/config/";
        getUri += gameid + "-" + ZTDeviceInfo.getInstance().getAppVersionName() + "-";
        getUri += channelid + "-";
        getUri += ostype + ".json";
        Log.d(TAG, getUri);
        client.get(getUri, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String extraString = json.getString("extra");
                    JSONObject extra_json = new JSONObject(extraString);
                    if (extra_json.has("bbs_url")) {
                        String getBBSURL = extra_json.getString("bbs_url");
                        String bbsURL = "http://bbs.gamesdk.example/passport.php?";
                        bbsURL += "action=auth&game_id=" + gameid;

                        String auth_code = "";
                        if (isLogined() == true) {
                            auth_code = ZTSharedPrefs.getString(mActivity, "auth_code");
                        }
                        bbsURL += "&auth_code=" + auth_code;
                        bbsURL += "&url=" + getBBSURL;

                        Log.d(TAG, "bbs url: " + getBBSURL);

                        Intent bbsIntent = new Intent(Intent.ACTION_VIEW);
                        bbsIntent.setData(Uri.parse(bbsURL));
                        mActivity.startActivity(bbsIntent);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                if (TextUtils.isEmpty(content) == false)
                    Log.d(TAG, content);
            }
        });
    }

    public ProgressDialog mProgress;

    private String qqGroupKey = null;

    /**
     * 是否有加入QQ群到入口
     */
    public void isHasJoinQQGroup() {
        String ostype = "android";
        String gameid = getUserInfo().get("game_id");
        int channelid = getPlatform();

        AsyncHttpClient client = new AsyncHttpClient();
        String sdkInfoUrl = "http://sdk.gamesdk.example/config/";
        sdkInfoUrl += gameid + "-" + ZTDeviceInfo.getInstance().getAppVersionName() + "-";
        sdkInfoUrl += channelid + "-";
        sdkInfoUrl += ostype + ".json";
        Log.d(TAG, sdkInfoUrl);
        client.get(sdkInfoUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, response);
                super.onSuccess(response);
                ZTMessage ztmsg = new ZTMessage();
                ztmsg.errcode = -1;
                try {
                    JSONObject json_obj = new JSONObject(response);
                    JSONObject channel_config_json = null;
                    if (json_obj.has("channel_config") == true) {
                        channel_config_json = json_obj.getJSONObject("channel_config");
                    }

                    if (channel_config_json != null) {
                        String qqKey = null;
                        if (channel_config_json.has("qq_group_key") == true) {
                            qqKey = channel_config_json.getString("qq_group_key");
                        }
                        if (TextUtils.isEmpty(qqKey) == false) {
                            qqGroupKey = qqKey;
                            ztmsg.errcode = 0;
                        } else {
                            Log.d(TAG, "gamesdk not config the key of QQ group");
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "gamesdk get channel config error");
                }
                IZTLibBase.getInstance().sendMessage(20, ztmsg);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d(TAG, content + "");
                ZTMessage ztmsg = new ZTMessage();
                ztmsg.errcode = -1;
                IZTLibBase.getInstance().sendMessage(20, ztmsg);
            }
        });
    }

    /**
     * QQ群
     */
    public void joinQQGroup() {
        Log.d(TAG, "joinQQGroup gamesdk qqGroupKey=" + qqGroupKey);
        joinQQGroupWithKey(qqGroupKey);
    }

    private void joinQQGroupWithKey(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(String.format("mqqopensdkapi://bizAgent/qm/qr?url=http%%3A%%2F%%2Fqm.qq.com%%2Fcgi-bin%%2Fqm%%2Fqr%%3Ffrom%%3Dapp%%26p%%3Dandroid%%26k%%3D%s", key)));
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTToast.showLong(mActivity, "未安装手Q或安装的版本不支持");
        }
    }

    /**
     * 是否登录
     */
    public boolean isLogined() {
        if (getUserInfo().get("accid") != null) {
            return true;
        }
        return false;
    }

    /**
     * 切换账号
     */
    public void switchAccountQuadaNia() {
        Log.d(TAG, "switchAccount gamesdk");
    }

    private String getPayUrl() {
        String payurl = "";
        payurl = getUserInfo().get("config.domain.pay") + "/service/create";
        return payurl;
    }

    public ZTPayInfo convertPayOrder() {
        ZTPayInfo mZTPayInfo = new ZTPayInfo();
        mZTPayInfo.setChannel_id(String.valueOf(getPlatform()));
        mZTPayInfo.setOs_type("android");
        mZTPayInfo.setDevice_type(ZTDeviceInfo.getInstance().getDeviceModel());
        mZTPayInfo.setDevice_udid(ZTDeviceInfo.getInstance().getDeviceId());
        mZTPayInfo.setOs_version(ZTDeviceInfo.getInstance().getOsVersion());
        mZTPayInfo.setAdapter(getAdapter());
        return mZTPayInfo;
    }

    public void payOrderQuadaNia(final ZTPayInfo mZTPayInfo) {
        mInstancePayInfo = mZTPayInfo;
        try {

            if (mZTPayInfo.getJsonExtra() != null) {
                mInstancePayInfo.setJsonExtra(mZTPayInfo.getJsonExtra());
                ZTGiantCommonUtils.ZTLog.d("ZTPayInfo-----extra" + mZTPayInfo.getJsonExtra() + "order_id" + mZTPayInfo.getOrderId());
            }
            final String order_id = mZTPayInfo.getOrderId();

            if (order_id == null || order_id.length() == 0) {
                ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
                        "创建订单失败");
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                this.sendMessage(3, msg);
            } else {
                mInstancePayInfo.setOrderId(order_id);
                libBaseHandler.post(new Runnable() {
                    public void run() {
                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 0;
                        msg.put("order_id", order_id);
                        sendMessage(19, msg);
                        postPayQuadaNia();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

            ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
                    "Json解析失败");
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            this.sendMessage(3, msg);
        }
    }

    public boolean payQuadaNia(ZTPayInfo payInfo, String userId, String zoneId,
                             String zoneName, String account, String charName) {
        Log.d(TAG, "pay gamesdk");
        if (isPaying() == true) {
            return false;
        }

        mInstancePayInfo = payInfo;
        RequestParams params = new RequestParams();
        params.put("adapter", mInstancePayInfo.getAdapter());
        params.put("game_id", mInstanceUserInfo
                .get("game_id"));
        params.put("channel_id",
                mInstancePayInfo.getChannel_id());
        params.put("zone_id", zoneId);

        params.put("openid", userId);

        params.put("amount", String.valueOf(mInstancePayInfo.getAmount() / 100.0f));
        params.put("os_type", "android");
        params.put("account", account);

        params.put("product_id", mInstancePayInfo.getProductId());
        params.put("product_name",
                mInstancePayInfo.getProductName());
        params.put("server_name", zoneName);

        params.put("character", charName);

        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }

        params.put("uid", getUserInfo().get("accid"));
        params.put("extra", mInstancePayInfo.getExtra());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance()
                .getDeviceId());

        String methodname = "PreOrder";
        Method method = null;
        try {
            method = getInstance().getClass().getMethod(methodname, RequestParams.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        if (method != null) {
            try {
                method.invoke(getInstance(), params);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String domainurl = getPayUrl();
        ZTGiantCommonUtils.ZTLog.d(domainurl);

        client.get(domainurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ZTGiantCommonUtils.ZTLog.d(response);

                clearPaying();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 0) {
                        if (jsonObject.has("extra")) {
                            mInstancePayInfo.setJsonExtra(jsonObject.getJSONObject("extra"));
                        }
                        final String order_id = jsonObject.getString("order_id");
                        if (order_id == null || order_id.length() == 0) {
                            ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
                                    "创建订单失败");
                            failure();
                        } else {
                            mInstancePayInfo.setOrderId(order_id);
                            libBaseHandler.post(new Runnable() {
                                public void run() {
                                    ZTMessage msg = new ZTMessage();
                                    msg.errcode = 0;
                                    msg.put("order_id", order_id);
                                    sendMessage(19, msg);
                                    postPayQuadaNia();
                                }
                            });
                        }
                    } else {
                        failure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
                            "Json解析失败");
                    failure();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                clearPaying();
                failure();
            }

            private void failure() {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                sendMessage(3, msg);
            }
        });
        return true;
    }

    public boolean payQuadaNia(ZTPayInfo payInfo) {
        Log.d(TAG, "pay gamesdk");
        if (isLogined() == false) {
            return false;
        }

        if (isPaying() == true) {
            return false;
        }

        mInstancePayInfo = payInfo;
        RequestParams params = new RequestParams();
        params.put("adapter", getAdapter());
        params.put("game_id", mInstanceUserInfo
                .get("game_id"));
        params.put("channel_id",
                String.valueOf(getPlatform()));
        params.put("zone_id",
                mInstanceUserInfo.get("zoneId"));

        params.put("openid", mInstanceUserInfo.get("accid"));

        params.put("amount", String.valueOf(mInstancePayInfo.getAmount() / 100.0f));
        params.put("os_type", "android");

        //推广id
        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (promoterId != null && !"".equals(promoterId)) {
            params.put("promoter_id", promoterId);
        }

        //广告id
        String adId = getUserInfo().get("config.ad_id");
        if (adId != null) {
            params.put("ad_id", adId);
        }


        String lastLoginType = ZTSharedPrefs.getString(mActivity, "lastlogintype");
        if (lastLoginType.equals("network")) {
            params.put("account", ZTSharedPrefs.getString(mActivity, "networkaccount"));
        } else {
            String account = ZTSharedPrefs.getString(mActivity, "account");
            if (account != "") {
                params.put("account", account);
            }
        }


        params.put("product_id", payInfo.getProductId());
        params.put("product_name",
                mInstancePayInfo.getProductName());
        params.put("server_name",
                mInstanceUserInfo.get("zoneName"));

        params.put("character",
                mInstanceUserInfo.get("charname"));

        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }

        params.put("uid", getUserInfo().get("accid"));
        params.put("extra", mInstancePayInfo.getExtra());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance()
                .getDeviceId());

        String methodname = "PreOrder";
        Method method = null;
        try {
            method = getInstance().getClass().getMethod(methodname, RequestParams.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        if (method != null) {
            try {
                method.invoke(getInstance(), params);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String domainurl = getPayUrl();
        ZTGiantCommonUtils.ZTLog.d(domainurl);
        mProgress = ZTProgressUtil.show(mActivity, "", "前往充值,请稍等...");
        client.get(domainurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ZTGiantCommonUtils.ZTLog.d(response);
                closeProgressBar();
                clearPaying();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 0) {
                        if (jsonObject.has("extra")) {
                            mInstancePayInfo.setJsonExtra(jsonObject.getJSONObject("extra"));
                        }
                        final String order_id = jsonObject.getString("order_id");
                        if (order_id == null || order_id.length() == 0) {
                            ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
                                    "创建订单失败");
                            failure();
                        } else {
                            mInstancePayInfo.setOrderId(order_id);
                            libBaseHandler.post(new Runnable() {
                                public void run() {
                                    ZTMessage msg = new ZTMessage();
                                    msg.errcode = 0;
                                    msg.put("order_id", order_id);
                                    sendMessage(19, msg);
                                    postPayQuadaNia();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
                            "Json解析失败");
                    failure();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                closeProgressBar();
                clearPaying();
                failure();
            }

            private void failure() {
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                sendMessage(3, msg);
            }
        });
        return true;
    }

    private void closeProgressBar() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }

    protected abstract void postPayQuadaNia();

    /**
     * 显示SDK工具栏
     */
    public void toolBarQuadaNia() {
        Log.d(TAG, "show toolbar gamesdk");
    }

    /**
     * 隐藏SDK工具栏
     */
    public void hideToolBar() {
        Log.d(TAG, "hide toolbar gamesdk");
    }

    /**
     * 屏幕方向变化
     */
    public void onConfigurationChangedQuadaNia(Configuration config) {
        Log.d(TAG, "onConfigurationChanged gamesdk");
    }

    /**
     * 初始化界面不支持的游戏在这里处理退出界面, 返回是否有
     */
    public boolean isHasQuitDialog() {
        return false;
    }

    /**
     * 是否有切换账号
     */
    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }

    /**
     * 是否有个人中心
     */
    public boolean isHasCenterQuadaNia() {
        return false;
    }

    /**
     * 进入个人中心
     */
    public void enterCenterQuadaNia() {
        Log.d(TAG, "enter center gamesdk");
    }

    public void onPauseQuadaNia() {
        Log.d(TAG, "onPause gamesdk");
    }

    public void onStopQuadaNia() {
        Log.d(TAG, "onStop gamesdk");
    }

    public void onStartQuadaNia() {
        Log.d(TAG, "onStart gamesdk");
    }

    public void onRestartQuadaNia() {
        Log.d(TAG, "onRestart gamesdk");
    }

    public void onResumeQuadaNia() {
        Log.d(TAG, "onResume gamesdk");
    }

    public void onSaveInstanceState(Bundle bundle) {
        Log.d(TAG, "onSaveInstanceState gamesdk");
    }

    /**
     * 通过反射调用渠道实现的方法，参数为JSONObject
     */
    public void callMethodByName(String methodName, JSONObject param_json) {
        try {
            Method method = getInstance().getClass().getMethod(methodName, JSONObject.class);
            method.invoke(getInstance(), param_json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult gamesdk");
    }

    public void onNewIntentQuadaNia(Intent intent) {
        Log.d(TAG, "onNewIntent gamesdk");
    }

    /**
     * 退出游戏
     */
    public void quitQuadaNia() {
        Log.d(TAG, "quit gamesdk");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(4, msg);
    }

    /**
     * 是否显示收费渠道(非游戏渠道)提供的退出界面
     */
    public boolean isDisplayGameDialog() {
        return false;
    }

    protected Activity mActivity;

    /**
     * 手动设置Activity
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mLoginActivity = activity;
    }

    protected String mAppName;
    protected boolean mIsLandScape;
    protected IZTListener mListener = null;
    protected int mTencentLoginType;
    private boolean payIng = false;

    public void setTencentLoginType(int loginType) {
        this.mTencentLoginType = loginType;
    }

    public boolean isLandscape() {
        return mIsLandScape;
    }

    /**
     * 获得运行上下文
     */
    public final Context getContext() {
        return mActivity;
    }

    /**
     * 获得游戏名
     */
    public final String getAppName() {
        return mAppName;
    }

    /**
     * 发送仿IOS消息
     */
    public final void sendMessage(int what, ZTMessage data) {
        Message msg = libBaseHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        libBaseHandler.sendMessage(msg);
    }

    /**
     * 消息分发器
     */
    private Handler libBaseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mListener != null) {
                if (msg.obj instanceof ZTMessage) {
                    ZTMessage data = (ZTMessage) msg.obj;
                    if (data.errcode == 0 && 1 == msg.what) {
                        try {
                            data.put("mobile_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
                            data.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                            data.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                            data.put("mac", ZTDeviceInfo.getInstance().getAppMac());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (data.errcode == 0 && 3 == msg.what) {
                        try {
                            data.put("order_id", mInstancePayInfo.getOrderId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.w(TAG, "dispatchMessage, what:" + msg.what + ", errcode: " + data.errcode);
                    mListener.onFinished(msg.what, data.errcode, data.getJson_obj());
                }
            }
        }
    };

    private synchronized boolean isPaying() {
        boolean ret = payIng;
        if (payIng == false) {
            payIng = true;
        }
        return ret;
    }

    private synchronized void clearPaying() {
        payIng = false;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public final void enableDebugMode() {
        mDebugMode = true;
    }

    public final boolean getDebugMode() {
        return mDebugMode;
    }

    private static IZTLibBase mInstanceLib = null;
    private static ZTUserInfo mInstanceUserInfo = null;
    private static ZTPayInfo mInstancePayInfo = null;

    /**
     * 读取配置并通过反射创建渠道实现的实例
     */
    public static synchronized boolean newInstance(Activity ac) {
        newUserInfoInstance();
        try {
            Properties pro = new Properties();
            InputStream inputStream = ac.getAssets().open("ztsdk_config.properties");
            pro.load(inputStream);
            mInstanceUserInfo.putAll(pro);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mInstanceLib == null) {
            try {
                Constructor<?> c = Class.forName(mInstanceUserInfo.get("config.sdk.class")).getDeclaredConstructor();
                c.setAccessible(true);
                Object obj = c.newInstance();
                if (obj instanceof IZTLibBase) {
                    mInstanceLib = (IZTLibBase) obj;
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (mInstanceLib != null) {
            mInstanceLib.mActivity = ac;
            mInstanceLib.mGameActivity = ac;
        }
        if (mInstanceLib != null) {
            return true;
        }
        return false;
    }

    private static void newUserInfoInstance() {
        try {
            Constructor<?> c = ZTUserInfo.class.getDeclaredConstructor();
            c.setAccessible(true);
            Object obj = c.newInstance();
            if (obj instanceof ZTUserInfo) {
                mInstanceUserInfo = (ZTUserInfo) obj;
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void delInstance() {
        mInstanceLib = null;
        mInstanceUserInfo = null;
        mInstancePayInfo = null;
    }

    public static IZTLibBase getInstance() {
        return mInstanceLib;
    }

    public static ZTUserInfo getUserInfo() {
        return mInstanceUserInfo;
    }

    protected static ZTPayInfo getPayInfo() {
        return mInstancePayInfo;
    }

    public void queryTencentGamePoint() {
    }

    /**
     * 通知自己服务器
     */
    public void noticeQuadaNiaService() {
    }

    public boolean createOrderQuadaNia(ZTPayInfo payInfo) {
        Log.d(TAG, "pay gamesdk");
        if (isLogined() == false) {
            return false;
        }
        if (isPaying() == true) {
            return false;
        }
        mInstancePayInfo = payInfo;
        RequestParams params = new RequestParams();
        params.put("adapter", getAdapter());
        params.put("game_id", mInstanceUserInfo
                .get("game_id"));
        params.put("channel_id",
                String.valueOf(getPlatform()));
        params.put("zone_id",
                mInstanceUserInfo.get("zoneId"));

        params.put("openid", mInstanceUserInfo.get("accid"));

        params.put("amount", String.valueOf(mInstancePayInfo.getAmount() / 100.0f));
        params.put("os_type", "android");

        //推广id
        ZTPromoterUtils.getInstance().init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (promoterId != null && !"".equals(promoterId)) {
            params.put("promoter_id", promoterId);
        }

        //广告id
        String adId = getUserInfo().get("config.ad_id");
        if (adId != null) {
            params.put("ad_id", adId);
        }


        String lastLoginType = ZTSharedPrefs.getString(mActivity, "lastlogintype");
        if (lastLoginType.equals("network")) {
            params.put("account", ZTSharedPrefs.getString(mActivity, "networkaccount"));
        } else {
            String account = ZTSharedPrefs.getString(mActivity, "account");
            if (account != "") {
                params.put("account", account);
            }
        }

        params.put("product_id", payInfo.getProductId());
        params.put("product_name",
                mInstancePayInfo.getProductName());
        params.put("server_name",
                mInstanceUserInfo.get("zoneName"));

        params.put("character",
                mInstanceUserInfo.get("charname"));

        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }

        params.put("uid", getUserInfo().get("accid"));
        params.put("extra", mInstancePayInfo.getExtra());
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance()
                .getDeviceId());

        String methodname = "PreOrder";
        Method method = null;
        try {
            method = getInstance().getClass().getMethod(methodname, RequestParams.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        if (method != null) {
            try {
                method.invoke(getInstance(), params);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String domainurl = getPayUrl();
        ZTGiantCommonUtils.ZTLog.d(domainurl);

        client.get(domainurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ZTGiantCommonUtils.ZTLog.d(response);

                clearPaying();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = -1;
                    if (jsonObject.has("code")) {
                        code = jsonObject.getInt("code");
                    }
                    if (code == 0) {
                        if (jsonObject.has("extra")) {
                            mInstancePayInfo.setJsonExtra(jsonObject.getJSONObject("extra"));
                        }
                        final String order_id = jsonObject.getString("order_id");
                        if (order_id == null || order_id.length() == 0) {
                            Log.d(TAG, "createOrderQuadaNia 创建订单失败");
                        } else {
                            mInstancePayInfo.setOrderId(order_id);
                            libBaseHandler.post(new Runnable() {
                                public void run() {
                                    ZTMessage msg = new ZTMessage();
                                    msg.errcode = 0;
                                    msg.put("order_id", order_id);
                                    sendMessage(19, msg);
                                    noticeQuadaNiaService();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "createOrderQuadaNia Json解析失败");
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                clearPaying();
            }
        });
        return true;
    }

    /**
     * 清理内存，一般在游戏退出界面进行处理
     */
    public void reclaimMemory() {
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processItem : processInfoList) {
            if (processItem.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                String pkgList[] = processItem.pkgList;
                for (String item : pkgList) {
                    am.killBackgroundProcesses(item);
                }
            }
        }
    }

	// 以下为网速收集

    private void measureNetworkRate() {

        AsyncHttpClient client = new AsyncHttpClient();

        // Get game id, sdk version, channel id, os type
        String gameId = ZTSharedPrefs.getString(mActivity, "game_id");
        String sdkVer = SDK_VERSION_NAME;
        String channelId = ZTSharedPrefs.getString(mActivity, "channel_id");
        String osType = "android";
        String finalUrl = String.format("%s%s-%s-%s-%s.json", NETWORK_SPEED_COLLECT_BASE_URL, gameId, sdkVer, channelId, osType);
        Log.v(TAG, "requestAddressList, finalUrl: " + finalUrl);

        client.post(finalUrl,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject netDetectConfigObj = new JSONObject(content);
                            JSONObject netDetectJsonObj = netDetectConfigObj.getJSONObject("net_detect_config");
                            Log.v(TAG, "requestAddressList: " + netDetectJsonObj);

                            // 参数决定要上传网络数据的比率, r是比率，临界值是0，如果为0句不做检测！
                            String newRatio = netDetectJsonObj.getString("r");
                            Log.v(TAG, "network new ratio: " + newRatio);
                            if (newRatio.equals("0")) {
                                return;
                            }

                            // p: ping的url，作为list
                            JSONArray pingUrlList = netDetectJsonObj.getJSONArray("p");
                            // d: download的url，作为list
                            JSONArray downloadUrlList = netDetectJsonObj.getJSONArray("d");

                            // Invalid data.
                            if (pingUrlList == null && downloadUrlList == null) {
                                return;
                            }

                            String oldRatio = ZTSharedPrefs.getString(mActivity, NETWORK_SPEED_COLLECT_RATIO);
                            if (oldRatio.equals("")) {
                                oldRatio = "1";
                            }
                            /*
                             * If the new ratio is the same as the old one, collect the network speed on every (1 / ratio)-th run of the game.
						     * If the new ratio != the old one, collect the network speed immediately.
						     */
                            if (newRatio.equals(oldRatio)) {
                                SharedPreferences sharedPreference = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
                                int runCount = sharedPreference.getInt(GAME_RUN_COUNT_WITH_RATIO, 0);
                                int frequency = (int) (1.0 / Float.valueOf(newRatio).floatValue());
                                Log.d(TAG, "frequency: " + frequency + ", Receive the same ratio: " + newRatio + ", increate to runCount: " + (runCount + 1));
                                ZTSharedPrefs.putPair(mActivity, GAME_RUN_COUNT_WITH_RATIO, runCount + 1);
                                if (((runCount + 1) % frequency) == 0) {
                                    // Run the thread to collect the data.
                                    new NetworkRateMeasureThread(mActivity, getArrayFromJSONArray(pingUrlList), getArrayFromJSONArray(downloadUrlList)).start();
                                }
                            } else {
                                ZTSharedPrefs.putPair(mActivity, NETWORK_SPEED_COLLECT_RATIO, newRatio);
                                ZTSharedPrefs.putPair(mActivity, GAME_RUN_COUNT_WITH_RATIO, 1);
                                Log.d(TAG, "Receive a new ratio: " + newRatio + ", reset the run count to 1.");
                                // Run the thread to collect the data.
                                new NetworkRateMeasureThread(mActivity,
                                        getArrayFromJSONArray(pingUrlList),
                                        getArrayFromJSONArray(downloadUrlList)).start();
                            }
                        } catch (JSONException e) {
                            Log.v(TAG, "read JSONObject exception.");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Log.v(TAG, "measureNetworkRate, Failed to get url lists." + content);
                    }
                });

    }

    private String[] getArrayFromJSONArray(JSONArray jsonArray) {
        int size = jsonArray.length();
        String[] out = new String[size];
        for (int index = 0; index < size; index++) {
            try {
                out[index] = (String) jsonArray.get(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return out;
    }


    public void saveZoneId(String openId, String gameId, String zoneId) {
        RequestParams params = new RequestParams();
        params.put("openid", openId);
        params.put("game_id", gameId);
        params.put("zone_id", zoneId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(mActivity, "http://passport.gamesdk.example/game/area-log", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

            }
        });
    }

    public void getZoneIdforServices(String openId, String gameId,final ZTNetCallBack iCallBack) {
        RequestParams params = new RequestParams();
        params.put("openid", openId);
        params.put("game_id", gameId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(mActivity,"http://passport.gamesdk.example/game/area-log", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject json_data = new JSONObject(content);
                    int code = -1;
                    if (json_data.has("code")) {
                        code = json_data.getInt("code");
                    }
                    if (code == 0) {
                        if(iCallBack!=null){
                            Bundle bundle = new Bundle();
                            bundle.putString("zoneid", json_data.getString("zone_id"));
                            iCallBack.callBack(bundle);
                        }
                    }else{
                        if(iCallBack!=null){
                            Bundle bundle = new Bundle();
                            bundle.putString("zoneid", "");
                            iCallBack.callBack(bundle);
                        }
                    }
                } catch (Exception e) {
                    if(iCallBack!=null){
                        Bundle bundle = new Bundle();
                        bundle.putString("zoneid", "");
                        iCallBack.callBack(bundle);
                    }
                }
            }
        });
    }


    /**
     * 绑定手机号
     */
    public void bindMobileQuadaNia(){
        Log.d(TAG, "bind mobile gamesdk");
    }

	public void setmICallBack(ZTNetCallBack iCallBack) {
		mICallBack = iCallBack;
	}
	
}
