/*
 * Base response handler that closes any loading UI first, then turns a 200 response with a JSON
 * body into a call to the subclass's handleHttpResponse. Every other outcome becomes a toast on
 * the stored activity. The constructor chosen decides which loading UI is closed: a
 * ProgressDialog, a WebView page's JavaScript loading('close') hook, or none.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;

import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZTAsyncHttpResponseHandler extends  AsyncHttpResponseHandler{
	private Activity mActivity;//activity
	private ProgressDialog mDialog = null;//进度条 
	private WebView mWebview = null;
	public ProgressDialog getProgressDialog(){
		return mDialog;
	}

	
	/**
	 *  注意：状态码200且内容为合法JSON时回调handleHttpResponse方法
	 * @param activity 当前activity
	 */
	public ZTAsyncHttpResponseHandler(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * @param activity 当前activity
	 * @param dialog 进度条
	 */
	public ZTAsyncHttpResponseHandler(Activity activity,ProgressDialog dialog){
		mActivity = activity;
		mDialog = dialog;
	}
	
	public ZTAsyncHttpResponseHandler(Activity activity,WebView webview){
		mActivity = activity;
		mWebview = webview;
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		// The dismissal is posted to the UI thread and skipped while the activity is finishing.
		// Exceptions inside it are only printed, so response handling below still runs.
		if(mDialog != null){
			mActivity.runOnUiThread(new Runnable(){
				  public void run() {
					  try{
					   if(null!=mActivity && !mActivity.isFinishing()){ 
						   if(mDialog.isShowing()){
					       mDialog.dismiss();   
						   }
					   }
					  }
					  catch(Exception e){
						  e.printStackTrace();
					  }
			       }   
			   });
		}
		if(mWebview != null){
			mActivity.runOnUiThread(new Runnable(){
				  public void run() {
					  mWebview.loadUrl("javascript:loading('close');");
			       }   
			   });
		}
		ZTGiantCommonUtils.ZTLog.d("onSuccess", "status code:"+statusCode+"\n"+"content:"+content);
		// Only status 200 reaches JSON parsing. Any other code only shows a toast with that code,
		// for example 500 gives "服务器错误-code:500".
		if(statusCode == 200){//HttpStatus.SC_OK = 200
			//has responsed
			if(content == null || content.length()<0 || content.equals("")){
				ZTGiantCommonUtils.ZTToast.showLong(mActivity, "response内容为空");
				return;
			}
			// A JSONException from either the parse or handleHttpResponse itself is caught here
			// and reported as a JSON parse error toast.
			try {
				JSONObject jsonData = new JSONObject(content);
				handleHttpResponse(jsonData);
			} catch (JSONException e) {
				e.printStackTrace();
				ZTGiantCommonUtils.ZTToast.showLong(mActivity, "JSON解析错误");
			}
		
		}else{
			ZTGiantCommonUtils.ZTToast.showLong(mActivity, "服务器错误-code:"+statusCode);
		}
	}
	
	public abstract void handleHttpResponse(JSONObject jsonData) throws JSONException;

	
	@Override
	public void onFailure(Throwable error, String content) {
		// Unlike onSuccess, the dialog is dismissed on the calling thread rather than posted
		// through runOnUiThread.
		if(mDialog != null){
			try{
			if(null!=mActivity && !mActivity.isFinishing()){ 
				if(mDialog.isShowing()){
			       mDialog.dismiss();   
				}
			}
			}
			catch(Exception e){
				  e.printStackTrace();
			}
		}
		if(mWebview != null){
			mActivity.runOnUiThread(new Runnable(){
				  public void run() {
					  mWebview.loadUrl("javascript:loading('close');");
			       }   
			   });
		}
		super.onFailure(error, content);
		
		// A non-empty failure body, other than the literal text "null", is shown to the user as
		// is; anything else shows the generic connection-error toast.
		if(content!=null &&!"null".equals(content) && content.length()>0){
			ZTGiantCommonUtils.ZTToast.showLong(mActivity, new StringBuilder().append(content).toString());
		}else{
			ZTGiantCommonUtils.ZTToast.showLong(mActivity, "连接异常");
		}
	}
}
