/*
 * Maps the three conversion outcomes onto message 1 for the game; when a success carries no stored
 * message, the game receives nothing.
 */
package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * 登录结果转成消息 1：成功时发出留在 ZTSDK 上的消息，被拒时带上错误码，网络失败时 errcode 为 -1
 */
public class ZTConvertSimple implements ZTConvertListener {

	@Override
	public void onSuccess(ZTSDK sdk, IZTLibBase ztBase) {
		if (sdk.message != null) {
			ztBase.sendMessage(1, sdk.message);
		}
	}

	@Override
	public void onSuccess(int errno, IZTLibBase ztBase) {
		ZTMessage msg = new ZTMessage();
		msg.errcode = errno;
		ztBase.sendMessage(1, msg);
	}

	@Override
	public void onFailure(Throwable e, String message, IZTLibBase ztBase) {
		ZTMessage msg = new ZTMessage();
		msg.errcode = -1;
		ztBase.sendMessage(1, msg);
	}
}
