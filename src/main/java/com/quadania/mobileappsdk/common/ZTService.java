/*
 * Service that only logs on bind and returns null, so clients cannot bind to it.
 */
package com.quadania.mobileappsdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ZTService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		Log.e(" ztService ","  service ");
		return null;
	}

}
