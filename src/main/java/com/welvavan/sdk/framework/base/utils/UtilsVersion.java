package com.welvavan.sdk.framework.base.utils;

import android.os.Build;

public class UtilsVersion {

	public static boolean hasOreo() {
		// Android 8.0, API 26, and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
}
