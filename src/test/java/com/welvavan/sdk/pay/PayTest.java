package com.welvavan.sdk.pay;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welvavan.example.ExampleGameActivity;
import com.welvavan.sdk.Code;
import com.welvavan.sdk.SdkRule;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.Session;
import com.welvavan.sdk.login.ui.LoginActivity;
import com.welvavan.sdk.pay.ui.PayActivity;
import com.welvavan.sdk.pay.ui.PayIdentifyActivity;
import com.welvavan.sdk.pay.ui.PayReAuthActivity;
import com.welvavan.sdk.pay.ui.WapPayActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.welvavan.sdk.SdkRule.click;
import static com.welvavan.sdk.SdkRule.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@After
	public void unpaid() {
		// PayTask's paid flag is static, so it is cleared after each test.
		PayTask.setPaid(false);
	}

	@Test
	public void alipayFromTheServersChannelsAnswersCancelled() throws Exception {
		ExampleGameActivity game = loggedIn();
		game.buy();
		PayActivity pay = payScreen();
		// The list holds the stub server's eight channels, not the default one.
		assertEquals(8, ((ListView) view(pay, "lv_channel")).getCount());
		assertEquals("未成年人请在监护人的监督下理性消费", ((TextView) view(pay, "tv_alert")).getText().toString());
		row(pay, "alipay").performClick();
		// The event's second element is the PayCode.
		PayCode code = (PayCode) sdk.waitForEvent(1289)[1];
		// An unpaid Alipay result ends the pay screen with ERR_PAY_FAIL.
		assertEquals(Code.ERR_PAY_FAIL, code.getCode());
		assertTrue(pay.isFinishing());

		// the channel last used is marked
		game.buy();
		PayActivity again = payScreen();
		// Index 2 of the compound drawables is the right-hand one, which marks the channel used
		// last.
		assertNotNull(row(again, "alipay").getCompoundDrawables()[2]);
		assertNull(row(again, "weixin").getCompoundDrawables()[2]);
	}

	@Test
	public void alipayPaidGivesSuccess() throws Exception {
		PayTask.setPaid(true);
		ExampleGameActivity game = loggedIn();
		game.buy();
		row(payScreen(), "alipay").performClick();
		assertTrue(((PayCode) sdk.waitForEvent(1289)[1]).isSucc());
	}

	@Test
	public void nowPayAndSyfAnswerThroughTheirCallbacks() throws Exception {
		ExampleGameActivity game = loggedIn();
		game.buy();
		row(payScreen(), "weixin").performClick();
		Object[] event = sdk.waitForEvent(1289);
		assertTrue(((PayCode) event[1]).isCancle());
		// The event's third element is the order id, and the server's order log line starts with
		// it.
		assertTrue(sdk.server.lastLog("order ").startsWith(event[2] + " 13 6.00 "));

		// The events are cleared so waitForEvent cannot return the first payment's event.
		sdk.heard.clear();
		game.buy();
		row(payScreen(), "syf_alipay").performClick();
		assertTrue(((PayCode) sdk.waitForEvent(1289)[1]).isCancle());
		// syf_alipay is ordered through the alipay-wap method.
		assertTrue(sdk.server.lastLog("order ").contains(" alipay-wap "));
	}

	@Test
	public void h5ChannelsOpenThePageAndPollTheOrder() throws Exception {
		ExampleGameActivity game = loggedIn();
		game.buy();
		row(payScreen(), "jinzhu_weixin").performClick();
		WapPayActivity page = wapPage();
		assertTrue(shadowOf((WebView) view(page, "syf_web")).getLastLoadedUrl().startsWith("https://api.pay.example/h5/pay?"));
		click(page, "syf_back");
		assertTrue(page.isFinishing());
		// an order the user left unpaid
		assertEquals(Code.ERR_PAY_FAIL, ((PayCode) poll()[1]).getCode());

		sdk.heard.clear();
		game.buy();
		PayActivity pay = payScreen();
		row(pay, "weixin_h5").performClick();
		// This channel closes the pay screen before its page opens.
		assertTrue(pay.isFinishing());
		page = wapPage();
		assertTrue(shadowOf((WebView) view(page, "syf_web")).getLastLoadedUrl().startsWith(PayUri.WEIXIN_URL + "?"));
		page.onBackPressed();
		// the page never loaded here, so the server knows no such order
		assertEquals(Code.ERR_PAY_UNCONFIRM, ((PayCode) poll()[1]).getCode());
	}

	@Test
	public void failedChannelRequestFallsBackToTheDefault() throws Exception {
		ExampleGameActivity game = loggedIn();
		// With the token forgotten, the channel request fails and the list falls back to Alipay
		// alone.
		sdk.server.accounts.forgetToken(Session.sharedSession().getToken());
		game.buy();
		PayActivity pay = payScreen();
		assertEquals("alipay", ((ChannelInfos.ChannelInfo) ((ListView) view(pay, "lv_channel")).getItemAtPosition(0)).code);
		assertEquals(1, ((ListView) view(pay, "lv_channel")).getCount());
		click(pay, "tv_close");
		// The result is awaited only after the closed activity is destroyed.
		sdk.destroy(pay);
		assertTrue(((PayCode) sdk.waitForEvent(1289)[1]).isCancle());
	}

	@Test
	public void identifyBeforePayWhenRequired() throws Exception {
		sdk.server.set("pay_realname_required", "1");
		ExampleGameActivity game = loggedIn();
		game.buy();
		sdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PayIdentifyActivity left = sdk.next(PayIdentifyActivity.class);
		click(left, "back");
		sdk.destroy(left);
		// Leaving identification answers the game with ERR_NEED_IDENTIFY.
		assertEquals(Code.ERR_NEED_IDENTIFY, ((PayCode) sdk.waitForEvent(1033)[1]).getCode());

		game.buy();
		final PayIdentifyActivity identify = sdk.next(PayIdentifyActivity.class);
		((EditText) view(identify, "tv_name")).setText("张三");
		((EditText) view(identify, "tv_num")).setText("110101199001011234");
		click(identify, "tv_submit");
		payScreen();
		// A good identification goes straight on to the pay screen and marks the session as
		// real-name authed.
		assertTrue(identify.isFinishing());
		assertTrue(Session.sharedSession().isRealNameAuthed());
	}

	@Test
	public void reauthIsOfferedAndResetsTheChannels() throws Exception {
		sdk.server.set("pay_reauth_enabled", "1");
		ExampleGameActivity game = loggedIn();
		game.buy();
		click(payScreen(), "tv_reauth");
		final PayReAuthActivity reauth = sdk.next(PayReAuthActivity.class);
		((EditText) view(reauth, "tv_name")).setText("李四");
		((EditText) view(reauth, "tv_num")).setText("110101199001011234");
		click(reauth, "tv_submit");
		// The re-auth screen finishes only after the server answers.
		sdk.waitFor(reauth::isFinishing);

		// the channels are asked for again: the server no longer offers re-auth
		sdk.server.set("pay_reauth_enabled", "0");
		game.buy();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// A hidden re-auth entry shows that the channels were fetched again rather than kept from
		// before.
		assertFalse(view(payScreen(), "tv_reauth").isShown());
	}

	/** A player logged in through the login screen, with PayMgr holding no channels yet. */
	private ExampleGameActivity loggedIn() throws Exception {
		String number = String.valueOf(sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number);
		ExampleGameActivity game = sdk.startGame();
		LoginActivity login = sdk.next(LoginActivity.class);
		click(login, "cb_login_protocol");
		((EditText) view(login, "uin_edit_text")).setText(number);
		((EditText) view(login, "blackberry_edit_text")).setText("secret1");
		click(login, "tv_login");
		sdk.waitFor(() -> view(login, "ll_bind").isShown());
		click(login, "tv_close");
		sdk.waitForEvent(1025);
		// Earlier events are dropped and PayMgr's channels are reset, so each buy fetches the
		// channels anew.
		sdk.heard.clear();
		PayMgr.getInstance().resetChanelInfos();
		return game;
	}

	private PayActivity payScreen() throws Exception {
		// The screen starts only after an asynchronous server answer, so its start is awaited
		// first.
		sdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return sdk.next(PayActivity.class);
	}

	private WapPayActivity wapPage() throws Exception {
		sdk.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return sdk.next(WapPayActivity.class);
	}

	/** Lets PayMgr's order queries run, 1.5 s apart, until the game hears the order's state. */
	private Object[] poll() throws Exception {
		sdk.waitFor(() -> {
			// Each check moves the main looper one query interval on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			return sdk.heard.stream().anyMatch(e -> (Integer) e[0] == 1033);
		});
		return sdk.waitForEvent(1033);
	}

	private static TextView row(PayActivity pay, String code) {
		ListView list = (ListView) view(pay, "lv_channel");
		// Without populateItems the ListView has no child rows for getChildAt to return.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); i++) {
			if (((ChannelInfos.ChannelInfo) list.getItemAtPosition(i)).code.equals(code)) {
				// The child index matches the adapter position because every row is populated.
				return (TextView) list.getChildAt(i).findViewById(HResources.id("tv_name"));
			}
		}
		throw new AssertionError("no channel " + code);
	}
}
