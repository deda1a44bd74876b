package com.welvavan.sdk.login.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The code button's countdown: for a minute after a code is sent the button shows the seconds left
 * in the tint colour and takes no clicks; then it shows its text again.
 */
public class MyCountTimer extends CountDownTimer {
	private static final long MILLIS = 60 * 1000;

	private final TextView mButton;
	private final int mTextId;
	private final int mNormalColor;
	private final int mTintColor;

	public MyCountTimer(TextView button, int textId, int normalColor, int tintColor) {
		super(MILLIS, 1000);
		mButton = button;
		mTextId = textId;
		mNormalColor = normalColor;
		mTintColor = tintColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setTextColor(mTintColor);
		// Integer division truncates, so 59999 ms left shows "59s".
		mButton.setText((millisUntilFinished / 1000) + "s");
	}

	@Override
	public void onFinish() {
		mButton.setEnabled(true);
		mButton.setTextColor(mNormalColor);
		// This int overload treats mTextId as a string resource id, not as text.
		mButton.setText(mTextId);
	}
}
