/*
 * Holds SDK-wide settings in one shared instance: payment notify URL, activity name, store id,
 * screen orientation, a developer-mode flag and a rebate status. The first three setters return
 * the instance so calls can be chained; the rest return nothing.
 */
package com.welvavan.sdk;

/**
 * sdk 的相关配置信息
 * 
 */
public class SdkConfig {

	// 支付结果异步通知地址
	private String notify_url;
	// 活动名字
	private String activity_name;
	// 商店id
	private int apk_id = -1;

	/**
	 * The holder class is initialized only when getInstance first reads it, so the JVM creates the
	 * single instance lazily and once.
	 */
	private static class Singleton {
		public static SdkConfig SINGLETON = new SdkConfig();
	};

	public static SdkConfig getInstance() {
		return Singleton.SINGLETON;
	}

	public SdkConfig setApkId(int apkId) {
		this.apk_id = apkId;
		return this;
	}

	public SdkConfig setActivityName(String activityName) {
		this.activity_name = activityName;
		return this;
	}

	public SdkConfig setNotifyUrl(String notifyUrl) {
		this.notify_url = notifyUrl;
		return this;
	}

	/**
	 * The int id comes back as text; if never set, the default -1 yields "-1".
	 */
	public String getApkId() {
		return String.valueOf(this.apk_id);
	}

	public String getActivityName() {
		return activity_name;
	}

	public String getNotifyUrl() {
		return notify_url;
	}

	private Oriention oriention = Oriention.ORIENTATION_LANDSCAPE;
	private boolean isDevelopeMod = false;
	private int rebateStatus = 0;

	public enum Oriention {
		ORIENTATION_LANDSCAPE, ORIENTATION_PORTRAIT
	}

	public void setOriention(Oriention type) {
		this.oriention = type;
	}

	public Oriention getOriention() {
		return this.oriention;
	}

	public boolean isDevelopeMod() {
		return isDevelopeMod;
	}

	public void setDevelopeMod(boolean developeMod) {
		this.isDevelopeMod = developeMod;
	}

	public void setRebateStatus(int rebateStatus) {
		this.rebateStatus = rebateStatus;
	}

	/**
	 * Only a status of exactly 1 counts as open; the default 0 and any other value mean closed.
	 */
	public boolean isOpenRebate() {
		return this.rebateStatus == 1;
	}
}
