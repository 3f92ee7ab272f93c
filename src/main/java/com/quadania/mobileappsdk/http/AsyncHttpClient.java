/*
 * Sends GET and POST requests on a shared cached thread pool and hands each result to the caller's
 * handler on that pool thread. request builds the query from RequestParams and puts it in the URL
 * for GET or in a form body for POST. It wraps status, headers and body in a BasicHttpResponse,
 * which sendResponseMessage turns into success or failure. Only an IOException is routed to
 * sendNetErrorMessage, with null content.
 */
package com.quadania.mobileappsdk.http;

import android.content.Context;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * 异步 HTTP 客户端：请求在后台线程经 HttpURLConnection 发出（http.proxyHost/http.proxyPort 生效），
 * 应答交给 handler.sendResponseMessage，连接失败交给 sendNetErrorMessage。
 */
public class AsyncHttpClient {

    private static final int TIMEOUT = 15 * 1000;
    /**
     * Static, so all clients share one pool; idle threads are reused and new ones created as
     * needed, so requests never queue behind each other.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        send("GET", url, params, responseHandler);
    }

    /**
     * The Context is accepted but not used.
     */
    public void get(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        send("GET", url, params, responseHandler);
    }

    /**
     * Sends a POST with an empty form body, since null params become an empty query.
     */
    public void post(String url, AsyncHttpResponseHandler responseHandler) {
        send("POST", url, null, responseHandler);
    }

    public void post(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        send("POST", url, params, responseHandler);
    }

    private void send(final String method, final String url, final RequestParams params,
            final AsyncHttpResponseHandler responseHandler) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    responseHandler.sendResponseMessage(request(method, url, params));
                } catch (IOException e) {
                    ZTLog.e("AsyncHttpClient", "网络请求失败：" + url + " " + e);
                    responseHandler.sendNetErrorMessage(e, null);
                }
            }
        });
    }

    private static BasicHttpResponse request(String method, String url, RequestParams params)
            throws IOException {
        String query = params == null ? "" : params.toString();
        boolean get = "GET".equals(method);
        if (get && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // POST always writes the form body as UTF-8, even when it is empty.
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                    conn.getResponseMessage());
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line comes back under a null key, which is skipped so that only real
                // headers are copied.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            // For 400 and above the body is in the error stream, which may be null; in that case
            // the entity is empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            response.setEntity(new ByteArrayEntity(body.toByteArray()));
            return response;
        } finally {
            // Runs even on exceptions, so the connection is released before the IOException
            // reaches send.
            conn.disconnect();
        }
    }
}
