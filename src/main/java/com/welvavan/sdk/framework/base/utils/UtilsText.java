package com.welvavan.sdk.framework.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class UtilsText {

	/**
	 * The parameters as a url-encoded query, key=value joined with &amp;.
	 */
	public static String getQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An entry with a null value is left out, key included.
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes a space as '+'. The order follows the map's iteration.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * The url with the parameters added to its query.
	 */
	public static String getUrlWithParam(String url, Map<String, String> params) {
		String query = getQuery(params);
		if (query.length() == 0) {
			return url;
		}
		// For example, a?x=1 with y=2 gives a?x=1&y=2, and a url without '?' gets one.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * A time in milliseconds as the user reads it: 刚刚, minutes or hours ago, yesterday, or the date.
	 */
	public static String smartTime(long time) {
		long diff = System.currentTimeMillis() - time;
		long minute = 60 * 1000L;
		// A future time gives a negative difference and shows as now. 90 seconds ago shows as 1
		// minute, and 30 hours ago as yesterday.
		if (diff < minute) {
			return "刚刚";
		}
		if (diff < 60 * minute) {
			return diff / minute + "分钟前";
		}
		if (diff < 24 * 60 * minute) {
			return diff / (60 * minute) + "小时前";
		}
		if (diff < 48 * 60 * minute) {
			return "昨天";
		}
		// The date uses the device's time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}
}
