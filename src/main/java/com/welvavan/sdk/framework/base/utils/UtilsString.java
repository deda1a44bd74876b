package com.welvavan.sdk.framework.base.utils;

import java.util.regex.Pattern;

public class UtilsString {
	/**
	 * matches needs the whole text, so empty text and a sign both fail.
	 */
	private static final Pattern NUMBER = Pattern.compile("[0-9]+");
	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern QQ_EMAIL = Pattern.compile("[1-9][0-9]{4,}@qq\\.com", Pattern.CASE_INSENSITIVE);

	public static boolean empty(String s) {
		return UtilsFunction.empty(s);
	}

	/**
	 * The first limit characters of s; null stays null.
	 */
	public static String getLimitString(String s, int limit) {
		// A negative limit throws from substring.
		if (s == null || s.length() <= limit) {
			return s;
		}
		return s.substring(0, limit);
	}

	/**
	 * True for digits only.
	 */
	public static boolean validNumber(String s) {
		return s != null && NUMBER.matcher(s).matches();
	}

	public static boolean validEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * True for a QQ mailbox: a QQ number at qq.com.
	 */
	public static boolean validQQEmail(String s) {
		return s != null && QQ_EMAIL.matcher(s).matches();
	}
}
