package com.welvavan.sdk.framework.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welvavan.sdk.framework.AppConfig;

/**
 * Helpers on the SDK's application context.
 */
public class UtilsContext {

	public static float getDensity() {
		// Pixels per dp, for example 3.0 on a 480 dpi screen.
		return context().getResources().getDisplayMetrics().density;
	}

	/**
	 * A meta-data value from the game's manifest, or null.
	 */
	public static String getMetaData(String key) {
		try {
			ApplicationInfo info = context().getPackageManager().getApplicationInfo(context().getPackageName(),
					PackageManager.GET_META_DATA);
			// Without a meta-data block the result is null. Bundle.getString also gives null for a
			// value stored as a number.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * A short toast, from any thread.
	 */
	public static void showToastUI(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The toast is made on the main looper, so any thread may call this.
				Toast.makeText(context(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static Context context() {
		return AppConfig.getInstance().getAppContext();
	}
}
