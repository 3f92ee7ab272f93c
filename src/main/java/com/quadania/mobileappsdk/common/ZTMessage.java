/*
 * Carries a message's errcode (0 unless set) and its JSON payload; put adds one key and swallows
 * JSONException, and getJson_obj returns the same live object.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发给游戏的消息：errcode 与 JSON 内容，经 IZTListener.onFinished 送达
 */
public class ZTMessage {
    public int errcode;
    private JSONObject json_obj = new JSONObject();

    public void put(String key, Object value) {
        try {
            json_obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }
}
