/*
 * Mutable bean for one order, handed by the game to payQuadaNia; QuadaNiaChannel later reads the
 * order id and amount through getPayInfo. Every reference field starts null and amount starts 0,
 * and no setter checks its input, so an unset field stays null until something fills it.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * 订单信息：游戏填写金额（单位：分）、商品、扩展信息与 token，其余由 SDK 补全
 */
public class ZTPayInfo {
    private String channelId;
    private String osType;
    private String deviceType;
    private String deviceUdid;
    private String osVersion;
    private String adapter;
    /**
     * Read by QuadaNiaChannel for ChannelSDK.pay, so it must be set before postPayQuadaNia runs;
     * the example game never sets it.
     */
    private String orderId;
    private String openid;
    private String zoneId;
    private String serverName;
    private String account;
    private String charName;
    private String gameId;
    /**
     * Whole hundredths of the currency unit as an int: the example's 600 is 6.00, and the channel
     * passes it unchanged to ChannelSDK.pay.
     */
    private int amount;
    private String productId;
    /**
     * Display text beside productId; the example pairs "gems.60" with "60 gems".
     */
    private String productName;
    /**
     * Free-form text kept apart from jsonExtra; both are only stored and returned here.
     */
    private String extra;
    private String token;
    private JSONObject jsonExtra;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAdapter() {
        return adapter;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Returns 0 if setAmount was never called.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject getJsonExtra() {
        return jsonExtra;
    }

    /**
     * The getter returns the very object set here, so later changes by the caller show through it.
     */
    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }
}
