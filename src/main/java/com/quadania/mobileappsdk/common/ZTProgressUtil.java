/*
 * Keeps one shared progress dialog in a static field and reuses it while it belongs to the same
 * activity, creating a new one when a different activity asks. Setup runs on the calling thread,
 * but the show is posted to the UI thread and skipped if the activity is finishing.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

public class ZTProgressUtil {
	
	public static ProgressDialog pd;
	
	/**
	 * Returns the dialog before it is actually shown, or null if setup threw. When the dialog is
	 * reused, a null title leaves the previous title in place.
	 */
	public static ProgressDialog show(final Activity activity, String title,final String message){
		try {
			if(pd == null || pd.getOwnerActivity() != activity){
				pd = new ProgressDialog(activity);
				pd.setOwnerActivity(activity);
			}
			if(pd.isShowing()){
				pd.dismiss();
			}
			
			ZTLog.d("ProgressDialog show", " pd success--> " + pd);
			
			if(title != null){
				pd.setTitle(title);
			}
			pd.setMessage(message);
			pd.setCancelable(true);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(pd != null && activity != null && !activity.isFinishing())
						{
							pd.show();					
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			return pd;
		} catch (Exception e) {
			ZTLog.d("ProgressDialog show", " pd Exception--> ");
			return null;
		}
		
	}
}
