package com.welvavan.sdk.login.ui.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welvavan.sdk.UIHelper;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsScreen;
import com.welvavan.sdk.login.AccountMgr;

/**
 * The float button over the game, with a dot while something is unread. The user drags it; let
 * go, it goes to the nearer side, and PreferenceManager keeps that side and its height. Unused, it
 * dims after a while (the first timer), then tucks half into its side (the second).
 */
public class HlxFloatView extends FrameLayout {
	private static final int DIM_DELAY = 3000;
	private static final int HIDE_DELAY = 2000;

	public interface DismissListener {
		void onDismiss();
	}

	private final WindowManager.LayoutParams mParams;
	private final WindowManager mWindowManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final View mDot;
	private final int mSize;
	private final int mTouchSlop;
	private DismissListener mDismissListener;
	private boolean mIsHide = false;

	private float mDownX;
	private float mDownY;
	private int mStartX;
	private int mStartY;
	private boolean mMoved;

	private final Runnable mDimRunnable = new Runnable() {
		@Override
		public void run() {
			setAlpha(0.5f);
			mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
		}
	};

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mIsHide = true;
			mParams.x = sideX() + (isRight() ? mSize / 2 : -mSize / 2);
			relayout();
		}
	};

	public HlxFloatView(Context context, WindowManager.LayoutParams params, WindowManager windowManager) {
		super(context);
		mParams = params;
		mWindowManager = windowManager;
		LayoutInflater.from(context).inflate(HResources.layout("hlx_float_view"), this);
		mDot = findViewById(HResources.id("iv_float_dot"));
		mSize = UIHelper.dipToPx(context, 48);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = mSize;
		params.height = mSize;
		params.x = sideX();
		params.y = (int) PreferenceManager.getInstance().getFloatY();

		refreshDotStatus();
		startTimerCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mStartX = mParams.x;
			mStartY = mParams.y;
			mMoved = false;
			cancelTimerCount();
			cancelSecondTimerCount();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - mDownX);
			int dy = (int) (event.getRawY() - mDownY);
			if (!mMoved && Math.abs(dx) + Math.abs(dy) < mTouchSlop) {
				break;
			}
			if (!mMoved && mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			mMoved = true;
			mIsHide = false;
			setAlpha(1f);
			mParams.x = mStartX + dx;
			mParams.y = mStartY + dy;
			relayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mMoved && event.getAction() == MotionEvent.ACTION_UP) {
				// the popup opens; its dismissal starts the timers again
				performClick();
				break;
			}
			if (mMoved) {
				PreferenceManager.getInstance().setDisplayRight(mParams.x + mSize / 2 > UtilsScreen.getScreenWidth(getContext()) / 2);
				PreferenceManager.getInstance().setFloatY(mParams.y);
			}
			comeBack();
			startTimerCount();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The click listener sees whether the button was tucked away; then it comes back whole.
	 */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		comeBack();
		return handled;
	}

	public void setNoDuplicateClickListener(NoDuplicateClickListener listener) {
		setOnClickListener(listener);
	}

	public void setDismissListener(DismissListener listener) {
		mDismissListener = listener;
	}

	public boolean isHide() {
		return mIsHide;
	}

	public void startTimerCount() {
		cancelTimerCount();
		cancelSecondTimerCount();
		mHandler.postDelayed(mDimRunnable, DIM_DELAY);
	}

	public void cancelTimerCount() {
		mHandler.removeCallbacks(mDimRunnable);
	}

	public void cancelSecondTimerCount() {
		mHandler.removeCallbacks(mHideRunnable);
	}

	public void refreshDotStatus() {
		mDot.setVisibility(AccountMgr.getInstance().hasNewMsg() ? View.VISIBLE : View.GONE);
	}

	public void refreshView() {
		refreshDotStatus();
	}

	public void removeMessages() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private boolean isRight() {
		return PreferenceManager.getInstance().isDisplayRight();
	}

	/** Its place at its side: flush with the left edge or the right one. */
	private int sideX() {
		return isRight() ? UtilsScreen.getScreenWidth(getContext()) - mSize : 0;
	}

	private void comeBack() {
		mIsHide = false;
		setAlpha(1f);
		mParams.x = sideX();
		relayout();
	}

	/** Only while on the window: a timer may still run after the manager removed the button. */
	private void relayout() {
		if (getWindowToken() != null) {
			mWindowManager.updateViewLayout(this, mParams);
		}
	}
}
