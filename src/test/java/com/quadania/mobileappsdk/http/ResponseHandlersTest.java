/*
 * Tests of the two response handlers. Each test builds an Apache HttpClient response and passes it
 * straight to sendResponseMessage, then idles the main looper so the callbacks the handler posted
 * can run. The overrides record, in order, which callbacks fired, and toasts are read back through
 * ShadowToast. The result shows how the status, the Content-Type and an empty body choose between
 * the JSON, error and network-error paths.
 */
package com.quadania.mobileappsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The status, Content-Type and empty-body rules of the two response handlers. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IZTLibBase.newInstance(activity);
    }

    @After
    public void tearDown() {
        IZTLibBase.delInstance();
    }

    /**
     * Adds no Content-Type header when type is null, which is how the old handler is tested.
     */
    private static BasicHttpResponse response(int status, String type, String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "reason");
        if (type != null) {
            response.addHeader("Content-Type", type);
        }
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    private String send(AsyncHttpResponseHandler handler, int status, String type, String body) throws Exception {
        calls.clear();
        handler.sendResponseMessage(response(status, type, body));
        shadowOf(Looper.getMainLooper()).idle();
        // calls is cleared for each send, so the result holds only this response's callbacks,
        // joined with commas, for example "json 7,finish".
        return String.join(",", calls);
    }

    private ZTNewAsyncHttpResponseHandler newHandler(ProgressDialog dialog) {
        return new ZTNewAsyncHttpResponseHandler(activity, dialog) {
            @Override
            public void handleHttpResponse(JSONObject response) {
                calls.add("json " + response.optInt("code"));
            }

            @Override
            public void onSuccessErrorCallback(int statusCode, String content) {
                calls.add("error " + statusCode);
            }

            @Override
            public void onNetErrorResponse(Throwable error, String content) {
                calls.add("net " + content);
                // Calling super keeps the handler's own behaviour, which is what shows the toast
                // checked below.
                super.onNetErrorResponse(error, content);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    @Test
    public void newHandlerRules() throws Exception {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.show();
        ZTNewAsyncHttpResponseHandler handler = newHandler(dialog);
        assertEquals("json 7,finish", send(handler, 200, "application/json; charset=utf-8", "{\"code\":7}"));
        // A JSON 200 response goes to handleHttpResponse and then onFinish, and the dialog given
        // to the handler is dismissed.
        assertFalse(dialog.isShowing());
        // A 200 response whose Content-Type is not JSON is treated as a network error with the
        // content "DNS指向错误", and a toast is shown.
        assertEquals("net DNS指向错误,finish", send(handler, 200, "text/html", "<html>"));
        assertEquals("*连接服务器异常*", ShadowToast.getTextOfLatestToast());
        // An empty JSON 200 response goes to onSuccessErrorCallback with 200, plus a toast.
        assertEquals("error 200,finish", send(handler, 200, "application/json", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("响应内容为空"));
        // A 201 whose body is not JSON, and an empty 204, also go to onSuccessErrorCallback with
        // their status.
        assertEquals("error 201,finish", send(handler, 201, "application/json", "not json"));
        assertEquals("error 204,finish", send(handler, 204, "application/json", ""));
        // A 503 is passed to onNetErrorResponse with the raw body as content.
        assertEquals("net {\"detail\":\"down\"},finish", send(handler, 503, "application/json", "{\"detail\":\"down\"}"));
        // A 404 fires no callback except onFinish and toasts the body's detail field.
        assertEquals("finish", send(handler, 404, "application/json", "{\"detail\":\"没有找到\"}"));
        assertEquals("没有找到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldHandlerRules() throws Exception {
        ZTAsyncHttpResponseHandler handler = new ZTAsyncHttpResponseHandler(activity) {
            @Override
            public void handleHttpResponse(JSONObject jsonData) {
                calls.add("json " + jsonData.optInt("code"));
            }
        };
        // With no Content-Type header, the old handler still parses a JSON 200 body.
        assertEquals("json 3", send(handler, 200, null, "{\"code\":3}"));
        send(handler, 201, null, "{}");
        // Other statuses and an empty body show toasts instead of calling handleHttpResponse; for
        // a 500, the toast is the body text.
        assertEquals("服务器错误-code:201", ShadowToast.getTextOfLatestToast());
        send(handler, 200, null, "");
        assertEquals("response内容为空", ShadowToast.getTextOfLatestToast());
        send(handler, 500, null, "服务器忙");
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());

        ProgressDialog first = new ProgressDialog(activity);
        ProgressDialog second = new ProgressDialog(activity);
        first.show();
        second.show();
        ZTAsyncHttpResponseHandler firstHandler = new ZTAsyncHttpResponseHandler(activity, first) {
            @Override
            public void handleHttpResponse(JSONObject jsonData) {
            }
        };
        new ZTAsyncHttpResponseHandler(activity, second) {
            @Override
            public void handleHttpResponse(JSONObject jsonData) {
            }
        };
        send(firstHandler, 200, null, "{}");
        assertFalse(first.isShowing());
        // Each handler dismisses only its own dialog: finishing the first one leaves the second
        // one showing.
        assertTrue(second.isShowing());
    }
}
