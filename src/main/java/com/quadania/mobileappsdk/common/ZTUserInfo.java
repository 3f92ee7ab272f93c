/*
 * Holds user attributes as a string-to-string map, filled from a Properties object, from a JSON
 * object string, or one entry at a time through set. A later write to the same key replaces the
 * earlier one, so the order of the loads decides which value wins.
 */
package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户信息
 * 
 */
public final class ZTUserInfo {

	private Map<String, String> props;

	private ZTUserInfo() {
		props = new HashMap<String, String>();
	}

	/**
	 * 
	 * 属性查找
	 * 
	 */
	public final String get(String name) {
		return props.get(name);
	}

	/**
	 * 
	 * 属性赋值
	 * 
	 */
	public void set(String name, String value) {
		props.put(name, value);
	}

	public void putAll(Properties pro) {
		Enumeration<?> e = pro.propertyNames();
		while (e.hasMoreElements()) {
			// propertyNames also lists keys that come only from the defaults, and getProperty
			// resolves those too.
			String key = (String) e.nextElement();
			props.put(key, pro.getProperty(key));
		}
	}

	// Nested objects are flattened one level deep as "outer.inner" keys
	public void parseJson(String jsonString) {
		// Null or empty input leaves the map unchanged, and malformed JSON fails in the
		// constructor, so it adds no entries.
		if (!TextUtils.isEmpty(jsonString))
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				Iterator<?> it = jsonObj.keys();
				while (it.hasNext()) {
					String key = (String)it.next();
					Object value = jsonObj.get(key);
					// For example, {"a":{"b":1},"c":2} stores "a.b"="1" and "c"="2". Deeper
					// objects and arrays are kept as their JSON text.
					if (value instanceof JSONObject) {
						JSONObject innerJson = (JSONObject)value;
						Iterator<?> innerKeys = innerJson.keys();
						while (innerKeys.hasNext()) {
							String innerKey = (String)innerKeys.next();
							Object innerValue = innerJson.get(innerKey);
							set(key + "." + innerKey, innerValue.toString());
						}
					} else {
						set(key, value.toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
