package com.welvavan.sdk.login.ui.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;

/**
 * The marquee over the top of the game: one line of text that scrolls by. It takes no touches.
 */
public class HlxFloatMarqueeView extends FrameLayout {
	private final WindowManager.LayoutParams mParams;
	private final WindowManager mWindowManager;
	private final TextView mText;

	public HlxFloatMarqueeView(Context context, WindowManager.LayoutParams params, WindowManager windowManager) {
		super(context);
		mParams = params;
		mWindowManager = windowManager;
		LayoutInflater.from(context).inflate(HResources.layout("hlx_float_marquee"), this);
		mText = (TextView) findViewById(HResources.id("tv_marquee"));

		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = UtilsScreen.getScreenWidth(context);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * Back across the top of the screen, as wide as the screen is now.
	 */
	public void resetViewPosition() {
		mParams.x = 0;
		mParams.y = 0;
		mParams.width = UtilsScreen.getScreenWidth(getContext());
		if (getWindowToken() != null) {
			mWindowManager.updateViewLayout(this, mParams);
		}
	}

	public void setText(String text) {
		mText.setText(text);
		// a selected single line with ellipsize marquee scrolls
		mText.setSelected(true);
	}
}
