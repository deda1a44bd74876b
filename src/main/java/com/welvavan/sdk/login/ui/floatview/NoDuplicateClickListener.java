package com.welvavan.sdk.login.ui.floatview;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through, then ignores the clicks of the next second.
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 1000;
	/**
	 * Starting at minus the interval lets the very first click through, even right after boot when
	 * uptime is still below 1000.
	 */
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onNoDuplicateClick(v);
	}

	public abstract void onNoDuplicateClick(View v);
}
