/*
 * Collects the SDK's shared string and number constants in nested holder classes: configuration
 * key names, server endpoint paths and base addresses, request and response field names,
 * stored-setting key names, and integer codes for callback messages. Nothing here has behavior, so
 * other classes read these fields to make sure the same key text is written and read in one place.
 * Most fields are final. The endpoint bases and two game paths in Config are plain static fields
 * instead, so any code can reassign them at run time and every later reader sees the new value.
 */
package com.quadania.mobileappsdk.common;

public final class ZTConsts {
	
	public final static long QUADANIA_FOUR = 400;
	
	/**
	 * Names with the config. prefix are lookup keys, not values. Entries that start with a slash
	 * hold only a path with no scheme or host, while the others are complete addresses.
	 */
	public final static class  Config{
		public static final String SDK_CLASS = "config.sdk.class";
		public static final String APPID = "config.appid";
		public static final String SDK_VERSION = "config.sdk.v";
		public static final String APPKEY = "config.appkey";
		public static final String CHANNELID = "config.channel_id";
		public static final String PAY_NOTIFY_URL = "/service/notify";
		public static final String GEN_ORDER_URL = "/service/create";
		public static final String ACTIVE_URL = "http://stat.gamevendor.example/active";
		public static final String ZONEID_URL = "http://passport.mobilevendor.example/game/area-log";
		public static final String CONVERTURL = "/service/login";
		public static final String OFFLINE_VERIFICATION_CONVERTURL = "/service/v2/login";
		
		//巨网相关接口地址
		public static final String GIANTNETWORKURL = "https://203.0.113.20:8191/MobileSDKService/LoginServlet";
		/**
		 * These /api/account paths carry no host. GIANTNETWORKURL just above is the only complete
		 * address in this group.
		 */
		public static final String LOGINURL = "/api/account/login";
		public static final String REGISTERURL = "/api/account/register";
		public static final String REGISTERSMSURL = "/api/account/register-send";
		public static final String BindURL = "/api/account/bind-mobile-send";
		public static final String BindPhoneURL = "/api/account/bind-mobile";
		public static final String CHANGEPWDSMSURL = "/api/account/change-password2-send";
		public static final String CHANGEPWD2URL = "/api/account/change-password2";
		public static final String CHANGEPWDURL = "/api/account/change-password";
		

		
		/**
		 * The auth paths share one prefix, while the two captcha paths are bare segments with no
		 * prefix.
		 */
		public static final String AUTH_URL = "/quadania/auth/auth";
		public static final String LOGIN_URL = "/quadania/auth/login";
		public static final String MOBILEREGISTER_URL = "/quadania/auth/mobile-register";
		public static final String NETREGISTER_URL = "/quadania/auth/register";
		public static final String IMAGECAPTCHA_URL = "/image-captcha";
		public static final String SMSCAPTCHA_URL = "/sms-captcha";
		public static final String QUICKREGISTERURL = "/quadania/auth/quick-register";
		
		/**
		 * These are not final. These two paths and the base addresses below can be reassigned by
		 * any code, so a read returns whatever was last stored rather than the value written here.
		 */
		public static String GAME_STARTUP = "/game/startup";
		public static String GAME_ADLOGIN = "/game/adlogin";
		
		/**
		 * Base addresses for each interface version. The V4 and V5 bases use plain http, while V3
		 * and the push base use https.
		 */
		public static String CONFIG_V4_LOGIN_URL = "http://passport.mobilevendor.example";
		public static String CONFIG_V4_CREATE_ORDER_URL = "http://pay.mobilevendor.example";
		public static String CONFIG_V3_LOGIN_URL = "https://passport.gamevendor.example";
		public static String CONFIG_V3_CREATE_ORDER_URL = "https://pay.gamevendor.example";
		public static String CONFIG_V5_LOGIN_URL = "http://passport-api.sdk.gamevendor.example";
		public static String CONFIG_SDK_MZTGAME =  "http://stat.gamevendor.example";//数据接口域名
		public static String CONFIG_SDK_PUSH_URL = "https://push.sdk.mobilevendor.example";
		public static String CONFIG_SDK_DATA_COLLECT =  "http://jingpin.plugin.mobilevendor.example/data-collect.php";
	}
	
	//用户信息定义常量
	public final static class User{
		/**
		 * Key names for user and order data. TOKEN and SIGN have the same text as the matching
		 * JsonParams keys, so either constant names the same entry.
		 */
		public static final String ACCID = "accid";
		public static final String ACCOUNT = "account";
		public static final String CHARID = "charid";
		public static final String CHARNAME = "charname";
		public static final String CHARLEVEL = "charlevel";
		public static final String ZONEID = "zoneId";
		public static final String ZONENAME = "zoneName";
		public static final String TOKEN = "token";
		public static final String ORDER_ID = "order_id";
		public static final String GAMEID = "game_id";
		public static final String GAMEMODE = "game_mode";
		public static final String CREDIT = "credit";
		public static final String ENTITY = "entity";
		public static final String SIGN = "sign";
		public static final String GAPLAYSIGN = "gaplaySign";
		public static final String GAPLAYSIGNSWITCH = "gaplaySignSwitch";		
		public static final String VIEWNAME = "viewName";
	}
	
	/**
	 * Member names looked up in server JSON replies. The text must match what the server sends, so
	 * renaming one breaks lookups unless the server changes too.
	 */
	public final static class JsonParams{
		public static final String CODE = "code";
		public static final String UID = "uid";
		public static final String AUTH_CODE = "auth_code";
		public static final String TOKEN = "token";
		public static final String SIGN = "sign";
		public static final String GIANT_ENTITY = "giant_entity";
		public static final String COVERT_ACCID = "covert_accid";
	}
	
	/**
	 * Request parameter names. MOBILE_TYPE sends the name device_type, so here the constant name
	 * and the wire name differ.
	 */
	public final static class HTTPParams{
		public static final String MOBILE = "mobile";
		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		public static final String MOBILE_TYPE = "device_type";
		public static final String IMEI = "imei";
		public static final String IP = "ip";
		public static final String MAC = "mac";
		public static final String GAMEID = "game_id";
		public static final String OSTYPE= "os_type";
		/**
		 * Holds the value "2" rather than a parameter name, unlike every other field in this
		 * class.
		 */
		public static final String GAMETESTSTATUS = "2";
	}
	
	// json数据键值定义
	public final static class JSon {
		/**
		 * Keys for reported device and usage data. MSG_FORMAT_ERR is the exception: it holds
		 * message text about a badly formatted reply, not a key.
		 */
		public static final String ACTION = "action";
		public static final String CHANNEL = "channel";
		public static final String MSG_FORMAT_ERR = "接口返回数据格式有误";
		public static final String PACKAGEID = "packageId";
		public static final String APPNAME = "appName";
		public static final String CARRIER = "carrier";
		public static final String HARDWAREID = "hardwareId";
		public static final String HARDWARE = "hardware";
		public static final String APPIP = "appIP";
		public static final String USETIME = "useTime";
		public static final String RESOLUTION = "resolution";
		public static final String OSVERSION = "osVersion";
		public static final String ADDMONEY = "addMoney";
		public static final String OPERATION = "operation";
		public static final String INSTALLTIME = "installTime";
		public static final String SYSTEM = "system";
		public static final String ERRMSG = "errmsg";
	}
	
	/**
	 * Stored-setting key names. LATEST_VERSION has the same text as the top-level LATESTVERSION,
	 * so both address one entry.
	 */
	public final static class SharePreferenceParams{
		public static final String ACCOUNT = "account";
		public static final String PASSWORD = "password";
		public static final String NETWORKACCOUNT = "networkaccount";
		public static final String NETWORKPASSWORD = "networkpassword";
		public static final String LASTLOGINTYPE = "lastlogintype";
		public static final String AUTH_CODE = "auth_code";
		public static final String GAME_ID = "game_id";
		public static final String CHANNEL_ID = "channel_id";
		public static final String LAST_LOGIN_TIME = "last_login_time";
		public static final String LATEST_VERSION = "LatestVersion";
		public static final String GAMECONFIG = "GAMECONFIG";
	}
	
	//信令回调handle
	public static final int QUADANIA_LOGIN = 1;
	/**
	 * Message codes for callbacks. The values skip 2, 5 and 10 to 18, and each must stay distinct
	 * so that two callbacks never share a code.
	 */
	public static final int QUADANIA_PAY = 3;
	public static final int QUADANIA_QUIT = 4;
	public static final int QUADANIA_ANTIADDICTION = 6;
	public static final int QUADANIA_LOGOUT = 7;
	public static final int QUADANIA_INIT = 8;
	public static final int QUADANIA_SWITCH = 9;
	public static final int QUADANIA_CREATE_ORDER = 19;
	public static final int QUADANIA_QQGROUP = 20;
	public static final int QUADANIA_TENCENT_QUERY = 21;
	public static final int QUADANIA_MOBILE_BIND = 22;
	public static final int QUADANIA_CLOSE = 23;
	public static final int QUADANIA_WAIGUA = 24;
	

	//text的编码格式
	public final static String ENDCOD = "UTF-8";
	public static final String LATESTVERSION = "LatestVersion";
	public static final String FIRSTINSTALLTIME = "firstInstallTime";
	
	/**
	 * WECHAT is 1 and QQ is 2. These numbers overlap the message codes above (QUADANIA_LOGIN is
	 * also 1), so the two sets must not be mixed in one switch.
	 */
	public static final class TencentLoginType{
		public static final int WECHAT = 1;
		public static final int QQ = 2;
	}
}
