package com.welvavan.sdk.framework.base.http.toolbox.error;

/**
 * A request that got no answer: the connection failed, or the server answered with an HTTP error
 * (statusCode, else 0).
 */
public class VolleyError extends Exception {
	/**
	 * 0 when no HTTP status was read, as on a timeout.
	 */
	public final int statusCode;

	public VolleyError(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}
}
