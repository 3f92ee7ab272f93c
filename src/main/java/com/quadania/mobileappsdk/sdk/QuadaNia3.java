/*
 * Runs version-3 login conversion and order creation as HTTP GETs against the configured v3
 * endpoints. convertAccount gathers device, user-info and extraMap values and may show a progress
 * dialog. On code 0 it parses the reply with ParseJson.parseJson3, stores account, auth_code, uid
 * and token in shared prefs, and reports to the listener and, by default, to ztBase as message 1.
 * payQuadaNia sends that auth_code with each order and reports message 19 plus payEnd(0), or
 * message 3. Both retry on network errors and share mProgress.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.DomainUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadaNia3 implements QuadaNiaListener {
	/**
	 * Shared by both flows; each show replaces the reference, so dismiss closes only the latest
	 * dialog.
	 */
	private ProgressDialog mProgress;

	@Override
	public int getCurrentVersion() {
		return 3;
	}

	@Override
	public String getPayUrl() {
		return ZTConsts.Config.CONFIG_V3_CREATE_ORDER_URL + "/service/create";
	}

	@Override
	public String getConvertUrl() {
		return ZTConsts.Config.CONFIG_V3_LOGIN_URL + "/api/account/login";
	}

	@Override
	public void convertAccount(final Activity mActivity, IZTLibBase ztBase,
			HashMap<String, Object> extraMap, HashMap<String, Boolean> controlSuccessMap, ZTConvertSimple listener) {
		ZTLog.d("convertAccount", "开始登陆。。。");

		// 拼接所有的参数
		RequestParams params = new RequestParams();
		// adapter is sent only when the base reports a non-empty one; every other fixed field is
		// put unconditionally.
		if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
			params.put("adapter", IZTLibBase.getInstance().getAdapter());
		}
		params.put("channel",
				String.valueOf(IZTLibBase.getInstance().getPlatform()));
		params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
		params.put("os_type", "android");

		// 将其他的信息也作为参数传递
		if (extraMap.containsKey("params_self")&&extraMap.get("params_self")!=null) {// 如果设置了"params_self"，则外部自己完成参数的添加，否则默认根据下面的做遍历公共有的加入参数表
			// In params_self mode every entry is copied, the marker among them; values go through
			// string concatenation, so a null value becomes the text null and is sent.
			for (String key : extraMap.keySet()) {
				if (!TextUtils.isEmpty(extraMap.get(key)+"")) {
					params.put(key, extraMap.get(key)+"");
				}
			}
			// Drops the marker copied by the loop so it isn't sent to the server.
			params.remove("params_self");
		}else{
			// Default mode renames token to session_id and openid to account, then copies the
			// remaining keys unchanged.
			if (extraMap.containsKey("token")) {
				params.put("session_id", extraMap.get("token")+"");
			}
			if (extraMap.containsKey("openid")) {
				params.put("account", extraMap.get("openid")+"");
			}
			if (extraMap != null && extraMap.size() > 0) {
				for (String key : extraMap.keySet()) {
					if (!"token".equals(key) && !"openid".equals(key)) {
						if (!TextUtils.isEmpty(extraMap.get(key)+"")) {
							params.put(key, extraMap.get(key)+"");
						}
					}
				}
			}
		}
		
		// The dialog appears unless the map holds an isVisiableProgress key, whatever its value; a
		// null map also skips it because the check needs a non-null map.
		if (controlSuccessMap != null&& !controlSuccessMap.containsKey("isVisiableProgress")) {
			try {
				boolean isMainThread = Thread.currentThread() == Looper
						.getMainLooper().getThread();
				ZTLog.d("convertAccount ", " mProgress 是否在主线程： "
						+ isMainThread);
				mProgress = ZTProgressUtil.show(mActivity, "", "登录中...");
				ZTLog.d("convertAccount ", " mProgress success ");
			} catch (Exception e) {
				ZTLog.d("convertAccount ", " mProgress exception");
			}
		}
		// An empty map stands for the defaults in the callback: accid is overwritten and message 1
		// is sent.
		if (controlSuccessMap == null) {
			controlSuccessMap = new HashMap<String, Boolean>();
		}
		
		convertAccount(mActivity, ztBase, extraMap, controlSuccessMap, listener, params, 1);
	}

	private void convertAccount(final Activity mActivity,
			final IZTLibBase ztBase, final HashMap<String, Object> extraMap, final HashMap<String, Boolean> controlSuccessMap,
			final ZTConvertSimple listener, final RequestParams params, final int count) {
		AsyncHttpClient client = new AsyncHttpClient();
		
		ZTLog.d("convertAccount", "请求参数：" + params.toString());
		
		client.get(getConvertUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {// response是json数据包
				ZTLog.e("convertAccount", "登陆返回数据： " + response);
				dismiss(mActivity);
				// An empty body is reported to the listener as a failure.
				if (response != null && response.length() >= 0) {
					if (response.equals("")) {
						if (listener!=null) {
							listener.onFailure(new JSONException("响应内容为空"), response,ztBase);
						}
						return;
					}

					try {
						JSONObject json_data = new JSONObject(response);
						// A reply without code keeps -1, so it takes the rejection path and the
						// listener gets onSuccess(-1, ztBase).
						int code = -1;
						if (json_data.has("code")) {
							code = json_data.getInt("code");
						}
						if (code == 0) {
							// 解析json数据包并转换成ZTSDK对象
							ZTSDK sdk = ParseJson.parseJson3(json_data);
							// auth_code is stored here so payQuadaNia can send it with every order.
							ZTSharedPrefs.putPair(mActivity, "account", sdk.account);
							ZTSharedPrefs.putPair(mActivity, "auth_code", sdk.auth_code);
							ZTSharedPrefs.putPair(mActivity, "covert_accid", sdk.uid);
							ZTSharedPrefs.putPair(mActivity, "token", sdk.token);
							
							//回调成功接口
							if (!controlSuccessMap.containsKey("accid")) {
								// With an accid key in controlSuccessMap the user-info accid is
								// left alone, and the message below carries whatever accid was
								// already there.
								IZTLibBase.getUserInfo().set("accid", sdk.uid);
							}
							ZTMessage msg = new ZTMessage();
							msg.errcode = 0;
							msg.put("action", "login");
							msg.put("channel", IZTLibBase.getInstance().getPlatform());
							msg.put("accid", IZTLibBase.getUserInfo().get("accid"));
							// account is a fixed string, not sdk.account; the real account name
							// only goes out as viewName when gaplaySign is attached.
							msg.put("account", "默认账号");
							msg.put("token", sdk.token);
							try {
								// An encoding failure is ignored and leaves mobile_type out of the
								// message.
								msg.put("mobile_type", URLEncoder.encode(
										ZTDeviceInfo.getInstance()
												.getDeviceModel(), "UTF-8"));
							} catch (Exception e) {

							}

							// 添加gaplaySign并将gaplaySign返回给接入方
							String gaplay = IZTLibBase.getUserInfo().get(
									"gaplaySignSwitch");
							// gaplaySign is forwarded only when the user-info switch is exactly 1
							// and the response has the field.
							if (!TextUtils.isEmpty(gaplay)
									&& gaplay.equals("1")
									&& json_data.has("gaplaySign")) {
								String gaplaySign = json_data
										.optString("gaplaySign");
								msg.put("gaplaySign", gaplaySign);
								msg.put("viewName", sdk.account);
							}

							msg.put("imei", ZTDeviceInfo.getInstance()
									.getDeviceId());
							msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
							msg.put("mac", ZTDeviceInfo.getInstance()
									.getAppMac());
							msg.put("account_3rd", sdk.account_3rd);// 添加第三方登陆平台的账号信息
							
							// With send_message present the message is only attached to
							// sdk.message and ztBase is not sent it; otherwise the listener runs
							// first, then ztBase gets message 1.
							if (!controlSuccessMap.containsKey("send_message")) {
								if (listener!=null) {
									listener.onSuccess(sdk,ztBase);
								}
								ztBase.sendMessage(1, msg);
							}else{
								sdk.message = msg;
								if (listener!=null) {
									listener.onSuccess(sdk,ztBase);
								}
							}
							ZTLog.e("convertAccount","登陆成功，发送ZTGAME_LOGIN成功信息 ");
						} else {
							if (listener!=null) {
								// A non-zero code is a rejection reported through the int
								// onSuccess overload, not onFailure.
								listener.onSuccess(code,ztBase);
							}
							ZTLog.e("convertAccount","登陆失败，发送ZTGAME_LOGIN失败信息 ："+json_data.toString());
						}
					} catch (JSONException e) {
						// Parse errors are logged and reported to the listener as a failure.
						e.printStackTrace();
						ZTLog.e("convertAccount","登陆异常： "+e.getMessage());
						if (listener!=null) {
							listener.onFailure(e, response,ztBase);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String result) {
				// An HTTP failure other than a network error is reported once, with no retry.
				ZTLog.e("convertAccount", "登陆失败");
				dismiss(mActivity);
				if (listener!=null) {
					listener.onFailure(e, result,ztBase);
				}
			}

			@Override
			public void onNetErrorResponse(Throwable e, String content) {
				// switchLogindomain runs on every network error, before the retry decision.
				DomainUtil.getInstance().switchLogindomain();
				try {
					dismiss(mActivity);
				} catch (Exception e2) {
				}
				// Attempts run up to DomainUtil.maxLoginDomain: with a value of 3, attempts 1 and
				// 2 retry, and at attempt 3 the check 4 > 3 reports failure.
				if (count + 1 > DomainUtil.maxLoginDomain) {
					if (listener!=null) {
						listener.onFailure(e, content,ztBase);
					}
					ZTLog.e("convertAccount onNetErrorResponse", "登陆失败");
				}else{
					convertAccount(mActivity,ztBase,extraMap,controlSuccessMap,listener,params,count+1);
				}
			}
		});
	}

	/**
	 * Builds the order params from payInfo, device info and the saved auth_code, lets an optional
	 * PreOrder hook see them, calls payStart, then sends attempt 1.
	 */
	@Override
	public void payQuadaNia(final Activity mActivity, ZTPayInfo payInfo,final IZTLibBase libBase,final ZTPayIntf payIntf) {
		// 拼接参数
		RequestParams params = new RequestParams();
		params.put("adapter", payInfo.getAdapter());
		params.put("channel", payInfo.getChannelId());
		params.put("openid", payInfo.getOpenid());
		params.put("os_type", "android");
		params.put("server_name", payInfo.getServerName());
		params.put("character", payInfo.getCharName());
		params.put("game_id", payInfo.getGameId());
		params.put("zone_id", payInfo.getZoneId());
		params.put("uid", payInfo.getOpenid());
		params.put("account", payInfo.getAccount());
		// Amount is divided by 100 as a float: 600 is sent as 6.0 and 1 as 0.01.
		params.put("amount", payInfo.getAmount() / 100f + "");
		params.put("product_name", payInfo.getProductName());
		params.put("product_id", payInfo.getProductId());
		params.put("extra", payInfo.getExtra());
		params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		params.put("auth_code", ZTSharedPrefs.getString(mActivity, "auth_code"));

		// 添加广告联盟需要的参数
		ZTPromoterUtils.getInstance();
		ZTPromoterUtils.init();
		String promoterId = ZTPromoterUtils.getPromoterId();
		// promoter_id is sent only when non-empty, while ad_id is sent whenever present, even if
		// empty.
		if (promoterId != null && !"".equals(promoterId)) {
			params.put("promoter_id", promoterId);
		}
		String adId = IZTLibBase.getUserInfo().get("config.ad_id");
		if (adId != null) {
			params.put("ad_id", adId);
		}

		// 兼容PreOrder接口
		Method preorder = null;
		try {
			// getMethod finds only public methods; when the base class declares
			// PreOrder(RequestParams) it gets the params before sending, and a missing method or
			// failed invoke is ignored so the order still proceeds.
			preorder = IZTLibBase.getInstance().getClass().getMethod("PreOrder", RequestParams.class);
		} catch (NoSuchMethodException e1) {
		}
		if (preorder != null) {
			try {
				preorder.invoke(IZTLibBase.getInstance(), params);
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch (InvocationTargetException e) {
			}
		}
		payIntf.payStart();
		payQuadaNia(mActivity,libBase,payIntf,params,1);
	}
	
	/**
	 * One order attempt; each call shows its own progress dialog, replacing mProgress.
	 */
	private void payQuadaNia(final Activity mActivity,final IZTLibBase libBase,final ZTPayIntf payIntf,
			final RequestParams params,final int count){
		AsyncHttpClient client = new AsyncHttpClient();
		mProgress = ZTProgressUtil.show(mActivity, "", "前往充值,请稍等...");
		ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "支付参数: "+ getPayUrl()+"?"+ params.toString());
		client.get(getPayUrl(),params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "网络返回数据: " + result);
						dismiss(mActivity);
						libBase.clearPaying();
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = -1;
							if (jsonObject.has("code")) {
								code = jsonObject.getInt("code");
							}
							if (code == 0) {
								if (jsonObject.has("extra")) {
									IZTLibBase.getPayInfo().setJsonExtra(jsonObject.getJSONObject("extra"));
								}
								// getString throws when order_id is absent, which lands in the
								// catch with a parse-error alert; an empty id gets its own alert.
								final String order_id = jsonObject.getString("order_id");
								if (order_id == null || order_id.length() == 0) {
									ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "创建订单失败");
									failure();
								} else {
									IZTLibBase.getPayInfo().setOrderId(order_id);
									// Message 19 and payEnd(0) run on the base handler's thread,
									// in that order.
									IZTLibBase.getInstance().getBaseHandler().post(new Runnable() {
										@Override
										public void run() {
											// 发送消息给游戏
											ZTMessage msg = new ZTMessage();
											msg.errcode = 0;
											msg.put("order_id", order_id);
											libBase.sendMessage(19, msg);
											//全量支付回调
											payIntf.payEnd(0);
										}
									});
								}
							} else {
								// Failure paths send only message 3; payEnd is not called.
								failure();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "Json解析失败");
							failure();
						}
					}

					@Override
					public void onFailure(Throwable e, String result) {
						dismiss(mActivity);
						libBase.clearPaying();
						failure();
					}

					@Override
					public void onNetErrorResponse(Throwable e, String content) {
						ZTLog.e("onNetErrorResponse", "网络无法访问：" + content);
						dismiss(mActivity);
						DomainUtil.getInstance().switchPayDomain();
						try {
							libBase.clearPaying();
						} catch (Exception e2) {
						}
						
						// The limit is DomainUtil.maxLoginDomain, counted as in login: with 3,
						// attempts 1 and 2 retry and attempt 3 fails.
						if (count+1>DomainUtil.maxLoginDomain) {
							failure();
							ZTLog.e("payQuadaNia", "支付失败");
						}else{
							payQuadaNia(mActivity,libBase,payIntf,params,count+1);
						}
					}
					
					private void failure() {
						ZTMessage msg = new ZTMessage();
						msg.errcode = -1;
						libBase.sendMessage(3, msg);
					}
				});
	}

	/**
	 * Skips when the activity is gone or finishing; mProgress is not cleared, so a later call can
	 * dismiss the same dialog again.
	 */
	private void dismiss(Activity mActivity) {
		if (mProgress != null && mActivity != null
				&& !mActivity.isFinishing()) {
			try {
				mProgress.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
