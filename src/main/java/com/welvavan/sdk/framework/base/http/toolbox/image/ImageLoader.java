package com.welvavan.sdk.framework.base.http.toolbox.image;

import android.graphics.Bitmap;

import com.welvavan.sdk.framework.BaseHttpMgr;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;

/**
 * Loads images through its HTTP manager, fresh on every call, for NetworkImageView.
 */
public class ImageLoader {
	private final BaseHttpMgr mHttp;

	public ImageLoader(BaseHttpMgr http) {
		mHttp = http;
	}

	/**
	 * Every call is a new download with no memory cache, and the bitmap may be null.
	 */
	public void get(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
		mHttp.performImageRequest(url, listener, errorListener);
	}
}
