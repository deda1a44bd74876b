/*
 * Stores the floating ball's x and y position, which side it sits on, the auto-login flag and a
 * game orientation string in one private SharedPreferences file, reached through the application
 * context held by AppConfig. One instance serves every caller. Each getter reads one key and falls
 * back to a fixed default when the key is absent. Each setter writes one key and commits it before
 * returning.
 */
package com.welvavan.sdk.login.ui.floatview;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.sdk.framework.AppConfig;

public class PreferenceManager {
	/**
	 * The JVM initializes this holder class, and so creates the instance, once, on the first call
	 * to getInstance.
	 */
	private static class Singleton {
		static PreferenceManager instance = new PreferenceManager();
	}

	public static PreferenceManager getInstance() {
		return Singleton.instance;
	}

	private PreferenceManager() {

	}

	/**
	 * The preferences file is looked up again on every call, so AppConfig must already hold an
	 * application context before any getter or setter runs.
	 */
	private SharedPreferences getSharedPreferences() {
		return AppConfig.getInstance().getAppContext()
				.getSharedPreferences("hlx_prefer_floating", Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	/**
	 * 浮点球  x坐标
	 */
	public float getFloatX() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getFloat("hlx_float_x", 0f);
	}

	/**
	 * 设置浮点球  x坐标
	 * @param x
	 */
	public void setFloatX(float x) {
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat("hlx_float_x", x);
		// commit writes to disk on the calling thread and returns a success flag, which is ignored
		// here.
		editor.commit();
	}

	/**
	 * 浮点球  y坐标
	 */
	public float getFloatY() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getFloat("hlx_float_y", 0f);
	}

	/**
	 * 设置浮点球  y坐标
	 * @param y
	 */
	public void setFloatY(float y) {
		SharedPreferences.Editor editor = getEditor();
		editor.putFloat("hlx_float_y", y);
		editor.commit();
	}
	
	
	/**
	 * 浮点球  显示与右
	 */
	public boolean isDisplayRight() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getBoolean("hlx_is_right", false);
	}

	/**
	 * 设置浮点球  是否显示在右
	 * @param isRight
	 */
	public void setDisplayRight(boolean isRight) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("hlx_is_right", isRight);
		editor.commit();
	}
	/**
	 * 设置是否自动登录
	 */
	public void setAutoLogin(boolean autoLogin) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("hlx_auto_login",autoLogin);
		editor.commit();
	}
	/**
	 * 获取自动登录信息
	 */
	public Boolean getAutoLogin() {
		SharedPreferences prefs = getSharedPreferences();
		// Auto-login counts as on until false has been stored. The boolean primitive is boxed into
		// the Boolean return type.
		return prefs.getBoolean("hlx_auto_login",true);
	}

	/**
	 * 设置游戏方向
	 */
	public void setOriention(String oriention) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("hlx_oriention",oriention);
		editor.commit();
	}
	/**
	 * 获取游戏方向
	 */
	public String getOriention() {
		SharedPreferences prefs = getSharedPreferences();
		// This string is returned when no orientation has been saved.
		return prefs.getString("hlx_oriention","hlx_oriention_portrait");
	}
}
