package com.welvavan.sdk.framework.base.utils;

import android.content.Context;

public class UtilsScreen {

	public static int getScreenWidth(Context context) {
		// In pixels, for the current configuration.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
