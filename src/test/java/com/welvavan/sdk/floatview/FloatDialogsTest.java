package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkRule;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.ui.floatview.HlxFloatManager;
import com.welvavan.sdk.login.user.UserCenter;
import com.welvavan.sdk.login.user.UserDetailInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float button's dialogs, opened from its popup and fed through HttpMgr by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatDialogsTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void giftsClaimedThenTheirCodesPage() throws Exception {
		String number = sdk.loggedIn("secret1");
		// The stub server serves 21 gifts.
		HlxGiftDialog gifts = open("iv_gift", HlxGiftDialog.class);
		ListView list = list(gifts, 21);
		assertEquals("新手礼包", text(list.getChildAt(0), "tv_title"));
		list.getChildAt(0).findViewById(id("tv_get")).performClick();
		// The bottom dialog showing marks the first claim's answer arriving.
		sdk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
		// Rows are laid out again so the first row shows the claimed state.
		shadowOf(list).populateItems();
		assertEquals("已领取", text(list.getChildAt(0), "tv_get"));
		// The other 20 are clicked without waiting. The next wait reads the adapter's items, not
		// the rows.
		for (int i = 1; i < 21; i++) {
			list.getChildAt(i).findViewById(id("tv_get")).performClick();
		}
		sdk.waitFor(() -> {
			for (int i = 0; i < 21; i++) {
				// A got of 0 counts as not yet claimed.
				if (((GiftList.GiftListBean) list.getAdapter().getItem(i)).got == 0) {
					return false;
				}
			}
			return true;
		});

		// the codes tab, newest first: a page of 20, the rest on scrolling to its end
		gifts.findViewById(id("rb_gift_code")).performClick();
		// The first page holds 20, with more set to 1. Laying the rows out whole reaches the end
		// and loads the 21st, after which more drops to 0.
		list(gifts, 20);
		assertEquals(1, gifts.getData().more);
		sdk.waitFor(() -> list.getAdapter().getCount() == 21 && gifts.getData().more == 0);
		shadowOf(list).populateItems();
		// Gift 1 was claimed first, so with the newest first its code is in the last row, row 20.
		String code = sdk.server.lastLog("gift code " + number + " 1 = ");
		assertEquals("激活码：" + code, text(list.getChildAt(20), "tv_content"));
		list.getChildAt(20).findViewById(id("tv_copy")).performClick();
		assertEquals(code, clipboard());
	}

	@Test
	public void withoutALoginGiftsAreListedButNotGiven() throws Exception {
		// No login here, so the test makes the float button itself. It is removed in finally so
		// its window does not outlast the test.
		HlxFloatManager manager = new HlxFloatManager(sdk.startGame());
		manager.create();
		try {
			HlxGiftDialog gifts = open("iv_gift", HlxGiftDialog.class);
			list(gifts, 21).getChildAt(0).findViewById(id("tv_get")).performClick();
			sdk.waitForToast("请先登录");
			gifts.findViewById(id("rb_gift_code")).performClick();
			// Read without a wait: the codes tab refuses on the spot, and no code request is
			// logged.
			assertEquals("会话失效,请重新登录", ShadowToast.getTextOfLatestToast());
			assertNull(sdk.server.lastLog("POST /gift/code"));
		} finally {
			manager.destory();
		}
	}

	@Test
	public void noticesReadOneByOne() throws Exception {
		sdk.loggedIn("secret1");
		// The new-notice flag comes from a server answer, so it is awaited before the dialog
		// opens.
		sdk.waitFor(() -> AccountMgr.getInstance().hasNewNotice());
		HlxNoticeDialog notices = open("iv_notice", HlxNoticeDialog.class);
		ListView list = list(notices, 20);
		sdk.waitFor(() -> list.getAdapter().getCount() == 21 && notices.getData().more == 0);
		shadowOf(list).populateItems();
		ViewSwitcher switcher = (ViewSwitcher) notices.findViewById(id("sw_notice"));

		// the newest is the one global notice; the game's notices stay unread
		list.getChildAt(0).performClick();
		// Child 1 of the switcher is the notice's page; child 0 is the list.
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals("全站公告：服务器维护通知", text(switcher, "tv_notice_title"));
		// Reading the global notice leaves the flag set, because the game's notices are still
		// unread.
		assertTrue(AccountMgr.getInstance().hasNewNotice());
		notices.findViewById(id("rl_notice_title")).performClick();
		assertEquals(0, switcher.getDisplayedChild());
		shadowOf(list).populateItems();
		// Only the read row loses its dot.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(id("iv_dot")).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(id("iv_dot")).getVisibility());
		list.getChildAt(1).performClick();
		assertFalse(AccountMgr.getInstance().hasNewNotice());
	}

	@Test
	public void systemMessagesCountedThenListed() throws Exception {
		// AccountMgr is shared across tests, so the count is zeroed before the flag is awaited.
		AccountMgr.getInstance().setSysCount(0);
		sdk.loggedIn("secret1");
		sdk.waitFor(() -> AccountMgr.getInstance().hasNewSysMsg());
		SdkRule.settle(); // the float button asks for the count twice at its start
		// Sent on the UI thread as the game would send it; the SDK answers by showing the system
		// messages dialog.
		EventNotifyCenter.notifyEventUiThread(SdkEvent.class, 1296);
		sdk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HlxNoticeDialog);
		HlxNoticeDialog messages = (HlxNoticeDialog) ShadowDialog.getLatestDialog();
		assertEquals("系统消息", text(messages.findViewById(id("tv_title")), null));
		assertEquals("礼包到账提醒", text(list(messages, 3).getChildAt(0), "tv_title"));
		// Showing the messages clears the flag.
		assertFalse(AccountMgr.getInstance().hasNewSysMsg());
	}

	@Test
	public void customerServiceContactIsCopied() throws Exception {
		sdk.loggedIn("secret1");
		ListView list = list(open("iv_customer_service", HlxCustomerDialog.class), 3);
		assertEquals("客服QQ: 800000001", text(list.getChildAt(0), "tv_content"));
		list.getChildAt(1).findViewById(id("tv_copy")).performClick();
		assertEquals("400-000-0000", clipboard());
		assertEquals("已经复制到粘贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userPanelShowsTheProfileAndLeadsToMessages() throws Exception {
		String number = sdk.loggedIn("secret1");
		sdk.waitFor(() -> AccountMgr.getInstance().hasNewSysMsg());
		HlxUserDialog user = open("iv_profile", HlxUserDialog.class);
		String nick = sdk.server.data().getAsJsonObject("profile").get("nick").getAsString();
		sdk.waitFor(() -> nick.equals(text(user.findViewById(id("tv_nick")), null)));
		assertEquals("账号：" + number, text(user.findViewById(id("tv_account")), null));
		// the profile keeps its photo and medal through a parcel
		Parcel parcel = Parcel.obtain();
		UserCenter.get().getMyUserInfo(false).writeToParcel(parcel, 0);
		// Rewound to the start, or the read would begin past the written data.
		parcel.setDataPosition(0);
		UserDetailInfo read = UserDetailInfo.CREATOR.createFromParcel(parcel);
		assertEquals("p1", read.photos.get(0).fid);
		assertEquals("新人", read.medalList.get(0).name);
		assertEquals(View.VISIBLE, user.findViewById(id("iv_sysmsg_dot")).getVisibility());
		user.findViewById(id("ll_sysmsg")).performClick();
		// Runs the work the click posted: this dialog closes and the messages dialog opens.
		ShadowLooper.idleMainLooper();
		assertFalse(user.isShowing());
		// The same dialog class, opened here as the messages list rather than the notices.
		assertFalse(((HlxNoticeDialog) ShadowDialog.getLatestDialog()).isNotice());
	}

	/** Clicks the popup's entry; the dialog it shows. */
	private static <T extends Dialog> T open(String entry, Class<T> cls) {
		SdkRule.floatPopup().findViewById(id(entry)).performClick();
		// Throws ClassCastException if the latest dialog is of another class.
		return cls.cast(ShadowDialog.getLatestDialog());
	}

	/** The dialog's list once it holds count rows, laid out whole, as when scrolled to its end. */
	private ListView list(Dialog dialog, int count) throws Exception {
		ListView list = (ListView) dialog.findViewById(id("list_view"));
		// Waits for the rows to arrive. populateItems then lays out every row, so getChildAt
		// reaches any index, not only the visible ones.
		sdk.waitFor(() -> list.getAdapter().getCount() == count);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View view, String id) {
		// A null id means the view itself is the TextView.
		return ((TextView) (id == null ? view : view.findViewById(id(id)))).getText().toString();
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip. Nothing copied gives a NullPointerException.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static int id(String name) {
		return HResources.id(name);
	}
}
