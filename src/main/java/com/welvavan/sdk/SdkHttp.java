/*
 * Supplies BaseHttpMgr with SDK-specific settings: a relative cache path for string requests and
 * the common parameters added to requests. One instance is created lazily under the class lock,
 * and its constructor throws unless AppConfig already has an app context, so AppConfig must be set
 * up before the first getInstance call.
 */
package com.welvavan.sdk;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.AppConstant;
import com.welvavan.sdk.framework.BaseHttpMgr;
import com.welvavan.sdk.framework.base.utils.UtilsApkPackage;

import java.io.File;
import java.util.Map;

public class SdkHttp extends BaseHttpMgr {
	private static SdkHttp mMgr;
	public static String marketId;

	/**
	 * If the constructor throws, mMgr stays null, so a later call tries again.
	 */
	public static synchronized SdkHttp getInstance() {
		if (mMgr == null) {
			mMgr = new SdkHttp();
		}
		return mMgr;
	}

	private SdkHttp() {
		if (AppConfig.getInstance().getAppContext() == null)
			throw new IllegalStateException("app config has not been initialized");
	}

	protected String getStringReqCachePath() {
		// With a '/' separator this gives "welvavan/<APP_NAME>/http-cache".
		return "welvavan" + File.separator + AppConstant.APP_NAME + File.separator + "http-cache";
	}

	/**
	 * Each key is added only when absent, so values the caller already put in are kept;
	 * app_version is always "3.26" and platform "2" unless supplied.
	 */
	protected void fillCommonParam(Map<String, String> params) {
		if (!params.containsKey("app_version")) {
			// 固定版本号
			params.put("app_version", "3.26");
		}
		if (!params.containsKey("platform")) {
			params.put("platform", "2");
		}
		if (!params.containsKey("device_code")) {
			params.put("device_code", UtilsAndroid.getDeviceId());
		}
		if (!params.containsKey("package_name")) {
			params.put("package_name", UtilsApkPackage.getAppPackageName(AppConfig.getInstance().getAppContext()));
		}
	}

	public static void setMarketId(String id) {
		marketId = id;
	}

	protected String getImageCachePath() {
		return null;
	}

	protected String getDownloadCachePath() {
		return null;
	}

	protected String getVoiceCachePath() {
		return null;
	}

}
