package com.welvavan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.AppConstant;

/**
 * The SDK's preferences, in the game's private storage.
 */
public class SdkPref {

	private static class Singleton {
		public static SdkPref SINGLETON = new SdkPref();
	}

	public static SdkPref getInstance() {
		return Singleton.SINGLETON;
	}

	private SharedPreferences prefs() {
		// This is looked up on every call, from the context Sdk.init stores in AppConfig.
		return AppConfig.getInstance().getAppContext().getSharedPreferences(AppConstant.APP_NAME,
				Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs().getString(key, null);
	}

	public void putString(String key, String value) {
		// apply() writes to disk in the background. Later reads in this process already see the
		// new value.
		prefs().edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public long getLong(String key) {
		// A missing key reads as 0.
		return getLong(key, 0);
	}

	public long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
