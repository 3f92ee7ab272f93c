/*
 * Single callback through which the SDK hands every numbered result to the game.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * 游戏的回调：what 为消息类型（1 登录，3 支付，4 退出，7 注销，19 订单创建，20 QQ群，24 外挂检测）
 */
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject json);
}
