package com.welvavan.sdk.framework.base.json;

import com.google.gson.Gson;

/**
 * Json on Gson: server answers into beans, beans into the text the SDK stores.
 */
public class Json {
	private static final Gson GSON = new Gson();

	/**
	 * Null for empty text; malformed text throws Gson's JsonSyntaxException.
	 */
	public static <T> T parseJsonObject(String json, Class<T> clazz) {
		// Missing fields keep their Java defaults, and unknown fields are skipped.
		return GSON.fromJson(json, clazz);
	}

	public static String toJson(Object object) {
		// A null object gives the text null.
		return GSON.toJson(object);
	}
}
