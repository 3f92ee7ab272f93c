package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTMessage;

import org.json.JSONObject;

/**
 * Login result. QuadaNia4 reads openid, token and account, and fills message only when
 * "send_message" is set.
 */
public class ZTSDK {
    public String access_token;
    public String account;
    public String account_3rd;
    public String auth_code;
    public int code;
    public String data_access_token;
    public String data_openid;
    public JSONObject jsonObject;
    public ZTMessage message;
    public String openid;
    public String quid;
    public String token;
    public String uid;
}
