package com.welvavan.sdk.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.http.toolbox.image.ImageLoader;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.utils.UtilsText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * HTTP on the JDK's HttpURLConnection. Requests run on background threads; every answer reaches its
 * listener on the main looper. The subclass's common parameters join every request's parameters.
 */
public abstract class BaseHttpMgr {
	private static final String TAG = "BaseHttpMgr";
	/**
	 * Both limits are 15000 ms. The read limit applies to each blocked read, not to the whole
	 * answer.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Four worker threads serve every request of this manager, images included, and a fifth
	 * request waits in the queue. No listener ever runs on these threads.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
	private ImageLoader mImageLoader;

	/**
	 * Called on the caller's thread with a new map that already holds the request's own
	 * parameters. A key put again here replaces the caller's value.
	 */
	protected abstract void fillCommonParam(Map<String, String> params);

	/**
	 * POSTs the parameters as a form; headers, when given, go with the request. shouldCache lets the
	 * connection use the system's response cache; gzip asks for a compressed answer.
	 */
	public void performPostStringRequest(String url, Map<String, String> headers, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener, boolean shouldCache,
			boolean gzip) {
		// Merged now, on the calling thread, so the common values are those current at call time,
		// not when the request runs.
		Map<String, String> all = withCommonParams(params);
		perform(url, "POST", headers, UtilsText.getQuery(all), listener, errorListener, shouldCache, gzip);
	}

	/**
	 * GETs the url with the parameters in its query.
	 */
	public void performStringRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener, boolean shouldCache) {
		// For GET the common parameters go into the url. A url that already has a query gets them
		// after '&'.
		String full = UtilsText.getUrlWithParam(url, withCommonParams(params));
		perform(full, "GET", null, null, listener, errorListener, shouldCache, false);
	}

	/**
	 * Synchronized so threads racing on the first call still share one loader.
	 */
	public synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this);
		}
		return mImageLoader;
	}

	/**
	 * Fetches and decodes an image; the bitmap (null when undecodable) reaches the listener on the
	 * main looper.
	 */
	public void performImageRequest(final String url, final Response.Listener<Bitmap> listener,
			final Response.ErrorListener errorListener) {
		final Handler main = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Images may come from an installed response cache. A status outside 200..299
					// goes to the error listener.
					byte[] body = fetch(url, "GET", null, null, true, false);
					// A body that is no image decodes to null, and that null goes to the success
					// listener, not the error listener.
					final Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(bitmap);
						}
					});
				} catch (final VolleyError error) {
					// fetch turns every I/O failure into a VolleyError, so this is the only
					// failure path.
					postError(main, errorListener, error);
				}
			}
		});
	}

	private Map<String, String> withCommonParams(Map<String, String> params) {
		// A new map, so the caller's map is never changed. Null params leave only the common ones.
		Map<String, String> all = new HashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		fillCommonParam(all);
		return all;
	}

	private void perform(final String url, final String method, final Map<String, String> headers, final String body,
			final Response.Listener<String> listener, final Response.ErrorListener errorListener,
			final boolean shouldCache, final boolean gzip) {
		// Bound to the main looper, so the listeners run there whatever thread called.
		final Handler main = new Handler(Looper.getMainLooper());
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The body is read as UTF-8 whatever charset the server declares.
					final String response = new String(fetch(url, method, headers, body, shouldCache, gzip), "UTF-8");
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(response);
						}
					});
				} catch (VolleyError error) {
					postError(main, errorListener, error);
				} catch (IOException e) {
					// Only the text decoding above can throw this. It is reported like a failed
					// connection, with status 0.
					postError(main, errorListener, new VolleyError(0, e.getMessage(), e));
				}
			}
		});
	}

	private void postError(Handler main, final Response.ErrorListener errorListener, final VolleyError error) {
		HLog.error(TAG, "request failed %s", error);
		// Every failure is logged, even with nobody listening. A null listener only drops the
		// callback.
		if (errorListener == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				errorListener.onErrorResponse(error);
			}
		});
	}

	private byte[] fetch(String url, String method, Map<String, String> headers, String body, boolean shouldCache,
			boolean gzip) throws VolleyError {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// False keeps the request away from any installed response cache.
			connection.setUseCaches(shouldCache);
			// This only asks for gzip. Unpacking below follows the answer's Content-Encoding, not
			// this flag.
			if (gzip) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					// Set after Accept-Encoding, so a caller's own Accept-Encoding replaces it.
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A POST from this class always has a body here, since an empty parameter map gives
			// the empty string, not null.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status outside 200..299 fails with that status, including a redirect that was
			// not followed.
			if (status < 200 || status >= 300) {
				throw new VolleyError(status, "HTTP " + status + " " + url, null);
			}
			InputStream in = connection.getInputStream();
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read gives -1 at the end of the stream. The loop also stops on 0.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			// Timeouts, unknown hosts and malformed urls all become status 0.
			throw new VolleyError(0, e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
