/*
 * Holds request parameters in insertion order and encodes them as key=value pairs joined by &,
 * with both sides URL-encoded in UTF-8.
 */
package com.quadania.mobileappsdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，toString() 给出 URL 查询串（GET 的查询串，POST 的表单）
 */
public class RequestParams {

    /**
     * The linked map keeps insertion order; putting an existing key replaces its value but keeps
     * its original place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** 空值不放入参数 */
    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void remove(String key) {
        params.remove(key);
    }

    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder turns spaces into +, so "a b" under "name" gives "name=a+b"; an empty
                // map gives "".
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return query.toString();
    }
}
