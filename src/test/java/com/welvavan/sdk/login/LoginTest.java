package com.welvavan.sdk.login;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.ui.QuickRegActivity;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.sdk.pay.ui.PayIdentifyActivity;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkRule;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.ui.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.welvavan.sdk.SdkRule.click;
import static com.welvavan.sdk.SdkRule.login;
import static com.welvavan.sdk.SdkRule.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void startAsksForTheRebateSwitch() throws Exception {
		// Set before each start. The second start reads the switch again from the new value.
		sdk.server.set("rebate_enabled", "1");
		sdk.startGame();
		sdk.waitFor(() -> SdkConfig.getInstance().isOpenRebate());

		sdk.server.set("rebate_enabled", "0");
		sdk.startGame();
		// The first start's log line already meets startGame's wait, so the switch itself is
		// awaited here.
		sdk.waitFor(() -> !SdkConfig.getInstance().isOpenRebate());
	}

	@Test
	public void loginTellsTheGame() throws Exception {
		long number = sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number;
		sdk.startGame();
		final LoginActivity login = sdk.next(LoginActivity.class);
		login(login, String.valueOf(number), "secret1");

		// no phone yet: the bind tip, then into the game
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(login, "ll_bind").isShown();
			}
		});
		// Closing the tip lets the login go on into the game.
		click(login, "tv_close");
		Object[] event = sdk.waitForEvent(1025);
		assertTrue(((LoginCode) event[1]).isSucc());
		// The login screen finishes itself once event 1025 is sent.
		assertTrue(login.isFinishing());
		assertEquals(String.valueOf(number), Session.sharedSession().getLatestAccount());
		assertTrue(AccountMgr.getInstance().isLogin());
	}

	@Test
	public void gameLoginHandsItsHandlerTheNewToken() throws Exception {
		long number = sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number;
		sdk.startGame();
		final String[] handed = new String[1];
		// Called without a screen; the handler receives the token from the answer.
		AccountMgr.getInstance().login(String.valueOf(number), UtilsMD5.getMD5String("secret1"),
				(token, len) -> handed[0] = token, "", 0);
		sdk.waitFor(() -> AccountMgr.getInstance().isLogin());
		// The handed token must be the one the session now holds.
		assertEquals(Session.sharedSession().getToken(), handed[0]);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		long number = sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number;
		sdk.startGame();
		LoginActivity login = sdk.next(LoginActivity.class);
		login(login, String.valueOf(number), "wrong12");
		sdk.waitForToast("账号或密码错误");
		assertFalse(AccountMgr.getInstance().isLogin());
	}

	@Test
	public void emptyFieldsAndUncheckedProtocolSendNothing() throws Exception {
		sdk.startGame();
		LoginActivity login = sdk.next(LoginActivity.class);
		// Checks run in order: the protocol box (unchecked at first), then the account, then the
		// password. Each refusal is a toast.
		click(login, "tv_login");
		// String.valueOf turns a missing toast into "null" instead of throwing.
		sdk.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("你必须同意"));
		click(login, "cb_login_protocol");
		click(login, "tv_login");
		sdk.waitForToast("账号不合法");
		((EditText) view(login, "uin_edit_text")).setText("10000001");
		click(login, "tv_login");
		sdk.waitForToast("密码不能为空");
		// None of the refusals reached the server.
		assertEquals(null, sdk.server.lastLog("POST /account/login"));
	}

	@Test
	public void captchaRound() throws Exception {
		final String number = String.valueOf(sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number);
		sdk.startGame();
		final LoginActivity login = sdk.next(LoginActivity.class);
		login(login, number, "wrong12");
		sdk.waitForToast("账号或密码错误");

		// the server now asks for a captcha: the row shows with its image
		click(login, "tv_login");
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Child 1 is the captcha row; the image loads from a server answer.
				return ((ViewSwitcher) view(login, "sw_patcha")).getDisplayedChild() == 1
						&& ((ImageView) view(login, "iv_patcha")).getDrawable() != null;
			}
		});
		// Kept to tell the refreshed captcha from this one.
		final String first = sdk.server.lastLog("captcha login:" + number + " = ");
		// Clicking the image asks for a new captcha; the wait ends once a different code is
		// logged.
		click(login, "iv_patcha");
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sdk.server.lastLog("GET /patcha/image/2.0") != null
						&& !first.equals(sdk.server.lastLog("captcha login:" + number + " = "));
			}
		});
		((EditText) view(login, "blackberry_edit_text")).setText("secret1");
		((EditText) view(login, "tv_patcha")).setText(sdk.server.lastLog("captcha login:" + number + " = "));
		click(login, "tv_submit_patch");
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AccountMgr.getInstance().isLogin();
			}
		});
	}

	@Test
	public void rememberedAccountIsListedPickedAndDeleted() throws Exception {
		// loggedIn leaves a login screen requested, taken here with next.
		String first = loggedIn("secret1");
		LoginActivity login = sdk.next(LoginActivity.class);
		click(login, "tv_welcome_other");
		((EditText) view(login, "blackberry_edit_text")).setText(""); // the remembered password cleared
		// A second account logs in, so two are remembered.
		String number = sdk.intoGame(login, sdk.server.accounts.create(UtilsMD5.getMD5String("secret2")).number, "secret2");
		AccountMgr.getInstance().goToLoginActivity(login, false);
		final LoginActivity again = sdk.next(LoginActivity.class);
		click(again, "tv_welcome_other");
		((EditText) view(again, "uin_edit_text")).setText("");
		ListView list = dropDown(again);
		assertEquals(2, list.getCount());
		// Newest first, so the first account is row 1.
		shadowOf(list).performItemClick(1);
		assertEquals(first, ((EditText) view(again, "uin_edit_text")).getText().toString());

		list = dropDown(again);
		assertEquals(number, ((AccountStorage.AccountItem) list.getItemAtPosition(0)).account);
		// Deletes the newest account (row 0) and confirms.
		list.getChildAt(0).findViewById(HResources.id("iv_delete")).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted, so the adapter is updated before the count is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		click(again, "ic_arrow"); // the drop-down closed

		// paused and resumed (a screen over it): the deleted account stays out of the drop-down and the stores
		((EditText) view(again, "uin_edit_text")).setText("");
		// A pause and resume fill the emptied account field with the remaining account.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(again);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(again);
		sdk.waitFor(() -> first.equals(((EditText) view(again, "uin_edit_text")).getText().toString()));
		click(again, "tv_welcome_other");
		assertEquals(1, dropDown(again).getCount());
		// The deleted account is gone from both stores.
		assertEquals(first, SessionStorage.shareInstance().loadAccount().get(0).account);
		assertEquals(1, SessionStorage.shareInstance().loadAccount().size());
		assertEquals(first, AccountStorage.shareInstance().loadAccount().get(0).account);
		assertEquals(1, AccountStorage.shareInstance().loadAccount().size());
	}

	private static ListView dropDown(LoginActivity login) {
		click(login, "ic_arrow");
		// The drop-down is a popup; populateItems lays out its rows.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(HResources.id("menulist"));
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void welcomeBackLogsInWithTheStoredToken() throws Exception {
		String number = loggedIn("secret1");
		final LoginActivity login = sdk.next(LoginActivity.class);
		// Child 0 is the welcome page.
		assertEquals(0, ((ViewSwitcher) view(login, "sw_login")).getDisplayedChild());
		assertTrue(((TextView) view(login, "tv_welcome_word")).getText().toString().startsWith(number));
		// Cleared so later waits cannot match the earlier login's events.
		sdk.heard.clear();
		click(login, "tv_welcome_login");
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(login, "ll_bind").isShown();
			}
		});

		// a token the server no longer knows: back to the login page
		sdk.server.accounts.forgetToken(Session.sharedSession().getToken());
		AccountMgr.getInstance().goToLoginActivity(login, false);
		final LoginActivity again = sdk.next(LoginActivity.class);
		click(again, "tv_welcome_login");
		sdk.waitForToast("登录已过期，请重新登录");
		// Back on child 1, the login page.
		assertEquals(1, ((ViewSwitcher) view(again, "sw_login")).getDisplayedChild());
		assertFalse(AccountMgr.getInstance().isLogin());
	}

	@Test
	public void quickRegisterThenIdentify() throws Exception {
		sdk.startGame();
		final LoginActivity login = sdk.next(LoginActivity.class);
		click(login, "cb_login_protocol");
		// The protocol box is checked first, since it starts unchecked.
		click(login, "tv_quickregister");
		final QuickRegActivity reg = sdk.next(QuickRegActivity.class);
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sdk.server.lastLog("captcha reg:") != null;
			}
		});
		((EditText) view(reg, "tv_pwd")).setText("abc12345");
		((EditText) view(reg, "tv_patcha")).setText(sdk.server.lastLog("captcha reg: = "));
		click(reg, "tv_submit");
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// After registration the login screen shows the identify tip.
				return reg.isFinishing() && view(login, "ll_identify").isShown();
			}
		});
		assertFalse(Session.sharedSession().isRealNameAuthed());

		click(login, "tv_identify");
		final PayIdentifyActivity identify = sdk.next(PayIdentifyActivity.class);
		((EditText) view(identify, "tv_name")).setText("张三");
		((EditText) view(identify, "tv_num")).setText("110101199001011234");
		click(identify, "tv_submit");
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return identify.isFinishing();
			}
		});
		assertTrue(Session.sharedSession().isRealNameAuthed());
		// Handed back by hand, as Robolectric does not deliver it.
		sdk.returnResult(identify, login);
		assertTrue(((LoginCode) sdk.waitForEvent(1025)[1]).isSucc());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutForgetsTheToken() throws Exception {
		loggedIn("secret1");
		// Kept to check on the server once the logout is done.
		final String token = AccountMgr.getInstance().getToken().key;
		AccountMgr.getInstance().verify();
		assertEquals(true, sdk.waitForEvent(1040)[1]);

		AccountMgr.getInstance().logout();
		sdk.waitForEvent(1027);
		assertEquals(null, AccountMgr.getInstance().getToken());
		sdk.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The server forgets the token only after the logout request arrives.
				return sdk.server.accounts.byToken(token) == null;
			}
		});
		// Cleared, or waitForEvent(1040) would match the earlier true answer at once.
		sdk.heard.clear();
		AccountMgr.getInstance().verify();
		assertEquals(false, sdk.waitForEvent(1040)[1]);
	}

	/** A player who logged in on the login screen; the game then asks for it again. */
	private String loggedIn(String password) throws Exception {
		long number = sdk.server.accounts.create(UtilsMD5.getMD5String(password)).number;
		sdk.startGame();
		LoginActivity login = sdk.next(LoginActivity.class);
		sdk.intoGame(login, number, password);
		// Asks for the login screen again; the caller takes it with next.
		AccountMgr.getInstance().goToLoginActivity(login, false);
		return String.valueOf(number);
	}
}
