package com.welvavan.sdk;

import android.app.Application;
import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.usage.DbManager;
import com.welvavan.sdk.login.usage.LogServiceDaemon;

/**
 * The SDK's start: a game sets SdkConfig, then calls init once with its activity; the usage
 * database is opened, the usage service is bound while the game's activity is resumed, and the
 * rebate switch is asked for here.
 */
public class Sdk {

	public static void init(Context context) {
		// The context goes in first, because SdkPref and UtilsAndroid read it from AppConfig.
		AppConfig.getInstance().setAppContext(context);
		DbManager.init("hlx_sdk.db");
		// The activity name is read here, so SdkConfig has to be set before init.
		new LogServiceDaemon((Application) context.getApplicationContext(), SdkConfig.getInstance().getActivityName());
		AccountMgr.getInstance().requestRebateSwitch();
	}
}
