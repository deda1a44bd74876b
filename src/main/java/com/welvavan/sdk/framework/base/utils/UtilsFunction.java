package com.welvavan.sdk.framework.base.utils;

import java.util.Collection;

public class UtilsFunction {

	public static boolean empty(String s) {
		// Text of only whitespace is not empty.
		return s == null || s.length() == 0;
	}

	public static boolean empty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
