package com.welvavan.sdk.framework.base.http.io;

import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;

public class Response {

	/**
	 * BaseHttpMgr calls both listeners on the main looper.
	 */
	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
