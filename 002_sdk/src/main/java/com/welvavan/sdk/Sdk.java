package com.welvavan.sdk;

import android.content.Context;

import com.welvavan.sdk.framework.AppConfig;

/**
 * The SDK's start: a game sets SdkConfig, then calls init once with its activity.
 */
public class Sdk {

	public static void init(Context context) {
		AppConfig.getInstance().setAppContext(context);
	}
}
