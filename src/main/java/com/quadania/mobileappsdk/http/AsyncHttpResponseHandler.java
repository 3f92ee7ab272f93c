/*
 * Base class for request callbacks. AsyncHttpClient calls sendResponseMessage or
 * sendNetErrorMessage from its pool thread, and each send method posts a Runnable to the main
 * looper that calls the matching on method and then onFinish. Subclasses override only the on
 * methods they need. All defaults do nothing, and onSuccess(int, String) and onNetErrorResponse
 * fall through to the simpler forms.
 */
package com.quadania.mobileappsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 网络回调：send* 在网络线程调用，on* 在主线程回调，每次回调后 onFinish()
 */
public class AsyncHttpResponseHandler {

    /**
     * Bound to the main looper at construction, so callbacks always run on the main thread
     * whichever thread builds the handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error, String content) {
    }

    /** 网络错误，默认按失败处理 */
    public void onNetErrorResponse(Throwable error, String content) {
        onFailure(error, content);
    }

    public void onSuccessErrorCallback(int statusCode, String content) {
    }

    public void onFinish() {
    }

    protected void sendSuccessMessage(final int statusCode, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(statusCode, content);
                onFinish();
            }
        });
    }

    protected void sendFailureMessage(final Throwable error, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, content);
                onFinish();
            }
        });
    }

    protected void sendNetErrorMessage(final Throwable error, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onNetErrorResponse(error, content);
                onFinish();
            }
        });
    }

    /** 响应体按 UTF-8 读取；状态码 300 及以上为失败 */
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Buffers the entity and decodes it as UTF-8; a read failure is reported as a
                // failure with null content and stops here.
                responseBody = EntityUtils.toString(new BufferedHttpEntity(temp), "UTF-8");
            }
        } catch (IOException e) {
            sendFailureMessage(e, (String) null);
            return;
        }
        // Redirects count as failures too: e.g. 302 gives an HttpResponseException carrying 302
        // and the reason phrase, with the body as content.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(),
                    status.getReasonPhrase()), responseBody);
        } else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }
}
