package com.welvavan.sdk.login.ui.floatview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkRule;
import com.welvavan.sdk.floatview.HlxBulletinDialog;
import com.welvavan.sdk.floatview.HlxRebateDialog;
import com.welvavan.sdk.floatview.MarqueeBean;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUri;
import com.welvavan.sdk.login.utils.SessionStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float button over the game: HlxFloatManager as a game runs it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatManagerTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void createAsksForContentAndDestoryStopsAll() throws Exception {
		// startGame gives the game activity that the manager floats over.
		HlxFloatManager manager = new HlxFloatManager(sdk.startGame());
		manager.create();
		View button = SdkRule.floatView();
		View marquee = marquee();
		// Each content request must reach the server. The waits run in turn, so the order of the
		// requests does not matter.
		for (String path : new String[] { "gift/list", "marquee/list", "notice/list", "sysmsg/count", "customer/list", "bulletin" }) {
			sdk.waitFor(() -> sdk.server.lastLog("POST /" + path + "/2.0") != null);
		}
		manager.hide();
		assertEquals(View.GONE, button.getVisibility());
		manager.show();
		assertEquals(View.VISIBLE, button.getVisibility());

		manager.destory();
		ShadowLooper.idleMainLooper();
		// destory removes both the button window and the marquee window.
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(button));
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(marquee));
		// no request once the ones under way are in, however long the game runs on
		Thread.sleep(300);
		// This marker line is written before the looper runs on. Any request made afterwards would
		// replace it as the newest log line.
		sdk.server.log("destoryed");
		// Ten minutes of looper time runs any timer still posted. The sleeps give requests on
		// other threads time to reach the server.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		Thread.sleep(300);
		assertEquals("destoryed", sdk.server.lastLog(""));
	}

	@Test
	public void popupOnItsSideWithEntriesForALogin() throws Exception {
		sdk.server.set("rebate_enabled", "1");
		HlxFloatManager manager = new HlxFloatManager(sdk.startGame());
		manager.create();
		try {
			ViewGroup popup = (ViewGroup) SdkRule.floatPopup();
			// On the left side the logo is the popup's first child, and on the right side it is
			// the last.
			assertEquals(HResources.id("second_logo"), popup.getChildAt(0).getId());
			popup.findViewById(HResources.id("iv_rebate")).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// The toasts are cleared so that the second toast is checked on its own.
			ShadowToast.reset();
			popup.findViewById(HResources.id("iv_profile")).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

			PreferenceManager.getInstance().setDisplayRight(true);
			// A rebate status of 0 hides the rebate entry even though the server enabled rebates.
			SdkConfig.getInstance().setRebateStatus(0);
			// The popup is reopened so it is built with the new side and status.
			popup = (ViewGroup) SdkRule.floatPopup();
			assertEquals(HResources.id("second_logo"), popup.getChildAt(popup.getChildCount() - 1).getId());
			assertEquals(View.GONE, popup.findViewById(HResources.id("iv_rebate")).getVisibility());
		} finally {
			manager.destory();
		}
	}

	@Test
	public void unreadDotsUntilSeen() throws Exception {
		AccountMgr.getInstance().setSysCount(0);
		sdk.loggedIn("secret1");
		sdk.waitFor(() -> AccountMgr.getInstance().hasNewSysMsg() && AccountMgr.getInstance().hasNewGiftMsg()
				&& AccountMgr.getInstance().hasNewNotice());
		assertEquals(View.VISIBLE, SdkRule.floatView().findViewById(HResources.id("iv_float_dot")).getVisibility());
		View popup = SdkRule.floatPopup();
		// The dot variants are told apart by the name of the drawable's resource.
		assertEquals("hlx_image_gift_dot_selector", image(popup, "iv_gift"));
		assertEquals("hlx_user_dot_selector", image(popup, "iv_profile"));
		assertEquals("hlx_image_notice_dot", image(popup, "iv_notice"));

		popup.findViewById(HResources.id("iv_gift")).performClick();
		// Opening the gifts clears both the dot image and the flag.
		assertEquals("hlx_image_gift", image(popup, "iv_gift"));
		assertFalse(AccountMgr.getInstance().hasNewGiftMsg());
	}

	@Test
	public void draggedToTheRightThenTuckedAway() throws Exception {
		HlxFloatManager manager = new HlxFloatManager(sdk.startGame());
		manager.create();
		try {
			HlxFloatView button = SdkRule.floatView();
			ShadowLooper.idleMainLooper();
			touch(button, MotionEvent.ACTION_DOWN, 10, 10);
			// The button is grabbed 10 px below its top, so releasing the finger at y 200 stores
			// 190.
			touch(button, MotionEvent.ACTION_MOVE, 250, 200);
			touch(button, MotionEvent.ACTION_UP, 250, 200);
			assertTrue(PreferenceManager.getInstance().isDisplayRight());
			assertEquals(190f, PreferenceManager.getInstance().getFloatY(), 0f);
			// After six idle seconds the button tucks away.
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
			assertTrue(button.isHide());
			// Opening the popup brings the button back out.
			SdkRule.floatPopup();
			assertFalse(button.isHide());
		} finally {
			manager.destory();
		}
	}

	@Test
	public void bulletinOnlyWithATitle() throws Exception {
		sdk.server.set("bulletin", "off");
		HlxFloatManager manager = new HlxFloatManager(sdk.startGame());
		manager.create();
		sdk.waitFor(() -> sdk.server.lastLog("POST /bulletin/2.0") != null);
		SdkRule.settle();
		// Without a title, the bulletin dialog is never shown.
		assertNull(ShadowDialog.getLatestDialog());
		manager.destory();

		sdk.server.set("bulletin", "on");
		// The same manager is created again after destory.
		manager.create();
		sdk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HlxBulletinDialog);
		assertEquals("开服公告", ((TextView) ShadowDialog.getLatestDialog().findViewById(HResources.id("tv_title"))).getText().toString());
		manager.destory();
	}

	@Test
	public void marqueeShownOnItsSchedule() throws Exception {
		HlxFloatManager manager = new HlxFloatManager(sdk.startGame());
		manager.create();
		try {
			View marquee = marquee();
			TextView text = (TextView) marquee.findViewById(HResources.id("tv_marquee"));
			sdk.waitFor(() -> marquee.getVisibility() == View.VISIBLE);
			assertEquals("1.欢迎来到游戏，新手礼包已可领取   2.周末双倍经验活动进行中   ", text.getText().toString());
			MarqueeList stored = SessionStorage.shareInstance().loadMarquee();
			// count is the number of showings left. The first item has none, so it drops out of
			// the next pass.
			assertEquals(0, stored.list.get(0).count);
			assertEquals(1, stored.list.get(1).count);

			// gone after 8 + 6 s; the next pass, 120 s on, is within the 180 s interval
			ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
			assertEquals(View.GONE, marquee.getVisibility());
			// an interval later (the pass reads the wall clock, which the looper does not move)
			for (MarqueeBean bean : stored.list) {
				// Each begin time is moved back one 180 s interval and saved, so the next pass
				// finds the items due.
				bean.beginTime -= 180 * 1000;
			}
			SessionStorage.shareInstance().updateMarqueeFromLocal(stored);
			ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
			assertEquals(View.VISIBLE, marquee.getVisibility());
			assertEquals("1.周末双倍经验活动进行中   ", text.getText().toString());
		} finally {
			manager.destory();
		}
	}

	@Test
	public void rebatePageWithTokenAndApkId() throws Exception {
		sdk.server.set("rebate_enabled", "1");
		sdk.loggedIn("secret1");
		SdkRule.floatPopup().findViewById(HResources.id("iv_rebate")).performClick();
		WebView page = (WebView) ((HlxRebateDialog) ShadowDialog.getLatestDialog()).findViewById(HResources.id("wv_rebate_list"));
		// The rebate page gets the session token and the apk id as query parameters.
		assertEquals(LoginUri.REBATE_URL + "?token=" + AccountMgr.getInstance().getToken().key + "&apk_id=1001",
				shadowOf(page).getLastLoadedUrl());
	}

	private static View marquee() {
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof HlxFloatMarqueeView) {
				return view;
			}
		}
		throw new AssertionError("no marquee");
	}

	private static String image(View popup, String id) {
		ImageView view = (ImageView) popup.findViewById(HResources.id(id));
		// Robolectric records the resource id a drawable was made from, and that id is turned back
		// into its name.
		return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
