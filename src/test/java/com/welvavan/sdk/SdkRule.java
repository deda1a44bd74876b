package com.welvavan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welvavan.example.ExampleGameActivity;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.ui.LoginActivity;
import com.welvavan.sdk.login.ui.floatview.HlxFloatView;
import com.welvavan.stub.server.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' host: a fresh server stand-in, the example game started as a game starts the SDK,
 * the screens the SDK asks for, and the SDK events the game hears.
 */
public class SdkRule extends ExternalResource {
	/**
	 * Started and reset in before() for every test; tests seed its accounts and read its log
	 * lines.
	 */
	public StubServer server;
	/** Each event heard: its id, then its arguments. */
	public final List<Object[]> heard = new ArrayList<Object[]>();
	/**
	 * Screens in the order they were built; after() closes them newest first, so a screen goes
	 * down before the one that started it.
	 */
	private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

	/**
	 * Each handler stores its event with the id as an Integer first, since waitForEvent casts
	 * event[0] to Integer.
	 */
	private final CallbackHandler mGame = new CallbackHandler() {
		@EventNotifyCenter.MessageHandler(message = 1025)
		public void onLogin(Object code, boolean fromLoginActivity) {
			heard.add(new Object[] { 1025, code, fromLoginActivity });
		}

		@EventNotifyCenter.MessageHandler(message = 1027)
		public void onLogout() {
			heard.add(new Object[] { 1027 });
		}

		@EventNotifyCenter.MessageHandler(message = 1040)
		public void onVerify(boolean succ, String msg) {
			heard.add(new Object[] { 1040, succ, msg });
		}

		@EventNotifyCenter.MessageHandler(message = 1289)
		public void onPay(Object code, String orderNo) {
			heard.add(new Object[] { 1289, code, orderNo });
		}

		@EventNotifyCenter.MessageHandler(message = 1033)
		public void onPayQuery(Object code, String orderNo) {
			heard.add(new Object[] { 1033, code, orderNo });
		}
	};

	@Override
	protected void before() throws Exception {
		server = StubServer.start();
		// Reset before any screen starts, so the accounts and log lines hold only this test's
		// requests.
		server.reset();
		// Registered before the game starts, so no event sent during startGame is missed.
		EventNotifyCenter.add(SdkEvent.class, mGame);
	}

	@Override
	protected void after() {
		// Unregistered first, so events sent while screens close are not recorded and the center
		// drops this rule's handler.
		EventNotifyCenter.remove(mGame);
		for (int i = mControllers.size() - 1; i >= 0; i--) {
			mControllers.get(i).close();
		}
		// a stopped game unbinds the usage service: let it be destroyed, which ends its timer
		ShadowLooper.idleMainLooper();
	}

	/** The game's start: SdkConfig, Sdk.init, then the game asks for the login screen. */
	public ExampleGameActivity startGame() throws Exception {
		// A null intent, as when the game is launched on its own.
		ExampleGameActivity game = build(ExampleGameActivity.class, null);
		// The rebate switch request is the mark that Sdk.init has run. Once it is logged, later
		// startGame calls in the same test return at once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.lastLog("POST /rebate/switch/2.0") != null;
			}
		});
		return game;
	}

	/** Starts the screen the SDK asked for last, which must be of the class given. */
	public <T extends Activity> T next(Class<T> cls) {
		// Robolectric takes the intent off its queue, so each start can be matched by only one
		// call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was asked for", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return build(cls, intent);
	}

	/** Hands the result of a finished screen to the screen that started it for one. */
	public void returnResult(Activity from, Activity to) {
		// This also takes the request off the queue. It must be the intent `to` started for a
		// result, so receiveResult matches it.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Ends a screen that finished itself, as Android does: through onDestroy. */
	public void destroy(Activity activity) {
		// Walking backwards keeps remove(i) from shifting entries not yet checked; close() runs
		// onDestroy.
		for (int i = mControllers.size() - 1; i >= 0; i--) {
			if (mControllers.get(i).get() == activity) {
				mControllers.remove(i).close();
			}
		}
	}

	private <T extends Activity> T build(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible, so its
		// views can be clicked at once.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mControllers.add(controller);
		return controller.get();
	}

	/** Runs the main looper until the condition holds, as answers come back from the stand-in. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 1000 rounds of idling and a 10 ms sleep, about 10 s of real time. The sleep lets
		// answers on other threads post back to the main looper.
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the SDK has sent the event, and returns its arguments. */
	public Object[] waitForEvent(final int id) throws Exception {
		// A one-element array, because the anonymous class cannot assign a local. The loop does
		// not stop at a match, so the latest event with the id wins.
		final Object[][] found = new Object[1][];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Object[] event : heard) {
					if ((Integer) event[0] == id) {
						found[0] = event;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits until the latest toast says the text. */
	public void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Called on the text, so no toast yet (null) counts as false.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	public static View view(Activity activity, String id) {
		View view = activity.findViewById(com.welvavan.sdk.framework.base.HResources.id(id));
		assertNotNull(id, view);
		return view;
	}

	/** A new account logged in on the login screen, into the game (1025); its number. */
	public String loggedIn(String password) throws Exception {
		// The account holds the MD5 of the password, the form AccountMgr.login is given and the
		// stores keep.
		long number = server.accounts.create(UtilsMD5.getMD5String(password)).number;
		startGame();
		return intoGame(next(LoginActivity.class), number, password);
	}

	/** Logs the account in on the login screen, past the bind tip, into the game (1025); its number. */
	public String intoGame(final LoginActivity login, long number, String password) throws Exception {
		// Cleared so waitForEvent(1025) cannot match an earlier login.
		heard.clear();
		login(login, String.valueOf(number), password);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(login, "ll_bind").isShown();
			}
		});
		click(login, "tv_close");
		waitForEvent(1025);
		return String.valueOf(number);
	}

	/** Types the account and password on the login screen, the protocol box checked, and logs in. */
	public static void login(LoginActivity login, String account, String password) {
		// A click toggles the box, so it is clicked only when unchecked.
		if (!((CheckBox) view(login, "cb_login_protocol")).isChecked()) {
			click(login, "cb_login_protocol");
		}
		((EditText) view(login, "uin_edit_text")).setText(account);
		((EditText) view(login, "blackberry_edit_text")).setText(password);
		click(login, "tv_login");
	}

	/** Idles the main looper a while, for the answers under way to come in. */
	public static void settle() throws InterruptedException {
		// 30 rounds of about 10 ms each, roughly 300 ms, for when there is no condition to wait
		// on.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** The float button the game put over itself. */
	public static HlxFloatView floatView() {
		// The button sits in a window of its own, not in any screen's views. The first one found
		// is returned.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof HlxFloatView) {
				return (HlxFloatView) view;
			}
		}
		throw new AssertionError("no float button");
	}

	/** Clicks the float button and returns its popup once it shows, a second later. */
	public static View floatPopup() {
		floatView().performClick();
		// Moves the looper clock on a second, so the delayed popup shows without waiting in real
		// time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
