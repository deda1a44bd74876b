package com.welvavan.sdk.login;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvavan.sdk.AccountStorage;
import com.welvavan.sdk.SdkRule;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.ui.BindActivity;
import com.welvavan.sdk.login.ui.ChangePwdActivity;
import com.welvavan.sdk.login.ui.FindPwdActivity;
import com.welvavan.sdk.login.ui.LoginActivity;
import com.welvavan.sdk.login.utils.SessionStorage;
import com.welvavan.stub.server.Accounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.welvavan.sdk.SdkRule.click;
import static com.welvavan.sdk.SdkRule.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private static final String PHONE = "13800000001";

	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void bindPhoneThenLogInWithIt() throws Exception {
		// This account is made first and holds the other phone, so binding that phone is refused
		// by the server. It never logs in, so its password is not hashed.
		Accounts.Account owner = sdk.server.accounts.create("x");
		String number = String.valueOf(sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number);
		sdk.server.accounts.bindPhone(owner, "13800000002");
		LoginActivity login = loggedIn(number, "secret1");
		click(login, "tv_bind");
		final BindActivity bind = sdk.next(BindActivity.class);
		// The contact tip fills from a server answer.
		sdk.waitFor(() -> view(bind, "tv_tip_qq").isShown());
		assertEquals(sdk.server.data().get("contact").getAsString(), ((TextView) view(bind, "tv_tip_qq")).getText().toString());

		// numbers RegHelper rejects: a toast, no request
		ShadowToast.reset();
		((EditText) view(bind, "tv_phone")).setText("1380000");
		click(bind, "tv_getvcode");
		((EditText) view(bind, "tv_phone")).setText("23800000001");
		((EditText) view(bind, "tv_vcode")).setText("1234");
		click(bind, "tv_submit");
		sdk.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("您输入的手机号有误", ShadowToast.getTextOfLatestToast());
		assertNull(sdk.server.lastLog("POST /account/phone/"));

		// a phone bound to another account: the server names it
		bindWithCode(bind, "13800000002");
		sdk.waitFor(() -> ("该手机已被其他账号(" + owner.number + ")绑定过了")
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The countdown label, for example "59s"; the pattern allows "0s" to "69s".
		assertTrue(((TextView) view(bind, "tv_getvcode")).getText().toString().matches("[1-6]?[0-9]s"));
		assertFalse(view(bind, "tv_getvcode").isEnabled());

		// the countdown ends, a new code binds the phone, and the login goes on
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("获取验证码", ((TextView) view(bind, "tv_getvcode")).getText().toString());
		bindWithCode(bind, PHONE);
		sdk.waitFor(bind::isFinishing);
		// Robolectric does not deliver the result itself, so it is handed back by hand.
		sdk.returnResult(bind, login);
		assertTrue(((LoginCode) sdk.waitForEvent(1025)[1]).isSucc());
		// The phone replaces the number in both stores, with one entry each, not a second one
		// added.
		assertEquals(PHONE, Session.sharedSession().getLatestAccount());
		assertEquals(PHONE, AccountStorage.shareInstance().loadAccount().get(0).account);
		assertEquals(1, AccountStorage.shareInstance().loadAccount().size());
		assertEquals(PHONE, SessionStorage.shareInstance().loadAccount().get(0).account);
		assertEquals(1, SessionStorage.shareInstance().loadAccount().size());

		// the game asks for the login screen again: the phone is greeted and logs in
		AccountMgr.getInstance().goToLoginActivity(login, false);
		final LoginActivity again = sdk.next(LoginActivity.class);
		assertTrue(((TextView) view(again, "tv_welcome_word")).getText().toString().startsWith(PHONE));
		logInAgain(again, PHONE, "secret1");
		sdk.waitFor(again::isFinishing);
	}

	@Test
	public void changePasswordFollowsIntoTheRememberedAccount() throws Exception {
		String number = String.valueOf(sdk.server.accounts.create(UtilsMD5.getMD5String("secret1")).number);
		LoginActivity login = welcomeBack(number, "secret1");
		click(login, "tv_welcome_pwd");
		final ChangePwdActivity change = sdk.next(ChangePwdActivity.class);

		// the screen's own checks send nothing
		String[][] refused = { { "abc12", "密码必须大于等于六位" }, { "abc1234", "新密码两次输入不一致" }, { "123456", "密码太简单，再想想吧" } };
		for (String[] c : refused) {
			// Only the mismatch case gets a different confirmation.
			changePwd(change, "secret1", c[0], c[0].equals("abc1234") ? "abc1235" : c[0]);
			sdk.waitForToast(c[1]);
		}
		assertNull(sdk.server.lastLog("POST /account/password/"));

		// The wrong current password goes to the server; the screen stays open.
		changePwd(change, "wrong12", "newpass1", "newpass1");
		sdk.waitForToast("原密码错误");
		assertFalse(change.isFinishing());

		changePwd(change, "secret1", "newpass1", "newpass1");
		sdk.waitFor(change::isFinishing);
		sdk.waitForToast("密码修改成功");
		String hash = UtilsMD5.getMD5String("newpass1");
		// Both stores take the new hash, so the remembered account logs in with the new password.
		assertEquals(hash, SessionStorage.shareInstance().loadAccount().get(0).pwd);
		assertEquals(hash, AccountStorage.shareInstance().loadAccount().get(0).pwd);
		logInAgain(login, number, "newpass1");
		sdk.waitFor(() -> view(login, "ll_bind").isShown());
	}

	@Test
	public void findPasswordInFourSteps() throws Exception {
		Accounts.Account account = sdk.server.accounts.create(UtilsMD5.getMD5String("secret1"));
		String number = String.valueOf(account.number);
		final LoginActivity login = welcomeBack(number, "secret1");
		// The phone is bound only after welcomeBack, so that login still showed the bind tip,
		// while the find-password steps see the phone.
		sdk.server.accounts.bindPhone(account, PHONE);
		click(login, "tv_welcome_other");
		click(login, "tv_forgot_password");
		final FindPwdActivity find = sdk.next(FindPwdActivity.class);
		final ViewAnimator steps = (ViewAnimator) view(find, "va_steps");
		// The screen asks for a captcha when it opens; the code is read from the server log.
		sdk.waitFor(() -> sdk.server.lastLog("captcha findpwd:") != null);

		((EditText) view(find, "et_account")).setText(number);
		((EditText) view(find, "et_patcha")).setText(sdk.server.lastLog("captcha findpwd:").split(" = ")[1]);
		click(find, "tv_next_account");
		sdk.waitFor(() -> steps.getDisplayedChild() == 1);
		// 13800000001 with its middle four digits masked.
		assertEquals("138****0001", ((TextView) view(find, "tv_phone")).getText().toString());

		click(find, "tv_send_vcode");
		sdk.waitFor(() -> steps.getDisplayedChild() == 2);
		((EditText) view(find, "et_vcode")).setText("0000");
		click(find, "tv_next_vcode");
		sdk.waitForToast("验证码错误");
		assertEquals(2, steps.getDisplayedChild());
		((EditText) view(find, "et_vcode")).setText(sdk.server.lastLog("phone code " + PHONE + " = "));
		click(find, "tv_next_vcode");
		sdk.waitFor(() -> steps.getDisplayedChild() == 3);
		assertEquals("重设密码", ((TextView) view(find, "tv_title")).getText().toString());

		((EditText) view(find, "et_new_pwd")).setText("newpass1");
		((EditText) view(find, "et_confirm_pwd")).setText("newpass1");
		click(find, "tv_reset");
		sdk.waitFor(find::isFinishing);
		assertEquals(UtilsMD5.getMD5String("newpass1"), SessionStorage.shareInstance().loadAccount().get(0).pwd);
		assertEquals(UtilsMD5.getMD5String("newpass1"), AccountStorage.shareInstance().loadAccount().get(0).pwd);
		logInAgain(login, number, "newpass1");
		sdk.waitFor(login::isFinishing);
	}

	/** The player just logged in with the password; the login screen shows the bind tip. */
	private LoginActivity loggedIn(String number, String password) throws Exception {
		sdk.startGame();
		final LoginActivity login = sdk.next(LoginActivity.class);
		SdkRule.login(login, number, password);
		// The bind tip shows for an account with no phone; it marks the login answer arriving.
		sdk.waitFor(() -> view(login, "ll_bind").isShown());
		return login;
	}

	/** The player logged in once; the game asks for the login screen again, which greets them. */
	private LoginActivity welcomeBack(String number, String password) throws Exception {
		LoginActivity login = loggedIn(number, password);
		click(login, "tv_close");
		sdk.waitForEvent(1025);
		// Asks for a fresh login screen; the earlier one is not closed here.
		AccountMgr.getInstance().goToLoginActivity(login, false);
		return sdk.next(LoginActivity.class);
	}

	/** Other account, then the password typed anew (clearing the remembered one). */
	private static void logInAgain(LoginActivity login, String account, String password) {
		click(login, "tv_welcome_other");
		((EditText) view(login, "blackberry_edit_text")).setText("");
		SdkRule.login(login, account, password);
	}

	private void bindWithCode(final BindActivity bind, final String phone) throws Exception {
		((EditText) view(bind, "tv_phone")).setText(phone);
		click(bind, "tv_getvcode");
		// Waits both for the code to be logged and for the button to be disabled by the countdown,
		// so the code typed next is the new one.
		sdk.waitFor(() -> sdk.server.lastLog("phone code " + phone + " = ") != null && !view(bind, "tv_getvcode").isEnabled());
		((EditText) view(bind, "tv_vcode")).setText(sdk.server.lastLog("phone code " + phone + " = "));
		click(bind, "tv_submit");
	}

	private static void changePwd(ChangePwdActivity change, String cur, String pwd, String confirm) {
		((EditText) view(change, "tv_cur")).setText(cur);
		((EditText) view(change, "tv_new")).setText(pwd);
		((EditText) view(change, "tv_confirm")).setText(confirm);
		click(change, "tv_submit");
	}
}
