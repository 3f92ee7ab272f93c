/*
 * Callback for account conversion: a parsed ZTSDK on success, an error number when rejected, or a
 * Throwable with message on failure.
 */
package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;

public interface ZTConvertListener {
	/**
	 * 兑换临时账号响应,透传变动信息 errcode = 0时兑换成功
	 */
	public void onSuccess(ZTSDK sdk,IZTLibBase ztBase);
	
	/**
	 * 兑换临时账号响应,透传变动信息 errcode != 0时兑换失败
	 */
	public void onSuccess(int errno,IZTLibBase ztBase);
	
	/**
	 * 网络错误
	 */
	public void onFailure(Throwable e, String message,IZTLibBase ztBase);
}
