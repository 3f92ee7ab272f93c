/*
 * Maps a login response JSONObject onto a new ZTSDK and keeps the whole object in jsonObject:
 * parseJson4 reads entity, token and data, while parseJson3 reads top-level fields and extra.
 */
package com.quadania.mobileappsdk.sdk;

import org.json.JSONObject;

public class ParseJson {

	/**
	 * 解析v4接口的json数据包
	 */
	public static ZTSDK parseJson4(JSONObject json_data) {
		ZTSDK sdk = new ZTSDK();
		try {
			JSONObject extra_json = null;
			sdk.jsonObject = json_data;
			// getJSONObject throws when entity is absent; the catch then returns the sdk with only
			// jsonObject set.
			String openid = json_data.getJSONObject("entity").optString("openid");
			String account = json_data.getJSONObject("entity").optString("account");
			String token = json_data.optString("token");
			sdk.openid = openid;
			sdk.account = account;
			sdk.token = token;
			if (json_data.has("data")) {
				extra_json = json_data.optJSONObject("data");
				// optJSONObject gives null when data isn't an object, so those fields stay unset;
				// absent keys elsewhere come back from optString as empty strings.
				if (extra_json != null) {
					String quid = extra_json.optString("quid");
					String access_token = extra_json.optString("access_token");
					sdk.quid = quid;
					sdk.access_token = access_token;
					// data_openid is kept apart from openid, which came from entity.
					sdk.data_openid = extra_json.optString("openid");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sdk;
	}
	
	/**
	 * 解析v3接口的json数据包
	 */
	public static ZTSDK parseJson3(JSONObject json_data) {
		ZTSDK sdk = new ZTSDK();
		try {
			JSONObject extra_json = null;
			sdk.jsonObject = json_data;
			sdk.account = json_data.optString("account");
			sdk.token = json_data.optString("token");
			sdk.auth_code = json_data.optString("auth_code");
			sdk.uid = json_data.optString("uid");
			if (json_data.has("extra")) {
				extra_json = json_data.optJSONObject("extra");
				if (extra_json != null) {
					sdk.account_3rd = extra_json.optString("account_3rd");
					sdk.access_token = extra_json.optString("access_token");
					sdk.quid = extra_json.optString("quid");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdk;
	}
}
