/*
 * Supplies static helpers for account screens: an MD5 hex digest, input checks for login,
 * registration, phone registration and password change, and wrappers that post toasts, alert
 * dialogs and log lines. Each check returns false at the first failing rule and tells the user why
 * through a toast or a dialog, so callers only need to test the boolean. Toasts and dialogs are
 * always posted with runOnUiThread, so these helpers may be called from a background thread. A
 * null activity makes them log and return instead of throwing. ZTLog writes every message to
 * FileLog, and to logcat only in debug mode.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.quadania.mobileappsdk.sdk.FileLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZTGiantCommonUtils {
	public static String TAG = ZTGiantCommonUtils.class.getSimpleName();
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes of str, or str itself if no digest could be
	 * made. A null str throws NullPointerException, because none of the catch blocks handle it.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(messageDigest!=null){
			byte[] byteArray = messageDigest.digest();
			if(byteArray!=null){
				StringBuilder md5StrBuff = new StringBuilder();
				for (byte b : byteArray) {
					// Each of the 16 digest bytes becomes two hex digits, giving 32 characters.
					// b&0xff lifts a negative byte such as -1 to 255 so it prints as ff, and %02x
					// pads a byte of 10 to 0a.
					md5StrBuff.append(String.format("%02x",b&0xff));
				}
				return md5StrBuff.toString();
			}else{
				return 	str;
			}
		}else{
			return 	str;
		}
	}
	
	/**
	 * Checks the network first, then the user name, then the password. With no network the user
	 * hears only about the network, even when both fields are empty. A name made of spaces passes,
	 * since only null and empty are rejected.
	 */
	public static boolean loginValidate(Activity mActivity, String str_username, String str_passwd){
		boolean result = true;
		
		if(!ZTDeviceUtil.netIsAvailable(mActivity)){
			ZTToast.showShort(mActivity, "网路未连接，请检查网络");
			return false;
		}
		
		if(str_username == null || str_username.equals("") || str_username.length() <= 0){
			ZTToast.showShort(mActivity, "用户名不能为空");
			return false;
		}
		
		if(str_passwd == null || str_passwd.equals("") || str_passwd.length() <= 0){
			ZTToast.showShort(mActivity, "密码不能为空");
			return false;
		}
		
		return result;
	}
	
	/**
	 * Unlike loginValidate, this skips the network check but adds a password format rule. The user
	 * name gets only the empty check.
	 */
	public static boolean registValidate(Activity activity, String username, String password){
		boolean result = true;
		if(username == null || username.equals("") || username.length() < 0){
			ZTToast.showShort(activity, "输入帐号不能为空");
			return false;
		}
		
		if(password == null || password.equals("") || password.length() < 0){
			ZTToast.showShort(activity, "输入密码不能为空");
			return false;
		}
		
		//密码必须是6-20位 数字或字母
		Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$"); 
		// Example: abc123 matches, while abc12 (five characters) and abc_123 (underscore) fail, as
		// do letters outside ASCII.
		Matcher match_pass = patt_pass.matcher(password);
		
		//密码校验
		if (!match_pass.matches()) {
			ZTToast.showShort(activity, "密码格式错误，请输入数字或者字母");
			return false;
		}
		
		return result;
	}
	
	/**
	 * Checks the network, then that the phone number and captcha are not empty. The number's
	 * digits and length are not checked here.
	 */
	public static boolean registerPhoneValidate(Activity activity, String phoneNum, String captcha){
		boolean result = true;
		
		if(!ZTDeviceUtil.netIsAvailable(activity)){
			ZTToast.showShort(activity, "网路未连接，请检查网络");
			return false;
		}
		
		if(phoneNum == null || phoneNum.equals("") || phoneNum.length() < 0){
			ZTToast.showShort(activity, "手机号不能为空");
			return false;
		}
		
		if(captcha == null || captcha.equals("") || captcha.length() < 0){
			ZTToast.showShort(activity, "验证码不能为空");
			return false;
		}
		
		return result;
	}
	
	/**
	 * Reports failures in an alert dialog rather than a toast and does no network check. Only the
	 * new password is held to the rule of 6 to 20 letters or digits.
	 */
	public static boolean changePasswordBySMSValidate(Activity activity, String account, String code, String newPwd){
		boolean result = true;
		if(account == null || account.equals("")){
			showDialogAlert(activity, "失败", "手机号不能为空");
			return false;
		}
		
		if(code == null || code.equals("")){
			showDialogAlert(activity, "失败", "验证码不能为空");
			return false;
		}
		
		if(newPwd == null || newPwd.equals("")){
			showDialogAlert(activity, "失败", "新密码不能为空");
			return false;
		}
		
		//密码必须是6-20位 数字或字母
		Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$"); 
		Matcher match_pass = patt_pass.matcher(newPwd);
		
		//密码校验
		if (!match_pass.matches()) {
			showDialogAlert(activity, "失败", "密码格式错误，请输入数字或者字母");
			return false;
		}
		
		return result;
	}
	
	/**
	 * Same order as the SMS variant, but the old password is only checked for emptiness, so an old
	 * password that breaks the format still passes.
	 */
	public static boolean changePasswordValidate(Activity activity, String account, String oldPwd, String newPwd){
		boolean result = true;
		if(account == null || account.equals("")){
			showDialogAlert(activity, "失败", "账号不能为空");
			return false;
		}
		
		if(oldPwd == null || oldPwd.equals("")){
			showDialogAlert(activity, "失败", "旧密码不能为空");
			return false;
		}
		
		if(newPwd == null || newPwd.equals("")){
			showDialogAlert(activity, "失败", "新密码不能为空");
			return false;
		}
		
		//密码必须是6-20位 数字或字母
		Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$"); 
		Matcher match_pass = patt_pass.matcher(newPwd);
		
		//密码校验
		if (!match_pass.matches()) {
			showDialogAlert(activity, "失败", "密码格式错误，请输入数字或者字母");
			return false;
		}
		
		return result;
	}
	
	/**
	 * Both methods create the toast inside runOnUiThread, so a caller on a worker thread never
	 * touches views directly. A null activity is logged with the thread id and nothing is shown.
	 */
	public static class ZTToast{
		public static void showLong(final Activity activity, final String message){
			if(activity == null){
				Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
				return;
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		public static void showShort(final Activity activity, final String message){
			if(activity == null){
				Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
				return;
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public static class ZTLog{

		/**
		 * Each ZTLog method builds the same text twice: logcat gets it only when debug mode is on,
		 * while the file log always gets it. Both steps share one try, so an exception from the
		 * debug-mode lookup also skips the file write and falls back to a bare warning holding the
		 * raw message.
		 */
		public static void d(String classname, String message){
			try {
				if(IZTLibBase.getInstance().getDebugMode()){
					Log.w("giant", "调用方法【" + classname + "】" + "-- " + message + " 线程id：" + Thread.currentThread().getId());
				}
				
				writeLog("调用方法【" + classname + "】" + "-- " + message + " 线程id：" + Thread.currentThread().getId());
				
			} catch (Exception e) {
				Log.w("exception", message + " 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
		}
		
		/**
		 * Like the two-argument form, this writes to logcat at warning level. The file line uses a
		 * fixed prefix in place of a class name.
		 */
		public static void d(String message){
			try {
				if(IZTLibBase.getInstance().getDebugMode()){
					Log.w("giant", message + " 线程id：" + Thread.currentThread().getId());
				}
				
				writeLog("调用 -- " + message + " 线程id：" + Thread.currentThread().getId());
				
			} catch (Exception e) {
				Log.w("exception", message + " 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
		}
		
		public static void i(String classname, String message){
			try {
				if(IZTLibBase.getInstance().getDebugMode()){
					Log.i("giant", "调用方法【" + classname + "】" + "-- " + message + " 线程id：" + Thread.currentThread().getId());
				}
				
				writeLog("调用方法【" + classname + "】" + "-- " + message + " 线程id：" + Thread.currentThread().getId());
				
			} catch (Exception e) {
				Log.w("exception", message + " 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
		}
		
		/**
		 * Logcat gets this at error level, but the file line has the same shape as d and i, so the
		 * file alone does not show the level.
		 */
		public static void  e(String classname, String message){
			try {
				if(IZTLibBase.getInstance().getDebugMode()){
					Log.e("giant", "调用方法【" + classname + "】" + "-- " + message + " 线程id：" + Thread.currentThread().getId());
				}
				
				writeLog("调用方法【" + classname + "】" + "-- " + message + " 线程id：" + Thread.currentThread().getId());
				
			} catch (Exception e) {
				Log.w("exception", message + " 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
		}
		
		/**
		 * Swallows any FileLog failure, so writing to the file can never throw into the calling
		 * log method.
		 */
		private static void writeLog(String message){
			try {
				FileLog.getInstance().log(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Builds and shows the dialog on the UI thread, and its single button only dismisses it. Any
	 * exception while building or showing is printed and dropped, so the caller gets no signal of
	 * failure.
	 */
	public static void showDialogAlert(final Activity activity, final String title, final String content){
		if(activity == null){
			Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String btnConfirm = "确定";
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title).setMessage(content);
					builder.setNegativeButton(btnConfirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
}
