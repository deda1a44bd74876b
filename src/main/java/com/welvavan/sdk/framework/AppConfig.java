package com.welvavan.sdk.framework;

import android.content.Context;

/**
 * The SDK's application context, stored by the SDK's start, and the database it opens.
 */
public class AppConfig {

	/**
	 * The holder creates the instance on the first getInstance. The JVM makes that class
	 * initialisation thread-safe.
	 */
	private static class Singleton {
		public static AppConfig SINGLETON = new AppConfig();
	}

	public static AppConfig getInstance() {
		return Singleton.SINGLETON;
	}

	private Context mAppContext;

	public void setAppContext(Context context) {
		// Keeping the application context means the static singleton holds no activity. A null
		// argument throws.
		mAppContext = context.getApplicationContext();
	}

	public Context getAppContext() {
		return mAppContext;
	}

	/**
	 * setAppContext must run first, because mAppContext is null before that.
	 */
	public void initDbManager(String dbName, BaseDbManager.DataConnectionHelper helper, int version) {
		BaseDbManager.init(mAppContext, dbName, helper, version);
	}
}
