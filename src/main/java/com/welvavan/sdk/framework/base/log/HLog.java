package com.welvavan.sdk.framework.base.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The SDK's log: a tag (text, or any object whose class name stands for it) and a message that is
 * formatted like String.format. A pattern that does not fit its arguments is logged as it stands,
 * followed by the arguments, and never throws.
 */
public class HLog {

	public static void verbose(Object tag, String format, Object... args) {
		Log.v(tag(tag), format(format, args));
	}

	public static void debug(Object tag, String format, Object... args) {
		Log.d(tag(tag), format(format, args));
	}

	public static void info(Object tag, String format, Object... args) {
		Log.i(tag(tag), format(format, args));
	}

	public static void error(Object tag, String format, Object... args) {
		Log.e(tag(tag), format(format, args));
	}

	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag == null) {
			return "HLog";
		}
		String name = tag.getClass().getSimpleName();
		// Anonymous classes have an empty simple name, so the full class name is used instead.
		return name.length() > 0 ? name : tag.getClass().getName();
	}

	private static String format(String format, Object... args) {
		if (args == null || args.length == 0) {
			// Without arguments the text is not used as a pattern, so a '%' in it is logged as it
			// stands.
			return String.valueOf(format);
		}
		try {
			return String.format(format, args);
		} catch (IllegalFormatException e) {
			// For example, pattern %d with argument x logs as "%d x".
			StringBuilder sb = new StringBuilder(String.valueOf(format));
			for (Object arg : args) {
				sb.append(' ').append(arg);
			}
			return sb.toString();
		}
	}
}
