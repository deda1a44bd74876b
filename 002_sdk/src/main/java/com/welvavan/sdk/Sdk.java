package com.welvavan.sdk;

import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.login.AccountMgr;

/**
 * The SDK's start: a game sets SdkConfig, then calls init once with its activity; the rebate
 * switch is asked for here.
 */
public class Sdk {

	public static void init(Context context) {
		AppConfig.getInstance().setAppContext(context);
		AccountMgr.getInstance().requestRebateSwitch();
	}
}
