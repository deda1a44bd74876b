package com.welvavan.sdk.framework;

public class AppConstant {
	public static final String APP_NAME = "welvavan_sdk";
}
