/*
 * Static helpers built around a game config cached as text under the key GAMECONFIG in
 * ZTSharedPrefs. requestGameConfig fetches and stores that config; measureNetworkRate,
 * openBBSZTGame, isHasJoinQQGroup and isHasWaiGua read it later and do nothing useful when it is
 * missing or malformed. isHasJoinQQGroup saves the QQ group key in a static field that joinQQGroup
 * reads, so joinQQGroup depends on that earlier call. The two check methods report back through
 * IZTLibBase.sendMessage, with codes 20 and 24 and errcode 0 for success or -1 otherwise. Other
 * helpers post or fetch the zone id, look for installed packages or a running service, and add
 * request parameters only when they are non-empty.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTBaseUtils
{
	private static String TAG = "giant";

	private static final String NETWORK_SPEED_COLLECT_RATIO = "network_speed_collect_ratio";
	private static final String GAME_RUN_COUNT_WITH_RATIO = "network_speed_collect_count";
	/**
	 * This is computed once, when the class is loaded, from whatever CONFIG_SDK_MZTGAME holds at
	 * that moment; later reassignments of that field do not change it.
	 */
	private static final String NETWORK_SPEED_COLLECT_BASE_URL = ZTConsts.Config.CONFIG_SDK_MZTGAME + "/config/";

	/**
	 * Posts the zone as fire-and-forget: the response is passed to the base handler and nothing is
	 * reported back to the caller.
	 */
	public static void saveZoneId(Activity mActivity, String openId, String gameId, String zoneId)
	{
		RequestParams params = new RequestParams();
		params.put("openid", openId);
		params.put("game_id", gameId);
		params.put("zone_id", zoneId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(mActivity, "http://passport.service-a.example/game/area-log", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
			}
		});
	}

	/**
	 * The callback always receives a Bundle with "zoneid". It holds the server's zone_id only when
	 * "code" is 0; it is the empty string on a network failure, on a missing or non-zero code (a
	 * missing code counts as -1), or on any parse error.
	 */
	public static void getZoneIdforServices(Activity mActivity, String openId, String gameId, final IZTLibBase.ZTNetCallBack iCallBack)
	{
		RequestParams params = new RequestParams();
		params.put("openid", openId);
		params.put("game_id", gameId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(mActivity, "http://passport.service-a.example/game/area-log", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				if (iCallBack != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString("zoneid", "");
					iCallBack.callBack(bundle);
				}
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				try
				{
					JSONObject json_data = new JSONObject(content);
					int code = json_data.has("code") ? json_data.getInt("code") : -1;
					if (code == 0)
					{
						if (iCallBack != null)
						{
							Bundle bundle = new Bundle();
							bundle.putString("zoneid", json_data.getString("zone_id"));
							iCallBack.callBack(bundle);
						}
					}
					else
					{
						if (iCallBack != null)
						{
							Bundle bundle = new Bundle();
							bundle.putString("zoneid", "");
							iCallBack.callBack(bundle);
						}
					}
				}
				catch (Exception e)
				{
					if (iCallBack != null)
					{
						Bundle bundle = new Bundle();
						bundle.putString("zoneid", "");
						iCallBack.callBack(bundle);
					}
				}
			}
		});
	}


	//获取游戏配置（游戏id-SDK版本-渠道id-android.json），写入GAMECONFIG
	public static void requestGameConfig(final Activity mActivity, String sdkVersionName)
	{
		String gameId = ZTSharedPrefs.getString(mActivity, "game_id");
		String channelId = ZTSharedPrefs.getString(mActivity, "channel_id");
		// Example: with game_id 101, version "3.0" and channel_id 5, the name appended to the base
		// URL is "101-3.0-5-android.json".
		String finalUrl = String.format("%s%s-%s-%s-%s.json", NETWORK_SPEED_COLLECT_BASE_URL, gameId, sdkVersionName, channelId, "android");
		Log.v(TAG, "requestGameConfig, finalUrl: " + finalUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(finalUrl, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				// The body is stored without validation. A bad body makes the later readers fail
				// to parse and fall into their catch blocks.
				ZTSharedPrefs.putPair(mActivity, "GAMECONFIG", content);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				Log.v(TAG, "requestGameConfig, Failed to get game config." + content);
			}
		});
	}

	//网络测量函数
	public static void measureNetworkRate(Activity mActivity,String sdkVersionName)
	{
		// Reads net_detect_config from the cached config: "r" is the sampling ratio, and "p" and
		// "d" are the ping and download URL lists handed to NetworkRateMeasureThread. A missing
		// key or a parse error throws into the silent catch at the end.
		try{
			String content = ZTSharedPrefs.getString(mActivity, "GAMECONFIG");
			if(TextUtils.isEmpty(content)) return ;
            JSONObject json = new JSONObject(content).getJSONObject("net_detect_config");
			Log.v(TAG,"requestAddressList: "+json);
			String newRatio = json.getString("r");
			Log.v(TAG, "network new ratio: "+newRatio);
			// A ratio of "0" turns measurement off entirely.
			if(newRatio.equals("0")){
				return;
			}

			JSONArray pingUrlList = json.getJSONArray("p");
			JSONArray downloadUrlList = json.getJSONArray("d");
			if(pingUrlList==null && downloadUrlList==null){
				return;
			}
			String oldRatio = ZTSharedPrefs.getString(mActivity, NETWORK_SPEED_COLLECT_RATIO);
			// No stored ratio counts as "1", so a first-ever ratio of "1" follows the same-ratio
			// path.
			if(oldRatio.equals(""))	oldRatio = "1";
			if(newRatio.equals(oldRatio))//ratio is the same
			{
				SharedPreferences sharedPreference = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
				int runCount = sharedPreference.getInt(GAME_RUN_COUNT_WITH_RATIO, 0);
				//frequency is the inverse of the ratio: measure once every `frequency` game launches
				int frequency = (int) (1.0 /(Float.valueOf(newRatio)));
				Log.d(TAG,"frequency: "+frequency+", Receive the same ratio: "+ newRatio + ", increate to runCount: " + (runCount+1));		
				ZTSharedPrefs.putPair(mActivity, GAME_RUN_COUNT_WITH_RATIO, runCount+1);
				// Example: ratio "0.25" gives frequency 4, so with the counter rising on each
				// launch, measurement runs on the 4th, 8th, 12th launch and so on. Ratio "1" gives
				// frequency 1 and measures every time.
				if(((runCount+1) % frequency) == 0)
				{
					new NetworkRateMeasureThread(mActivity, getArrayFromJSONArray(pingUrlList),getArrayFromJSONArray(downloadUrlList)).start();
		        }
			}
			else
			{
				// A changed ratio is stored, the run count restarts at 1, and this launch always
				// measures.
				ZTSharedPrefs.putPair(mActivity, NETWORK_SPEED_COLLECT_RATIO, newRatio);
				ZTSharedPrefs.putPair(mActivity, GAME_RUN_COUNT_WITH_RATIO, 1);						
				Log.d(TAG, "Receive a new ratio: " + newRatio + ", reset the run count to 1.");
				new NetworkRateMeasureThread(mActivity, getArrayFromJSONArray(pingUrlList),getArrayFromJSONArray(downloadUrlList)).start();
			}
		}
		catch(Exception e){
			return;
		}
	}
	/**
	 * Copies each element by casting it to String. The array must not be null; a slot whose read
	 * throws JSONException stays null.
	 */
	private static String[] getArrayFromJSONArray(JSONArray jsonArray){
		int size = jsonArray.length();
		String [] out = new String[size];
		for(int i=0;i<size;i++){
			try {
				out[i] = (String)jsonArray.get(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return out;
	}
	/**
	 * Opens the forum through an auth redirect built from the cached config's extra.bbs_url and
	 * does nothing if the config or that key is absent. The "extra" value is read as a string and
	 * parsed a second time as JSON.
	 */
	public static void openBBSZTGame(Activity mActivity,String gameid,String channelid,boolean isLogin){
		Log.d("giant","openBBS quadania");
		try{
			String content = ZTSharedPrefs.getString(mActivity, "GAMECONFIG");
			if(TextUtils.isEmpty(content)) return ;
	        JSONObject json_obj = new JSONObject(content);
	        String extraString = json_obj.getString("extra");
	        JSONObject extra_json = new JSONObject(extraString);
	        if(extra_json.has("bbs_url")){
 	           String bbsLink = extra_json.getString("bbs_url");
 	           // The final URL carries game_id, then auth_code (empty when isLogin is false), then
 	           // the bbs_url encoded with Uri.encode; auth_code is added without encoding.
 	           String bbsURL = "https://bbs.service-b.example/passport.php?action=auth&game_id="+gameid;
 	           String auth_code = "";
	           if(isLogin){
	        	   auth_code = ZTSharedPrefs.getString(mActivity, "auth_code");
	           }
	           bbsURL += "&auth_code="+auth_code;
	           bbsLink = Uri.encode(bbsLink);
	           bbsURL += "&url="+bbsLink;
	           Log.d("giant","bbs url: "+bbsLink);
	           Intent bbsIntent = new Intent(Intent.ACTION_VIEW);
	           bbsIntent.setData(Uri.parse(bbsURL));
	           mActivity.startActivity(bbsIntent);
 	       }
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static String qqGroupKey = null;
	/**
	 * Sets errcode 0 only when channel_config.qq_group_key is non-empty, and stores that key for
	 * joinQQGroup. A key saved by an earlier successful call stays in place when a later config
	 * lacks it.
	 */
	public static void isHasJoinQQGroup(String gameid,int channelid){
		String ostype = "android";
		ZTMessage ztmsg = new ZTMessage();
		ztmsg.errcode = -1;
		try{
			String content = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "GAMECONFIG");
	        JSONObject json_obj = new JSONObject(content);
	        JSONObject channel_config_json = json_obj.has("channel_config") ? json_obj.getJSONObject("channel_config") : null;
	        if(channel_config_json!=null){
	        	String qqKey=null;
	        	if(channel_config_json.has("qq_group_key"))
	        		qqKey = channel_config_json.getString("qq_group_key");
	        	if(!TextUtils.isEmpty(qqKey)){
	        		qqGroupKey = qqKey;
	        		ztmsg.errcode = 0;
	        	}else{
	        		Log.d("giant","quadania not config the key of QQ group");
	        	}
	        }
		}catch (Exception e){
			Log.d("giant","quadania get channel config error");
		}
		// Message 20 is always sent, with errcode -1 when any step above failed.
		IZTLibBase.getInstance().sendMessage(20, ztmsg);
	}
	public static void joinQQGroup(Activity mActivity){
		Log.d("giant","joinQQGroup quadania qqGroupKey="+qqGroupKey);
		joinQQGroupWithKey(mActivity,qqGroupKey);
	}
	/**
	 * The key is appended without encoding to a deep link for the QQ app. If no app handles the
	 * link, starting it throws, and the catch shows a toast instead.
	 */
	private static void joinQQGroupWithKey(Activity mActivity,String key){
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
	    try {
	    	mActivity.startActivity(intent);        
	    } catch (Exception e) {
	    	ZTGiantCommonUtils.ZTToast.showLong(mActivity,"未安装手Q或安装的版本不支持");
	    }
	}
	/**
	 * "waigua_config" under extra holds one package name or several joined by "_". For example,
	 * "a.b_c.d" checks "a.b" and then "c.d", and errcode becomes 0 as soon as one is installed.
	 */
	public static void isHasWaiGua(Activity activity,String gameid,int channelid){
		String ostype = "android";
		ZTMessage ztmsg = new ZTMessage();
		ztmsg.errcode = -1;
		try{
			String content = ZTSharedPrefs.getString(activity, "GAMECONFIG");
	        JSONObject json_obj = new JSONObject(content);
	        JSONObject extra_json = json_obj.has("extra") ? json_obj.getJSONObject("extra") : null;
	        if(extra_json!=null){
	        	String qqKey= extra_json.optString("waigua_config");
	        	if(TextUtils.isEmpty(qqKey)){
	        		// An empty config value is thrown on purpose so that the shared catch sets
	        		// errcode -1.
	        		throw new Exception();
	        	}else{
	        		if(qqKey.contains("_")){
	        			String[] packs = qqKey.split("_");
	        			if(packs!=null && packs.length > 0){
	        				for(String pack:packs){
	        					if(isExistPack(activity,pack)){
	        						ztmsg.errcode = 0;
	        						break;
	        					}
	        				}
	        			}
	        		}else{
	        			if(isExistPack(activity,qqKey)){
        					ztmsg.errcode = 0;
        				}
	        		}
	        	}
	        }else{
	        	ztmsg.errcode = -1;
	        }
		}catch (Exception e){
			ztmsg.errcode = -1;
		}
		// Message 24 is sent every time, carrying the errcode worked out above.
		IZTLibBase.getInstance().sendMessage(24, ztmsg);
	}
	/**
	 * Cache of installed applications, filled on the first isExistPack call and reused afterward,
	 * so apps installed later are not seen while the list is non-empty.
	 */
	private static List<ApplicationInfo> mApplicationInfos = new ArrayList<ApplicationInfo>();
	/**
	 * Walks every running service and returns true on the first whose class name matches
	 * LogHTTPService.
	 */
	public static boolean isServiceRunning(Activity mActivity){
		ActivityManager manager = (ActivityManager) (mActivity.getSystemService(Context.ACTIVITY_SERVICE));
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.quadania.mobileappsdk.sdk.logserver.LogHTTPService".equals(service.service.getClassName())){
                return true;
            }
        }
		return false;
	}
	public static boolean isExistPack(Activity activity,String packname){
        boolean isExist=false;
        try{

            // The package list is reloaded only while the cache is empty. A failure here is
            // printed, and the method returns false.
            if(mApplicationInfos.size()==0) 
            	mApplicationInfos = activity.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            for(ApplicationInfo app:mApplicationInfos){
                if (app.packageName.equals(packname)){
                    isExist = true;
                    break ;
                }    
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
        return isExist;
    }
	
	/**
	 * 条件过滤：值非空时才放入参数
	 * @param  value 参数值
	 * @param  key 字段
	 * @param  params post 参数
	 */
	public static void setParams(String value, String key, RequestParams params){
		// Null or empty values are left out of the request entirely, and the missing key is
		// logged.
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
		else {
			ZTGiantCommonUtils.ZTLog.i("setParams", "没有取到数据" + key);
		}
	}

}
