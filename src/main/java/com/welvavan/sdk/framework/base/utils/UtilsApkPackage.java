package com.welvavan.sdk.framework.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UtilsApkPackage {

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The label of the installed package, or null when there is none.
	 */
	public static String getApplicationName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flags 0 ask for no extra data. The label is a CharSequence and is turned into a
			// String here.
			return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
