package com.quadania.mobileappsdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新的回调类
 */
public abstract class ZTNewAsyncHttpResponseHandler extends
		AsyncHttpResponseHandler {

	/**
	 * Static, so it is shared by every handler: constructing one with a dialog replaces it for
	 * all, and any handler's callback may dismiss it.
	 */
	private static ProgressDialog mDialog = null;
	private Activity mActivity;

	public static ProgressDialog getProgressDialog() {
		return mDialog;
	}

	private WebView mWebview = null;

	public ZTNewAsyncHttpResponseHandler(Activity activity) {

		mActivity = activity;
	}

	public ZTNewAsyncHttpResponseHandler(Activity activity, ProgressDialog dialog) {

		mActivity = activity;
		mDialog = dialog;

	}

	public ZTNewAsyncHttpResponseHandler(Activity activity, WebView webview) {

		mActivity = activity;
		mWebview = webview;

	}

	@Override
	public void onSuccess(final int statusCode, final String content) {

		if (mDialog != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mActivity != null && !mActivity.isFinishing()
								&& mDialog.isShowing()) {
							mDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		if (mWebview != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					mWebview.loadUrl("javascript:loading('close');");

				}
			});
		}
		ZTGiantCommonUtils.ZTLog.d("status code:" + statusCode + "\n" + "content:" + content);

		// Null or empty content never reaches handleHttpResponse; only a toast is shown.
		if (content != null && content.length() >= 0 && !content.equals("")) {

			try {
				JSONObject jsonData = new JSONObject(content);

				handleHttpResponse(jsonData);

			} catch (JSONException e) {
				e.printStackTrace();

				// Unparseable content still reaches the subclass, as a synthetic object with code
				// -1.
				JSONObject jsonData = new JSONObject();

				try {
					jsonData.put("code", -1);
					jsonData.put("error", "JSON解析错误");
					handleHttpResponse(jsonData);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				System.out.println("JSON解析错误");

			}
		} else {
			ZTGiantCommonUtils.ZTToast.showLong(mActivity, "response内容为空");
		}

	}

	public abstract void handleHttpResponse(JSONObject respData)
			throws JSONException;

	@Override
	public void onFailure(Throwable error, String content) {

		if (mDialog != null) {
			try {
				if (mActivity != null && !mActivity.isFinishing()
						&& mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (mWebview != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWebview.loadUrl("javascript:loading('close');");
				}
			});
		}

		super.onFailure(error, content);
		// The literal text "null" counts as no content.
		if (content != null && !"null".equals(content) && content.length() > 0) {

			try {

				// Shows the detail field when present, otherwise the whole JSON; non-JSON bodies
				// are shown as they are.
				JSONObject json = new JSONObject(content);
				if (json.has("detail"))
					ZTGiantCommonUtils.ZTToast.showLong(mActivity, json.getString("detail") + "");
				else
					ZTGiantCommonUtils.ZTToast.showLong(mActivity, json.toString() + "");
			} catch (Exception e) {
				e.printStackTrace();
				ZTGiantCommonUtils.ZTToast.showLong(mActivity, content + "");
			}
		} else

			ZTGiantCommonUtils.ZTToast.showLong(mActivity, "连接异常");
	}

	// Only responses carrying the X-SDK-Server header with a status below 300 count as success
	@Override
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = null;
			HttpEntity temp = response.getEntity();
			if (temp != null) {
				// The body is read before the status check, so failures also carry it for
				// onFailure to display.
				entity = new BufferedHttpEntity(temp);
				responseBody = EntityUtils.toString(entity, "UTF-8");
			}

			boolean isSdkServerResp = false;
			Header sdkHeader = response.getFirstHeader("X-SDK-Server");
			if (sdkHeader != null)
				isSdkServerResp = true;

			if (status.getStatusCode() >= 300 || !isSdkServerResp) {
				// A 200 without the header also fails, with an HttpResponseException of status
				// 200.
				sendFailureMessage(new HttpResponseException(status
						.getStatusCode(), status.getReasonPhrase()),
						responseBody);
			} else

			{
				sendSuccessMessage(status.getStatusCode(), responseBody);
			}
		} catch (IOException e) {
			// An unreadable body yields null content, which onFailure shows as "连接异常".
			sendFailureMessage(e, (String) null);
		}
	}

}
