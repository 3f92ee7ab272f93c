/*
 * Exercises IZTLibBase calls outside login and pay on a Robolectric activity from GameTestBase. It
 * covers role and zone reports written into user info, validators and their toasts, dialogs and
 * the reused progress dialog, calling channel methods by name, memory reclaim, version and debug
 * flags, the declared service and the parameter helpers. Toasts and dialogs appear only after the
 * main looper is idled, which is why most checks follow an idle.
 */
package com.quadania.mobileappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTService;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.sdk.QuadaNiaChannel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Role reports, input checks, UI helpers, extensions, clean-up, versions, service, tools. */
public class GameCallsTest extends GameTestBase {

    /** A channel with an extension method and the PreOrder hook. */
    public static class ExtChannel extends QuadaNiaChannel {
        /**
         * Static, so the test can read what share received without holding the channel instance.
         */
        static JSONObject shared;

        public void share(JSONObject json) {
            shared = json;
        }

        /**
         * The payment test expects this value, "pre-1", in the /service/create request, so the
         * channel id from the test config parses to 1.
         */
        public void PreOrder(RequestParams params) {
            params.put("channel_extra", "pre-" + getPlatform());
        }
    }

    /**
     * User info is read through the static getter, so each check sees the fields the last report
     * wrote.
     */
    private static ZTUserInfo user() {
        return IZTLibBase.getUserInfo();
    }

    @Test
    public void roleAndZoneReports() {
        init("6001");
        sdk.setZoneId("z9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("z9", user().get("zoneId"));
        // Each report overwrites the role fields, so later asserts see only the newest role and
        // zone.
        sdk.loginOkQuadaNia("r1", "hero", "1", "z1", "zone one");
        assertEquals("r1|hero|1|z1", user().get("charid") + "|" + user().get("charname") + "|" + user().get("charlevel") + "|" + user().get("zoneId"));
        sdk.createRoleQuadaNia("r2", "mage", "2", "z2", "zone two");
        assertEquals("mage|zone two", user().get("charname") + "|" + user().get("zoneName"));
        // The int overload stores the level as text: 12 becomes "12".
        sdk.roleLevelUpQuadaNia("r2", "mage", "z2", "zone two", 12);
        assertEquals("12", user().get("charlevel"));
        // This overload also moves the zone, so zoneId changes from z2 to z3.
        sdk.roleLevelUpQuadaNia("r2", "mage", "z3", "zone three", "13", null);
        assertEquals("13|z3", user().get("charlevel") + "|" + user().get("zoneId"));
    }

    @Test
    public void inputChecksNameTheFault() {
        assertTrue(ZTGiantCommonUtils.loginValidate(activity, "user", "pw"));
        // A failed check returns false and shows a toast naming the problem, which can be read
        // only after idling.
        assertFalse(ZTGiantCommonUtils.loginValidate(activity, "", "pw"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(ZTGiantCommonUtils.registValidate(activity, "user", "abc123"));
        // Only the password differs from the passing call: "abc" fails where "abc123" passes.
        assertFalse(ZTGiantCommonUtils.registValidate(activity, "user", "abc"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("密码格式错误，请输入数字或者字母", ShadowToast.getTextOfLatestToast());
        assertFalse(ZTGiantCommonUtils.registerPhoneValidate(activity, "13800000000", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ZTGiantCommonUtils.changePasswordBySMSValidate(activity, "13800000000", "1234", "bad pw!"));
        assertFalse(ZTGiantCommonUtils.changePasswordValidate(activity, "user", "", "abc123"));
        assertTrue(ZTGiantCommonUtils.changePasswordValidate(activity, "user", "old123", "abc123"));
        // Expects the lower-case 32-character hex MD5 digest of "123456".
        assertEquals("e10adc3949ba59abbe56e057f20f883e", ZTGiantCommonUtils.getMD5Str("123456"));
    }

    @Test
    public void toastAlertAndProgress() {
        ZTToast.showShort(activity, "短提示");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("短提示", ShadowToast.getTextOfLatestToast());
        ZTGiantCommonUtils.showDialogAlert(activity, "错误", "创建订单失败");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ProgressDialog progress = ZTProgressUtil.show(activity, "", "登录中...");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());
        // Putting the dialog in mProgress lets closeProgressBar dismiss it directly.
        sdk.mProgress = progress;
        sdk.closeProgressBar();
        assertFalse(progress.isShowing());
        // For the same activity, show returns the same dialog even after it was dismissed; once
        // that activity finishes, a new activity gets a new dialog.
        assertSame(progress, ZTProgressUtil.show(activity, "", "登录中..."));
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotSame(progress, ZTProgressUtil.show(next, "", "登录中..."));
    }

    @Test
    public void channelExtensionsRunByName() throws Exception {
        // Seeds the private static mInstanceLib with an ExtChannel before newInstance, so that
        // getInstance returns it.
        Field instance = IZTLibBase.class.getDeclaredField("mInstanceLib");
        instance.setAccessible(true);
        instance.set(null, new ExtChannel());
        IZTLibBase.newInstance(activity);
        sdk = IZTLibBase.getInstance();
        sdk.callMethodByName("share", new JSONObject().put("text", "hi"));
        assertEquals("hi", ExtChannel.shared.getString("text"));
        // An unknown name must not throw; the test simply carries on.
        sdk.callMethodByName("noSuchMethod", new JSONObject());

        login("6001");
        ZTPayInfo payInfo = new ZTPayInfo();
        payInfo.setAmount(100);
        sdk.payQuadaNia(payInfo);
        message(3);
        // Payment needs a prior login; once message 3 arrives, the order-creation request must
        // carry PreOrder's parameter.
        assertEquals("pre-1", lastRequest("/service/create").params.get("channel_extra"));
    }

    @Test
    public void reclaimMemoryKillsLessImportantProcesses() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // One cached and one foreground process; only the cached package should be killed.
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo("com.other", 2, new String[] {"com.other"});
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo shown = new ActivityManager.RunningAppProcessInfo("com.shown", 3, new String[] {"com.shown"});
        shown.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Arrays.asList(cached, shown));
        sdk.reclaimMemory();
        // Robolectric records the package last passed to killBackgroundProcesses.
        assertEquals("com.other", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void versionsDebugAndLifecycle() {
        assertEquals("4.6.1", sdk.getSDKVersion());
        assertEquals(460, sdk.getSDKVersionCode());
        assertEquals("1.0.0", sdk.getFrameworkVersion());
        assertEquals("0.0.0", sdk.getChannelSDKVersion());
        assertFalse(sdk.getDebugMode());
        assertFalse(sdk.isDebugMode());
        // Enabling debug mode flips both getters, which must agree.
        sdk.enableDebugMode();
        assertTrue(sdk.getDebugMode());
        assertTrue(sdk.isDebugMode());
        // The lifecycle forwarders only need to run without throwing on these plain arguments.
        sdk.onResumeQuadaNia();
        sdk.onPauseQuadaNia();
        sdk.onNewIntentQuadaNia(new Intent());
        sdk.onActivityResultQuadaNia(1, 0, null);
    }

    @Test
    public void serviceIsDeclaredAndGivesNoBinder() throws Exception {
        assertNotNull(activity.getPackageManager().getServiceInfo(new ComponentName(activity, ZTService.class), 0));
        // The service must be declared in the manifest and refuse binding by returning null.
        assertNull(Robolectric.buildService(ZTService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void serviceCheckAndParams() {
        // No running-service entry exists yet, so the check stays false until LogHTTPService is
        // listed.
        assertFalse(ZTBaseUtils.isServiceRunning(activity));
        ActivityManager.RunningServiceInfo log = new ActivityManager.RunningServiceInfo();
        log.service = new ComponentName(activity, "com.quadania.mobileappsdk.sdk.logserver.LogHTTPService");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(log));
        assertTrue(ZTBaseUtils.isServiceRunning(activity));
        RequestParams params = new RequestParams();
        // setParams takes the value first, then the key; the empty value is skipped, so only name
        // is encoded.
        ZTBaseUtils.setParams("a b", "name", params);
        ZTBaseUtils.setParams("", "empty", params);
        assertEquals("name=a+b", params.toString());
    }
}
