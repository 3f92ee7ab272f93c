/*
 * Extends IZTLibBase with a channel SDK. initQuadaNia creates the ChannelSDK from the app id and
 * key in user info. loginQuadaNia runs the channel login and passes its user id and token to
 * convertAccount. postPayQuadaNia sends the current order to the channel's pay and reports the
 * outcome as message 3. mChannelSDK is set only in initQuadaNia, so login and pay need init first.
 */
package com.quadania.mobileappsdk.sdk;

import com.channelsdk.ChannelSDK;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.util.HashMap;

/**
 * 渠道接入：ztsdk_config.properties 的 config.sdk.class 指向本类，
 * 由渠道SDK登录、支付，再经 QuadaNia3/4 换取账号
 */
public class QuadaNiaChannel extends IZTLibBase {

    private ChannelSDK mChannelSDK;

    @Override
    public int getPlatform() {
        // The channel id in user info must be a decimal integer; otherwise parseInt throws
        // NumberFormatException.
        return Integer.parseInt(getUserInfo().get(ZTConsts.Config.CHANNELID));
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape,
            IZTListener listener) {
        super.initQuadaNia(gameId, appName, isLandScape, listener);
        mChannelSDK = ChannelSDK.init(getUserInfo().get(ZTConsts.Config.APPID),
                getUserInfo().get(ZTConsts.Config.APPKEY));
    }

    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        mChannelSDK.login(mActivity, new ChannelSDK.LoginCallback() {
            @Override
            public void onLogin(String userId, String token) {
                ZTLog.i("loginQuadaNia", "渠道登录成功：" + userId);
                HashMap<String, Object> extraMap = new HashMap<String, Object>();
                extraMap.put("openid", userId);
                extraMap.put("token", token);
                // ZTConvertSimple turns the account conversion result into message 1 for the game.
                mGameListener.convertAccount(mActivity, QuadaNiaChannel.this, extraMap,
                        new HashMap<String, Boolean>(), new ZTConvertSimple());
            }
        });
    }

    @Override
    protected void postPayQuadaNia() {
        ZTPayInfo payInfo = getPayInfo();
        mChannelSDK.pay(mActivity, payInfo.getOrderId(), payInfo.getAmount(),
                new ChannelSDK.PayCallback() {
                    @Override
                    public void onPay(String orderId, boolean paid) {
                        ZTLog.i("postPayQuadaNia", "渠道支付结果：" + orderId + " " + paid);
                        ZTMessage msg = new ZTMessage();
                        // Paid maps to errcode 0 and anything else to -1; the orderId the channel
                        // returns is only logged.
                        msg.errcode = paid ? 0 : -1;
                        sendMessage(3, msg);
                    }
                });
    }
}
