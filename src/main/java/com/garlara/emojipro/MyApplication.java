/*
 * At process start, fills shared globals with the application context and screen size, then calls
 * the WebView data-directory helper on newer Android versions.
 */
package com.garlara.emojipro;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.util.AndroidUtils;
import com.garlara.baselib.util.DeviceInfo;

public class MyApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// Both global context fields get the same application context object.
		AppGlobals.appContext = AppGlobals.context = getApplicationContext();
		AppGlobals.screenWidth = DeviceInfo.getScreenWidth();
		AppGlobals.screenHeight = DeviceInfo.getScreenHeight();

		// The helper runs only on Android 9 (API 28) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			AndroidUtils.setWebViewDataDirectorySuffix(MyApplication.this);
		}
	}

}
