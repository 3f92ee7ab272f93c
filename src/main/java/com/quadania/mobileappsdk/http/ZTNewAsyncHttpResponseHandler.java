/*
 * Handles HTTP responses for the SDK's async client and shows the outcome to the user.
 * sendResponseMessage reads the body as UTF-8 and routes it. Status 500 and above and 2xx without
 * a JSON Content-Type go to sendNetErrorMessage; other 2xx go to sendSuccessMessage, and all other
 * codes go to sendFailureMessage. onSuccess and onFailure both dismiss the progress dialog and,
 * when a WebView was given, run its JavaScript loading('close') on the UI thread. onSuccess then
 * parses JSON for handleHttpResponse or calls onSuccessErrorCallback, and onFailure shows a toast.
 */
package com.quadania.mobileappsdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;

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

public abstract class ZTNewAsyncHttpResponseHandler extends AsyncHttpResponseHandler{
    private Activity mActivity;
    /**
     * Static, so every handler shares one dialog; the dialog constructor replaces it for all of
     * them.
     */
    private static ProgressDialog mDialog = null;
    private WebView mWebview = null;

    public static ProgressDialog getProgressDialog(){
        
        return mDialog;
    }
    
    public ZTNewAsyncHttpResponseHandler(Activity mActivity) {
        this.mActivity = mActivity;
    }
    public ZTNewAsyncHttpResponseHandler(Activity mActivity,ProgressDialog mDialog) {
        this.mActivity = mActivity;
        // Writes the shared static dialog, not a per-instance one.
        this.mDialog = mDialog;
    }
    public ZTNewAsyncHttpResponseHandler(Activity mActivity,WebView mWebview) {
        this.mActivity = mActivity;
        this.mWebview = mWebview;
    }

    @Override
    public void onSuccess(int statusCode, String content) {
        
        dismissDialog();    

        if(null != mWebview){
            
            mActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    
                    mWebview.loadUrl("javascript:loading('close');");
                }
                
            });
        }  
        
        ZTLog.d("onSuccess ","status code:" + statusCode + "\n" + "content:" + content);
        
        // Content "{}" is parsed and passed to handleHttpResponse; content "abc" fails to parse
        // and gets a toast plus onSuccessErrorCallback.
        if(200 == statusCode || 201 == statusCode){
            if (TextUtils.isEmpty(content)) {
                ZTToast.showLong(mActivity, "服务器错误-code:" + statusCode + "----" + "响应内容为空");
                onSuccessErrorCallback(statusCode, content);
                return;
            }
            JSONObject jsonData;
            try {
                jsonData = new JSONObject(content);
                // A JSONException thrown by a subclass's handleHttpResponse takes the same
                // parse-error path.
                handleHttpResponse(jsonData);

            } catch (JSONException e) {
                e.printStackTrace();
                ZTToast.showLong(mActivity, "服务器错误-code:" + statusCode + "----" + "JSON解析错误"  +content);
                
                onSuccessErrorCallback(statusCode, content);
            }

        }else if(204 == statusCode){
            
            // 204 goes to the error callback without a toast.
            onSuccessErrorCallback(statusCode, content);
        }else{
            ZTToast.showShort(mActivity,"\u670d\u52a1\u5668\u9519\u8bef-code:" + statusCode+"-----"+content);
            onSuccessErrorCallback(statusCode, content);
        }
    }
    
    /**
     * Does nothing when no dialog has been set; the checks run inside the Runnable because the
     * activity may finish before it runs.
     */
    public void dismissDialog(){
        // 关闭等待窗口
        if (null != mDialog) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        
                        if (null != mActivity && !mActivity.isFinishing() && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // 关闭等待窗口
        dismissDialog(); 
        if(null != mWebview){
            
            mActivity.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    
                    mWebview.loadUrl("javascript:loading('close');");
                }
                
            });
        }      
        // The parent's onFailure runs after the dialog and WebView cleanup has been posted.
        super.onFailure(error, content);
        
        // The literal text "null" counts as no content.
        if (null != content && !("null".equals(content)) && content.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Shows the "detail" field if present, otherwise the whole JSON; non-JSON content
                // gets a generic toast.
                if (jsonObject.has("detail")) {
                    ZTToast.showLong(mActivity, jsonObject.getString("detail") + "");
                } else {
                    ZTToast.showLong(mActivity, jsonObject.toString() + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ZTToast.showLong(mActivity, "*连接服务器异常*");
            }

        } else {
            ZTToast.showLong(mActivity, "连接异常");
        }
    }
    
    /**
     * Does nothing by default; subclasses override it to use the parsed body.
     */
    public void handleHttpResponse(JSONObject response) throws JSONException{
      
    };
    
    @Override
    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            HttpEntity entity = null;
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                // Buffering reads the whole entity before it is turned into text; with no entity
                // the body stays null.
                entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            // A read error is reported as a failure with null content, and the return skips the
            // status routing.
            sendFailureMessage(e, (String) null);
            return;
        }
        
        // 5xx is checked first, so these never reach the failure branch.
        if (status.getStatusCode() >= 500){
            sendNetErrorMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),responseBody);
        }else if (status.getStatusCode() >= 200 && status.getStatusCode() < 300){
            //优化处理DNS指向错误
            Header result = response.getFirstHeader("Content-Type");
            String reason = result == null ? null : result.getValue();
            // A match inside the header, as in "application/json; charset=utf-8", passes; a 200
            // with "text/html" goes to sendNetErrorMessage with fixed text in place of the body.
            if(reason != null && reason.contains("application/json")){
                sendSuccessMessage(status.getStatusCode(), responseBody);
            }else{
                sendNetErrorMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),"DNS指向错误");
            }
            
            
            
        }else{
            // 1xx, 3xx and 4xx responses become failures that carry the body.
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),responseBody);
        }

    }

}
