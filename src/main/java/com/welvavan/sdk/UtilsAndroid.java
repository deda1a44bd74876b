package com.welvavan.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welvavan.sdk.framework.AppConfig;
import com.welvavan.sdk.framework.base.log.HLog;

/**
 * The device's identity and the clipboard, on the SDK's application context.
 */
public class UtilsAndroid {

	public static String getDeviceId() {
		String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id becomes "", never null.
		return id == null ? "" : id;
	}

	/**
	 * The IMEI, or "" where the game may not read it.
	 */
	@SuppressWarnings("deprecation")
	public static String fetchImei() {
		try {
			TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
			// Without a telephony service, or without an id from it, the result is "".
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			HLog.info("UtilsAndroid", "no imei: %s", e.getMessage());
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		// This replaces whatever was on the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	private static Context context() {
		// Every lookup uses the context that Sdk.init stored.
		return AppConfig.getInstance().getAppContext();
	}
}
