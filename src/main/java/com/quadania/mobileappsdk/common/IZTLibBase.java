/*
 * Abstract base for a channel-specific game SDK adapter, kept as a process-wide singleton together
 * with one shared user-info map and one current pay record. newInstance() loads a properties asset
 * into the user info, builds the subclass named by its config.sdk.class entry by reflection and
 * binds the activity; initQuadaNia() then records game settings, reports a first run, requests
 * game config and picks the pay listener from the factory. Login, role and pay calls write into
 * the shared user info and pay record, and every pay entry point goes through the chosen listener
 * behind a paying flag that blocks overlapping payments until clearPaying(). Results reach the
 * game as typed messages posted to a main-looper handler, which enriches some of them and forwards
 * them to the registered IZTListener.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.sdk.FileLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.QuadaNiaFactory;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.quadania.mobileappsdk.sdk.ZTPayIntf;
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
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/*
 * 游戏接入SDK
 */
public abstract class IZTLibBase {

    /**
     * Pay listener chosen in initQuadaNia(); each pay entry point calls through it, so it has to
     * be set before payQuadaNia() or createOrderQuadaNia() is used.
     */
    protected QuadaNiaListener mGameListener;
    private Context applicationContext;
    /**
     * Public so subclasses and callers can show it; closeProgressBar() dismisses it only while the
     * activity is still alive.
     */
    public ProgressDialog mProgress;

    /**
     * 设置渠道登录类别
     * @param lg 登录类别
     */
    public void setTencentLoginType(int lg) {
        mTencentLoginType = lg;
    }
    
    /**
     * Set together with isPrintLog, either by a non-empty config.log entry in initQuadaNia() or by
     * enableDebugMode(); read back through isDebugMode().
     */
    private boolean mDebugMode = false;

    public long getFrameworkCode() {
        return mFRAMEWORKVersionCode;
    }

    public String getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }

    public String getChannelSDKVersion() {
        return CHANNEL_SDKVERSION;
    }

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
     * 字段说明：
     * 
     * FRAMEWORK_VERSION 框架版本号
     * mFRAMEWORKVersionCode 框架版本号对应的数字形式
     * CHANNEL_SDKVERSION 渠道SDK版本号
     */
    private static final long mFRAMEWORKVersionCode = 521;
    private static final String FRAMEWORK_VERSION = "1.0.0";
    private static final String CHANNEL_SDKVERSION = "0.0.0";
    /**
     * Returned by getSDKVersionCode(); SDK_VERSION_NAME below is the version string passed to
     * requestGameConfig() and measureNetworkRate().
     */
    private static final long mSDKVersionCode = 460;
    private static final String SDK_VERSION_NAME = "4.6.1";

    /**
     * Setting accid to null makes isLogined() false, so the pay and order entry points that check
     * login return false until accid is set again; the blank covert_accid keeps the old id out of
     * stored prefs.
     */
    public void logoutQuadania() {
        ZTLog.i("logoutQuadania", "注销接口被调用 。。。");
        getUserInfo().set("accid", null);
        ZTSharedPrefs.putPair(mActivity, "covert_accid", "");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        // Queued, not delivered inline: the listener sees type 7 with errcode 0 on a later
        // main-looper pass.
        sendMessage(7, msg);
    }

    /**
     * Channel number supplied by the subclass; it becomes channel_id in prefs, the channel of the
     * activation request, the channel of pay records and the channel in getLoginUserInfo().
     */
    public abstract int getPlatform();

    /**
     * Default adapter is null; convertPayOrder() and convertPayParams() copy whatever a subclass
     * returns into the pay record.
     */
    public String getAdapter() {
        return null;
    }

    /**
     * 初始化一些配置资料
     */
    public void init() {
        // Reads keys loaded from the properties asset by newInstance(), so it only yields
        // configured URLs after that load; a subclass override that skips super leaves both URLs
        // unset here.
        ZTConsts.Config.CONFIG_V4_LOGIN_URL = getUserInfo().get("config.login.verify.url");
        ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = getUserInfo().get("config.create.pay.order");
    }

    /**
     * 游戏登陆接口初始化，在启动游戏后首先调用
     * @param gameId 游戏ID
     * @param appName 游戏名称
     * @param isLandScape 游戏是否为横屏
     * @param listener 设置监听回调类
     */
    public void initQuadaNia(String gameId, String appName, boolean isLandScape,
            IZTListener listener) {
        // Log-file setup errors are dropped so initialization continues without a file log.
        try {
            FileLog.apkname = gameId;
            FileLog.getInstance().create();
        } catch (Exception e) {
        }
        // Any non-empty config.log value turns on both logging flags, the same effect as
        // enableDebugMode().
        if (!TextUtils.isEmpty(getUserInfo().get("config.log"))) {
            isPrintLog = true;
            mDebugMode = true;
        }
        // mActivity must already be set by newInstance() or setActivity(); initQuadaNia() cannot be
        // the first call.
        applicationContext = mActivity.getApplicationContext();
        ZTLog.i("initQuadaNia", "开始执行初始化 " + FileLog.apkname);
        ZTLog.i("initQuadaNia", "版本号：" + getFrameworkVersion() + " 渠道SDK版本："
                + getChannelSDKVersion());
        mAppName = appName;
        mIsLandScape = isLandScape;
        // Until this assignment, messages sent through sendMessage() are discarded by the handler
        // because mListener is null.
        mListener = listener;
        // game_id is stored before init() and later read by convertPayParams() and
        // isHasJoinQQGroup().
        getUserInfo().set("game_id", gameId);
        // 配置一些登录接口初始信息
        init();
        ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "channel_id", String.valueOf(getPlatform()));
        // 初始化设备信息
        ZTDeviceUtil.initDeviceInfo(mActivity);
        // 首次运行：上报激活，记录安装时间与版本
        String versionName = ZTDeviceInfo.getInstance().getAppVersionName();
        // LATESTVERSION is compared with equals(""), so the stored value must be non-null; an
        // empty value marks the first run.
        String latestVersion = ZTSharedPrefs.getString(mActivity, ZTConsts.LATESTVERSION);
        // First run: fire the activation request, set firstrun, record the install time and save
        // the current version, so later runs take the else branch. Example: stored "1.2" with the
        // app at "1.3" only rewrites the stored version and sends no activation.
        if (latestVersion.equals("")) {
            RequestParams params = new RequestParams();
            params.put("channel", String.valueOf(getPlatform()));
            params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            params.put("game_id", gameId);
            ZTLog.i("initQuadaNia", "首次运行，激活：" + ZTConsts.Config.ACTIVE_URL + "?" + params.toString());
            // The response handler does nothing with the result, and LATESTVERSION is written
            // right after regardless, so a failed activation is not sent again on the next launch.
            new AsyncHttpClient().get(ZTConsts.Config.ACTIVE_URL, params, new AsyncHttpResponseHandler());
            getUserInfo().set("firstrun", "1");
            ZTSharedPrefs.putPair(mActivity, ZTConsts.FIRSTINSTALLTIME,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            ZTSharedPrefs.putPair(mActivity, ZTConsts.LATESTVERSION, versionName);
        } else if (!latestVersion.equals(versionName)) {
            ZTSharedPrefs.putPair(mActivity, ZTConsts.LATESTVERSION, versionName);
        }
        // 获取游戏配置，写入 GAMECONFIG
        ZTBaseUtils.requestGameConfig(mActivity, SDK_VERSION_NAME);
        ZTLog.i("initQuadaNia", "开始解析版本号...");
        try {
            // Game ids "5008" and "5010" get factory listener 3 and every other id gets 4; if the
            // chosen call throws, the catch falls back to 4.
            if("5008".equals(gameId) || "5010".equals(gameId)){
                mGameListener = QuadaNiaFactory.getInstance(3);
                ZTLog.i("initQuadaNia", "接入的版本是: 3");
            }else{
                mGameListener = QuadaNiaFactory.getInstance(4);
                ZTLog.i("initQuadaNia", "接入的版本是: 4");
            }
        } catch (Exception e) {
            // If getInstance(4) throws here too, the exception leaves initQuadaNia() with
            // mGameListener still unset.
            mGameListener = QuadaNiaFactory.getInstance(4);
            ZTLog.e("initQuadaNia", "<----- 没有配置版本属性config.sdk.v，默认版本为4 ----->");
        }
    }

    /**
     * 游戏登陆销毁，在退出游戏时调用
     */
    public void destroyQuadaNia() {
        // Base version only logs; subclasses that hold channel resources override it.
        ZTLog.i("destroyQuadaNia", "开始调用登陆方法  ");
    }

    /**
     * 游戏登陆接口，游戏在有登录需要时调用
     * @param zoneId 游戏中区id
     * @param zoneName 游戏中区名称
     * @param isAutoLogin 是否自动登陆
     */
    public void loginQuadaNia(String zoneId, String zoneName,
            boolean isAutoLogin) {
        // Only records the zone and a millisecond timestamp; the channel login itself belongs to
        // subclass overrides.
        getUserInfo().set("zoneId", zoneId);
        getUserInfo().set("zoneName", zoneName);
        ZTSharedPrefs.putPair(mActivity, "last_login_time",
                String.valueOf(System.currentTimeMillis()));
        ZTLog.i("loginQuadaNia", "开始调用登陆方法  ,线程id: " + Thread.currentThread().getId());
    }
    /**
     * 游戏区服设置，游戏在内游戏选区时调用
     * @param zoneId 游戏中区id
     */
    public void setZoneId(final String zoneId){
    	// The write is posted to the UI thread, so when called from a worker thread a read of
    	// zoneId right after this call can still see the old value.
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUserInfo().set("zoneId", zoneId);
				ZTLog.i("setZoneId", "设置区id");
			}
		});
    }

    /**
     * 设置玩家登陆信息接口，玩家在成功登陆后调用
     * @param roleId 游戏中角色id
     * @param roleName 游戏中角色名称
     * @param roleLevel 游戏中角色等级
     * @param zoneId 游戏中角色当前所在区id
     * @param zoneName 游戏中角色当前所在区名称
     * @param extra 扩展信息
     */
    public void loginOkQuadaNia(String roleId, String roleName,
            String roleLevel, String zoneId, String zoneName,
            Map<String, Object> extra) {
        // Overwrites the zone stored by loginQuadaNia() with the role's current zone; extra is not
        // used in the base version, and any exception, including one from the rate measurement, is
        // dropped.
        try {
            ZTLog.i("loginOkQuadaNia", "开始调用 登陆成功方法 ");
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", roleLevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
            // 检测网络速率
            ZTBaseUtils.measureNetworkRate(mActivity, SDK_VERSION_NAME);
        } catch (Exception e) {
        }
    }
    
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        // Same as the six-argument form with a null extra map.
        loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    /**
     * 设置角色信息接口，玩家创建角色时调用
     * @param roleId 游戏中角色id
     * @param roleName 游戏中角色名称
     * @param roleLevel 游戏中角色等级
     * @param zoneId 游戏中角色当前所在区id
     * @param zoneName 游戏中角色当前所在区名称
     * @param extra 扩展信息
     */
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName, Map<String, Object> extra) {
        // Stores the same five keys as loginOkQuadaNia() but starts no network measurement.
        try {
            ZTLog.i("createRoleQuadaNia", "调用创建角色 ");
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", roleLevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Exception e) {
        }
    }
    
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId,
            String zoneName) {
        createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName , null);
    }

    /**
     * 角色升级接口，玩家角色等级升级时调用
     * @param roleId 游戏中角色id
     * @param roleName 游戏中角色名
     * @param zoneId 游戏中角色当前所处区id
     * @param zoneName 游戏中角色当前所处区名称
     * @param roleLevel 游戏中角色等级
     * @param extra 扩展信息
     */
    public void roleLevelUpQuadaNia(String roleId, String roleName,
            String zoneId, String zoneName, String roleLevel,
            Map<String, Object> extra) {
         // Parameter order differs from the other role methods: zone id and zone name come before
         // the level.
         try {
                ZTLog.i("roleLevelUpQuadaNia", "调用角色升级 ");
                getUserInfo().set("charid", roleId);
                getUserInfo().set("charname", roleName);
                getUserInfo().set("charlevel", roleLevel);
                getUserInfo().set("zoneId", zoneId);
                getUserInfo().set("zoneName", zoneName);
        } catch (Exception e) {
        }
    }
    
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int roleLevel) {
        try {
            // The int level is turned into its decimal string, e.g. 12 becomes "12", before the
            // string overload runs.
            roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, String.valueOf(roleLevel), null);
        } catch (Exception e) {
        }
    }

    /**
     * 判断是否已经登陆成功
     */
    public boolean isLogined() {
        // Login state is only the presence of accid in the shared user info; logoutQuadania()
        // resets it to null.
        if (getUserInfo().get("accid") != null) {
            return true;
        }
        return false;
    }

    /**
     * 游戏登陆接口，游戏切换账号时使用
     */
    public void switchAccountQuadaNia() {
        ZTLog.i("switchAccountQuadaNia", "开始切换账号  ");
    }

    /**
     * 根据渠道和设备信息生成支付订单信息
     */
    public ZTPayInfo convertPayOrder() {
        // Fills only channel, OS and device fields on a fresh record; the game still sets order
        // id, amount and the rest before paying.
        ZTPayInfo mZTPayInfo = new ZTPayInfo();
        mZTPayInfo.setChannelId(String.valueOf(getPlatform()));// 渠道
        mZTPayInfo.setOsType("android");// 系统
        mZTPayInfo.setDeviceType(ZTDeviceInfo.getInstance().getDeviceModel());// 手机信息
        mZTPayInfo.setDeviceUdid(ZTDeviceInfo.getInstance().getDeviceId());// udid
        mZTPayInfo.setOsVersion(ZTDeviceInfo.getInstance().getOsVersion());
        mZTPayInfo.setAdapter(getAdapter());// 适配器
        return mZTPayInfo;
    }

    /**
     * 
     * 支付接口，玩家充值时调用
     * @param mZTPayInfo 游戏中定义的 ZTPayInfo 订单信息
     */
    public void payOrderQuadaNia(final ZTPayInfo mZTPayInfo) {
        ZTLog.i("payOrderQuadaNia","调用创建订单     ");
        // The record becomes the current pay info before validation, so getPayInfo() returns it
        // even when the order id is rejected below.
        mInstancePayInfo = mZTPayInfo;
        try {
        	if(mZTPayInfo.getJsonExtra() != null ){
        		mInstancePayInfo.setJsonExtra(mZTPayInfo.getJsonExtra());
        		ZTLog.e("payOrderQuadaNia", "订单参数： "+mZTPayInfo.getJsonExtra() +  "order_id" + mZTPayInfo.getOrderId());
        	}
            final String order_id = mZTPayInfo.getOrderId();
            // A null or empty order id ends here with an alert and type 3 with errcode -1; the
            // handler adds order_id to type 3 only when errcode is 0, so this failure message
            // carries none.
            if (order_id == null || order_id.length() == 0) {
                ZTLog.i("payOrderQuadaNia","创建订单失败：");
                ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "创建订单失败");
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                sendMessage(3, msg);
            } else {
                mInstancePayInfo.setOrderId(order_id);
                // Inside this Runnable, type 19 is only queued, while postPayQuadaNia() runs at
                // once. So the subclass's post-payment work starts before the listener receives
                // order 19.
                libBaseHandler.post(new Runnable() {

                    @Override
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
            // Any exception in the block above, e.g. from reading the record's fields, ends in the
            // same type 3 errcode -1 path after an alert.
            ZTLog.i("payOrderQuadaNia","创建订单异常：" + e.getMessage());
            e.printStackTrace();
            ZTGiantCommonUtils.showDialogAlert(mActivity,"错误", "Json解析失败");
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            sendMessage(3, msg);
        }

        // When called on the main thread this line runs before the posted runnable, so type 19 and
        // postPayQuadaNia() always follow the method's return.
        ZTLog.i("payOrderQuadaNia","创建订单结束 。。。");
    }

    /**
     * 
     * 支付接口，玩家充值时调用
     * @param payInfo 游戏中定义的 ZTPayInfo 订单信息
     */
    public boolean payQuadaNia(ZTPayInfo payInfo, String userId, String zoneId,
            String zoneName, String account, String charName) {
        ZTLog.i("payQuadaNia", "开始调用支付方法 ,线程id: " + Thread.currentThread().getId());
        // isPaying() is a test-and-set: the first call marks the payment as running and goes on, a
        // second call before clearPaying() returns false here.
        if (isPaying()) {// 支付进行中时拒绝重复支付
            return false;
        }
        // Caller values overwrite these five fields unconditionally; convertPayParams() then fills
        // only fields that are still empty.
        payInfo.setOpenid(userId);
        payInfo.setZoneId(zoneId);
        payInfo.setServerName(zoneName);
        payInfo.setAccount(account);
        payInfo.setCharName(charName);
        mInstancePayInfo = payInfo;
        convertPayParams(payInfo);
        // postPayQuadaNia() runs only when the channel reports order_state 0. Other states leave the
        // paying flag set.
        mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this, new ZTPayIntf() {

            @Override
            public void payStart() {
            }

            @Override
            public void payEnd(int order_state) {
                if (order_state == 0) {
                    postPayQuadaNia();
                }
            }
        });
        
        // True means the request reached the pay listener, not that the payment succeeded.
        return true;
    }

    /**内购支付接口*/
    public boolean payQuadaNia(ZTPayInfo payInfo) {
        ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "开始调用支付方法");
        // Login is checked before isPaying(), so a logged-out call returns without setting the
        // paying flag; in the other order it would block later payments.
        if (!isLogined()) {
            return false;
        }
        if (isPaying()) {// 支付进行中时拒绝重复支付
            return false;
        }
        mInstancePayInfo = payInfo;
        // Runs after mInstancePayInfo = payInfo because convertPayParams() writes into
        // mInstancePayInfo while testing payInfo.
        convertPayParams(payInfo);
        // 支付成功则调用 postPayQuadaNia
        mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this, new ZTPayIntf() {

            @Override
            public void payStart() {
            }

            @Override
            public void payEnd(int order_state) {
                if (order_state == 0) {
                    postPayQuadaNia();
                }
            }
        });
        return true;
    }

    // 防止activity finish后再dismiss progress出错
    public void closeProgressBar() {
        // Dismissing a dialog whose activity is finishing can throw, so both the activity and the
        // dialog state are checked first.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }
    // 支付成功后的处理
    protected abstract void postPayQuadaNia();
    // 显示工具栏
    public void toolBarQuadaNia() {
        Log.d("giant", "show toolbar quadania");
    }
    // 隐藏工具栏
    public void hideToolBar() {
        Log.d("giant", "hide toolbar quadania");
    }
    // 横竖屏改变
    public void onConfigurationChangedQuadaNia(Configuration paramConfiguration) {
        Log.d("giant", "onConfigurationChanged quadania");
    }

    /**
     * Feature queries default to false; channel subclasses override them to advertise a quit
     * dialog, account switch or user center.
     */
    public boolean isHasQuitDialog() {
        return false;
    }
    // 是否有切换账号
    public boolean isHasSwitchAccountQuadaNia() {
        return false;
    }
    // 是否有个人中心
    public boolean isHasCenterQuadaNia() {
        return false;
    }
    // 个人中心
    public void enterCenterQuadaNia() {
        ZTLog.i("enterCenterQuadaNia", "开始调用用户中心方法");
    }
    // 生命周期
    public void onPauseQuadaNia() {
        ZTLog.i("onPause", "生命周期方法 onPause 被调用");
    }
    // 生命周期
    public void onStopQuadaNia() {
        ZTLog.i("onStop", "生命周期方法 onStop 被调用");
    }
    // 生命周期
    public void onStartQuadaNia() {
        ZTLog.i("onStart", "生命周期方法 onStart 被调用");
    }
    // 生命周期
    public void onRestartQuadaNia() {
        ZTLog.i("onRestart", "生命周期方法 onRestart 被调用");
    }
    // 生命周期
    public void onResumeQuadaNia() {
        ZTLog.i("onResume", "生命周期方法 onResume 被调用");
    }
    // 生命周期
    public void onSaveInstanceStateQuadaNia(Bundle outState) {
        ZTLog.i("onSaveInstanceStateQuadaNia", "生命周期方法 onSaveInstanceStateQuadaNia 被调用");
    }
    // 生命周期
    public void onSaveInstanceState(Bundle paramBundle) {
        ZTLog.i("onSaveInstanceState", "生命周期方法 onSaveInstanceState 被调用");
    }

    // 根据方法名反射调用当前实例的方法
    public void callMethodByName(String funName, JSONObject param_json) {
        // Looks up a public method taking one JSONObject on the singleton's runtime class, so
        // subclass methods are reachable by name; a missing method, wrong signature or exception
        // thrown by the target is printed and dropped.
        try {
            Method method = IZTLibBase.getInstance().getClass()
                    .getMethod(funName, JSONObject.class);
            method.invoke(getInstance(), param_json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Activity返回结果
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        ZTLog.i("onActivityResult", " 方法 onActivityResult 被调用");
    }

    // Newintent
    public void onNewIntentQuadaNia(Intent paramIntent) {
        ZTLog.i("onNewIntent", " 方法 onNewIntent 被调用");
    }

    /**
     * Only queues type 4 with errcode 0 for the listener; no state is released here.
     */
    public void quitQuadaNia() {
        ZTLog.i("quit", " 方法 quit 被调用");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(4, msg);
    }

    public final void enableDebugMode() {
        isPrintLog = true;
        mDebugMode = true;
    }

    /**
     * Reports the logging flag, set by enableDebugMode() or a non-empty config.log.
     */
    public final boolean getDebugMode() {
        return isPrintLog;
    }

    private boolean isPrintLog = false;

    /**
     * Static singletons shared by the whole process; they live until delInstance().
     */
    private static IZTLibBase mInstanceLib = null;
    private static ZTUserInfo mInstanceUserInfo = null;
    private static ZTPayInfo mInstancePayInfo = null;

    static synchronized public boolean newInstance(Activity ac) {
        // The user info is rebuilt on every call, so values from an earlier session such as accid
        // or zone are discarded even when the SDK instance is reused.
        newUserInfoInstance(); // 创建用户信息实例
        try {
            Properties pro = new Properties();
            // If the asset is missing or unreadable, the IOException is printed and the user info
            // keeps only what the constructor left in it.
            InputStream inputStream = ac.getAssets().open("ztsdk_config.properties");
            pro.load(inputStream);// Properties默认支持 KEY-VALUE形式的数据导入
            inputStream.close();
            mInstanceUserInfo.putAll(pro);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通过无参构造函数（包括私有的）反射创建渠道实现类
        if (mInstanceLib == null) {
            Constructor<?> c;
            try {
                // The class named by config.sdk.class needs a no-argument constructor of any
                // visibility; setAccessible lets a private one be used.
                c = Class.forName(mInstanceUserInfo.get("config.sdk.class"))
                        .getDeclaredConstructor();
                c.setAccessible(true);
                Object obj = c.newInstance();
                // An object that is not an IZTLibBase is discarded, leaving mInstanceLib null so
                // the method returns false.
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
        // The activity is rebound on every call, also when the instance already existed, so a new
        // activity calling newInstance() replaces mActivity and mGameActivity.
        if (mInstanceLib != null) {
            mInstanceLib.mActivity = ac;
            mInstanceLib.mGameActivity = ac;
        }
        if (mInstanceLib != null)
            return true;
        else
            return false;

    }

    /**
     * On any reflection failure mInstanceUserInfo keeps its previous value, which is null on the
     * first call.
     */
    private static void newUserInfoInstance() {
        // 通过无参构造函数（包括私有的）反射创建
        Constructor<?> c;
        try {
            c = ZTUserInfo.class.getDeclaredConstructor();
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

    // 释放IZTLibBase单例
    synchronized static public void delInstance() {
        // After this, getInstance(), getUserInfo() and getPayInfo() return null, and methods that
        // read user info need a fresh newInstance() first.
        mInstanceLib = null;
        mInstanceUserInfo = null;
        mInstancePayInfo = null;
    }

    /**
     * Null before newInstance() succeeds and after delInstance().
     */
    static public IZTLibBase getInstance() {
        return mInstanceLib;
    }

    static public ZTUserInfo getUserInfo() {
        return mInstanceUserInfo;
    }

    static public ZTPayInfo getPayInfo() {
        return mInstancePayInfo;
    }

    protected IZTListener mListener = null;
    protected Activity mActivity;
    protected Activity mGameActivity;
    /**
     * Set only by setActivity(); newInstance() leaves it untouched.
     */
    protected Activity mLoginActivity;
    protected String mAppName;
    protected int mTencentLoginType;
    protected boolean mIsLandScape;

    /**
     * Replaces mActivity used for prefs, dialogs and UI-thread posts, but not mGameActivity.
     */
    public void setActivity(Activity ac) {
        mActivity = ac;
        mLoginActivity = ac;
    }

    public boolean isLandscape() {
        return mIsLandScape;
    }

    /**
     * Guarded by this instance's lock through isPaying() and clearPaying().
     */
    private boolean paying = false;

    public final Context getContext() {
        return mActivity;
    }

    public final String getAppName() {
        return mAppName;
    }

    /**
     * Always enqueued on the main looper, so delivery is asynchronous even from the main thread,
     * and messages reach the listener in the order sent.
     */
    public final void sendMessage(int msgType, ZTMessage message) {
        Message msg = libBaseHandler.obtainMessage();
        msg.what = msgType;
        msg.obj = message;
        libBaseHandler.sendMessage(msg);
    }

    public Handler getBaseHandler() {
        return libBaseHandler;
    }

    /**
     * Runnables posted to this handler also pass through dispatchMessage(); their msg.obj is not a
     * ZTMessage, so they stop at the type check after running in super.
     */
    private Handler libBaseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mListener == null)
                return;
            if (!(msg.obj instanceof ZTMessage))
                return;

            ZTMessage data = (ZTMessage) msg.obj;
            // Only successful messages are enriched: type 1 gets device fields, type 3 gets the
            // current order id.
            if (data.errcode == 0) {
                if (1 == msg.what) {
                    try {
                        // The model is URL-encoded as UTF-8, so a model such as "AB 12" is sent as
                        // "AB+12".
                        data.put("mobile_type",
                                URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(),
                                        "UTF-8"));
                        data.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                        data.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                        data.put("mac", ZTDeviceInfo.getInstance().getAppMac());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (3 == msg.what) {
                    try {
                        // If no pay record exists yet the exception is printed and the type 3
                        // message goes out without order_id.
                        data.put("order_id", mInstancePayInfo.getOrderId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ZTLog.i("libBaseHandler", "dispatchMessage, what:" + msg.what + ", errcode: "
                    + data.errcode);
            if(data.getJson_obj() != null){
            	ZTLog.i("libBaseHandler", "message: " + data.getJson_obj().toString());
            }
            mListener.onFinished(msg.what, data.errcode, data.getJson_obj());
        }
    };

    /**
     * Example: with paying false the call returns false and sets it to true; every later call
     * returns true until clearPaying() resets it.
     */
    synchronized private boolean isPaying() {
        boolean ret = paying;
        if (!paying)
            paying = true;
        return ret;
    }

    /**
     * The only reset of the paying flag; the pay flows above never clear it themselves.
     */
    synchronized public void clearPaying() {
        paying = false;
    }
    public boolean isDebugMode() {
        return mDebugMode;
    }
    

    /** 查询游戏内点卡余额接口 */
    public void queryTencentGamePoint() {
    }
    /** 创建订单支付成功后的通知接口 */
    public void noticeQuadaNiaService(){
    }
    /** 创建订单接口，支付成功后调用 noticeQuadaNiaService */
    public boolean createOrderQuadaNia(ZTPayInfo payInfo) {
    	// Same guards and field completion as payQuadaNia(ZTPayInfo), but a state-0 result calls
    	// noticeQuadaNiaService() instead of postPayQuadaNia().
    	Log.d("giant", "createOrderQuadaNia");
        ZTLog.i("createOrderQuadaNia(ZTPayInfo payInfo)", "开始调用创建订单方法");
        if (!isLogined()) {
            return false;
        }
        if (isPaying()) {// 支付进行中时拒绝重复支付
            return false;
        }
        mInstancePayInfo = payInfo;
        convertPayParams(payInfo);
        // 支付成功则调用 noticeQuadaNiaService
        mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this, new ZTPayIntf() {

            @Override
            public void payStart() {
            }

            @Override
            public void payEnd(int order_state) {
                if (order_state == 0) {
                    noticeQuadaNiaService();
                }
            }
        });
        return true;
    }
    /** 是否显示游戏对话框 */
    public boolean isDisplayGameDialog() {
        return false;
    }
    /** 清理后台进程内存 */
    public void reclaimMemory() {
        // Kills the packages of every process whose importance number is above IMPORTANCE_SERVICE,
        // that is, less important than a service; killBackgroundProcesses needs the
        // KILL_BACKGROUND_PROCESSES permission.
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processItem : processInfoList) {
            if (processItem.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                for (String item : processItem.pkgList) {
                    am.killBackgroundProcesses(item);
                }
            }
        }
    }
    /** 绑定手机接口 */
    public void bindMobileQuadaNia() {
        Log.d("giant", "bind mobile quadania");
    }
    
    // 网络回调接口
    public interface ZTNetCallBack {
        /**
         * Results arrive as a Bundle; getZoneIdforServices() passes its own callback argument
         * rather than mICallBack.
         */
        public void callBack(Bundle bundle);
    }
    public ZTNetCallBack mICallBack;

    public void setmICallBack(ZTNetCallBack callBack) {
        mICallBack = callBack;
    }

    /** 保存区服到服务器 */
    public void saveZoneId(String openId, String gameId, String zoneId) {
        // Delegates to the helper with the current activity.
        ZTBaseUtils.saveZoneId(mActivity, openId, gameId, zoneId);
    }

    /** 从服务器查询区服，回调 Bundle 的 "zoneid"，失败时为空 */
    public void getZoneIdforServices(String openId, String gameId, ZTNetCallBack iCallBack) {
        ZTBaseUtils.getZoneIdforServices(mActivity, openId, gameId, iCallBack);
    }

    /** 查询是否已加入QQ群 */
    public void isHasJoinQQGroup() {
        // game_id comes from the user info written in initQuadaNia(), so it is unset before that
        // call.
        String gameid = getUserInfo().get("game_id");
        int channelid = getPlatform();
        ZTBaseUtils.isHasJoinQQGroup(gameid, channelid);
    }

    /** 加入QQ群 */
    public void joinQQGroup() {
        ZTBaseUtils.joinQQGroup(mActivity);
    }

    /**
     * 实名认证接口
     */
    public void realNameRegisterQuadaNia() {
    }
    /**
     * 防沉迷查询
     */
    public void antiAddictionQueryQuadaNia() {
    }

    /** 设置角色id和角色名称*/
    @Deprecated
    public void setUidAndRoleId(String uid, String RoleId) {

    }
    
    /**
     * 打开论坛
     */
    public void openBBSZTGame(String gameid, String channelid) {
        // The current login state is passed along with the ids.
        ZTBaseUtils.openBBSZTGame(mActivity, gameid, channelid, isLogined());
    }
    /** 充值成功回调接口 */
    public void payNotify(String amount, String order, String description) {
    }
    /** 是否有外挂接口 */
    public void isHasWaiGua(String gameid , int channelid){
        ZTBaseUtils.isHasWaiGua(mActivity, gameid ,channelid);
    }

    
    /**
     * 获取登录用户信息
     */
    public GiantUserInfo getLoginUserInfo(){
    	// Never returns null: a logged-out caller gets an empty object, and an exception while
    	// reading prefs leaves the fields read so far.
    	GiantUserInfo mGiantUserInfo = new GiantUserInfo();
    	if(!isLogined())
    		return mGiantUserInfo;
    	try{
    		mGiantUserInfo.setAccid(ZTSharedPrefs.getString(mActivity, "covert_accid"));
    		mGiantUserInfo.setChannel(String.valueOf(getPlatform()));
    		mGiantUserInfo.setSign(ZTSharedPrefs.getString(mActivity, "sign"));
    		mGiantUserInfo.setToken(ZTSharedPrefs.getString(mActivity, "token"));
    		mGiantUserInfo.setEntity(ZTSharedPrefs.getString(mActivity, "giant_entity"));
    		
    	}catch(Exception e){
    		
    	}
    	return mGiantUserInfo;
    }
    
    /**
     * 补全支付信息中为空的字段
     */
    private void convertPayParams(ZTPayInfo payInfo) {
        // Each test reads payInfo but writes mInstancePayInfo; every caller assigns
        // mInstancePayInfo = payInfo first, so both name the same record.
        if(TextUtils.isEmpty(payInfo.getAdapter())){
            mInstancePayInfo.setAdapter(getAdapter());
        }
        if (TextUtils.isEmpty(payInfo.getChannelId())) {
            mInstancePayInfo.setChannelId(String.valueOf(getPlatform()));
        }
        if(TextUtils.isEmpty(payInfo.getServerName())){
            mInstancePayInfo.setServerName(IZTLibBase.getUserInfo().get("zoneName"));
        }
        if(TextUtils.isEmpty(payInfo.getZoneId())){
            mInstancePayInfo.setZoneId(IZTLibBase.getUserInfo().get("zoneId"));
        }
        if(TextUtils.isEmpty(payInfo.getCharName())){
            mInstancePayInfo.setCharName(IZTLibBase.getUserInfo().get("charname"));
        }
        if(TextUtils.isEmpty(payInfo.getGameId())){
            mInstancePayInfo.setGameId(IZTLibBase.getUserInfo().get("game_id"));
        }
        if(TextUtils.isEmpty(payInfo.getOpenid())){
            mInstancePayInfo.setOpenid(IZTLibBase.getUserInfo().get("accid"));
        }
        if(TextUtils.isEmpty(payInfo.getAccount())){
            // With no account given, a last login type of "network" takes networkaccount from
            // prefs; any other type uses the stored account value.
            String lastLoginType = ZTSharedPrefs.getString(mActivity, "lastlogintype");
            if(lastLoginType.equals("network")){
                mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "networkaccount"));
            }else{
                String account = ZTSharedPrefs.getString(mActivity, "account");
                if(account != ""){
                    mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "account"));
                }
            }
        }
    }

}
