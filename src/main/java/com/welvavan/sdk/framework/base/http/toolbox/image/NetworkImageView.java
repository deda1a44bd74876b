package com.welvavan.sdk.framework.base.http.toolbox.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.log.HLog;

/**
 * An ImageView that shows the image at a url; of several loads, the last url asked for wins.
 */
public class NetworkImageView extends ImageView {
	/**
	 * The url asked for last. Answers for any other url are dropped.
	 */
	private String mUrl;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url, ImageLoader loader) {
		mUrl = url;
		// Null or empty text clears the view at once, and a load still out for an earlier url is
		// then ignored.
		if (url == null || url.length() == 0) {
			setImageBitmap(null);
			return;
		}
		loader.get(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// An earlier request can finish after a later one, and this check keeps the later
				// url's image. A null bitmap clears the view.
				if (url.equals(mUrl)) {
					setImageBitmap(bitmap);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure leaves the current image in place.
				HLog.error("NetworkImageView", "image %s failed %s", url, error);
			}
		});
	}
}
