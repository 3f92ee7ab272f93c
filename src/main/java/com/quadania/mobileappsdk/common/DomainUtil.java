/*
 * Holds one lazily created instance that rewrites the shared login, payment, stat and push URL
 * fields in ZTConsts.Config. init sets the default hosts. switchLogindomain and switchPayDomain
 * each pick a host set from their own counter, then advance it and wrap it back to 1 once it
 * passes the matching max field. Both max fields start at 1, so each counter stays at 1 and the
 * switch methods keep choosing the first host set unless a caller raises the max first.
 */
package com.quadania.mobileappsdk.common;

public class DomainUtil {
	
	private static DomainUtil instance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static  DomainUtil getInstance(){
		if(instance ==null){
			instance = new DomainUtil();
		}
		return instance;
	}
	
	/**
	 * Both counters start at 1, the case that selects the default hosts, so the first switch call
	 * after creation reapplies the same URLs that init sets.
	 */
	private DomainUtil(){
		this.loginflag = 1;
		this.payflag = 1;
	}
	
	/**
	 * 支持多少个登录域名
	 */
	public static int maxLoginDomain = 1;
	
	/**
	 * 支持多少个支付域名
	 */
	public static int maxPayDomain = 1;
	
	
	/**
	 * 登录域名标志位
	 */
	private int loginflag = 1;
	
	/**
	 * 支付域名标志位
	 */
	private int payflag = 1;
	
	
	
	public void init(){
		ZTConsts.Config.CONFIG_V4_LOGIN_URL = "https://passport.service-a.example";

		ZTConsts.Config.CONFIG_V3_LOGIN_URL = "https://passport.service-b.example";
		
		ZTConsts.Config.CONFIG_V5_LOGIN_URL = "https://passport-api.sdk.service-b.example";
		
		ZTConsts.Config.CONFIG_SDK_MZTGAME = "https://stat.service-b.example";
		
		ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = "https://pay.service-a.example";
		
		ZTConsts.Config.CONFIG_V3_CREATE_ORDER_URL = "https://pay.service-b.example";
		
		ZTConsts.Config.CONFIG_SDK_PUSH_URL = "https://push.sdk.service-a.example";
		
	}
	
	/**
	 * Example with maxLoginDomain set to 2: the first call uses the service-a/service-b hosts and
	 * the flag becomes 2; the next call uses the service-c hosts and the flag becomes 3, which is
	 * above 2, so it resets to 1.
	 */
	public void switchLogindomain(){
		ZTGiantCommonUtils.ZTLog.e("switchLogindomain","当前重试次数"+loginflag);
		switch(loginflag){
		case 1:
			ZTConsts.Config.CONFIG_V4_LOGIN_URL = "https://passport.service-a.example";
			ZTConsts.Config.CONFIG_V3_LOGIN_URL = "https://passport.service-b.example";
			ZTConsts.Config.CONFIG_V5_LOGIN_URL = "https://passport-api.sdk.service-b.example";
			break;
		case 2:
			ZTConsts.Config.CONFIG_V4_LOGIN_URL = "https://channel.sdk.service-c.example";
			ZTConsts.Config.CONFIG_V3_LOGIN_URL = "https://passport.sdk.service-c.example";
			ZTConsts.Config.CONFIG_V5_LOGIN_URL = "https://passport-api.sdk.service-c.example";
			break;
		default:
			ZTConsts.Config.CONFIG_V4_LOGIN_URL = "https://passport.service-a.example";
			ZTConsts.Config.CONFIG_V3_LOGIN_URL = "https://passport.service-b.example";
			ZTConsts.Config.CONFIG_V5_LOGIN_URL = "https://passport-api.sdk.service-b.example";
			break;
		}
		// The stat URL is reset on every call, whichever login host set was chosen.
		ZTConsts.Config.CONFIG_SDK_MZTGAME = "https://stat.service-b.example";
		++loginflag;
		if(loginflag>maxLoginDomain){
			loginflag = 1;
		}
	}
	
	/**
	 * Rotates only the two order-creation URLs with the same counter scheme as the login switch;
	 * the stat URL is left alone.
	 */
	public void switchPayDomain(){
		
		switch(payflag){
		case 1:
			ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = "https://pay.service-a.example";
			ZTConsts.Config.CONFIG_V3_CREATE_ORDER_URL = "https://pay.service-b.example";
			break;
		case 2:
			ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = "https://pay.sdk.service-c.example";
			ZTConsts.Config.CONFIG_V3_CREATE_ORDER_URL = "https://pay.sdk.service-c.example";
			break;
		default:
			ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = "https://pay.service-a.example";
			ZTConsts.Config.CONFIG_V3_CREATE_ORDER_URL = "https://pay.service-b.example";
			break;
		}
		++payflag;
		if(payflag>maxPayDomain){
			payflag = 1;
		}
	}
}
