package com.welvavan.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.sdk.framework.base.HResources;
import com.welvavan.sdk.login.ui.floatview.HlxFloatView;
import com.welvavan.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the example game: it starts the SDK server's stand-in and the game, starts each
 * screen the SDK asks the system for, and prints the screen that is showing. A new player then
 * goes through the SDK as a user would: quick register, identify, into the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	/**
	 * Each started intent is mapped to the screen that was showing when it was started. close()
	 * uses this to hand a result back.
	 */
	private final Map<Intent, Activity> mStartedBy = new HashMap<Intent, Activity>();
	private StubServer mServer;
	private Activity mScreen;

	@Test
	public void run() throws Exception {
		mServer = StubServer.start();
		Activity game = start(ExampleGameActivity.class, null);
		// The bound services are printed before the login screen is started.
		servicesBound();
		Activity login = startRequested();

		say("taps the protocol box and 快速注册");
		tap(login, "cb_login_protocol");
		tap(login, "tv_quickregister");
		Activity register = startRequested();
		say("sets a password and types the captcha the server sent");
		type(register, "tv_pwd", "abc12345");
		type(register, "tv_patcha", mServer.lastLog("captcha reg:" + deviceCode() + " = "));
		tap(register, "tv_submit");
		close(register);

		say("is asked to identify, and does: 实名认证");
		tap(login, "tv_identify");
		Activity identify = startRequested();
		type(identify, "tv_name", "张三");
		type(identify, "tv_num", "110101199001011234");
		tap(identify, "tv_submit");
		close(identify);
		close(login);
		say("is in the game: " + game.getClass().getSimpleName());

		say("taps the float button over the game, then 礼包");
		floatButton().performClick();
		// This advances the main looper a second, so delayed work from the click has run before
		// the popup is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(HResources.id("iv_gift")).performClick();
		settle();
		Dialog gifts = ShadowDialog.getLatestDialog();
		ListView giftList = (ListView) gifts.findViewById(HResources.id("list_view"));
		// Without populating, the list has no child rows and getChildAt(0) is null.
		shadowOf(giftList).populateItems();
		View firstGift = giftList.getChildAt(0);
		say("claims " + ((TextView) firstGift.findViewById(HResources.id("tv_title"))).getText());
		firstGift.findViewById(HResources.id("tv_get")).performClick();
		settle();
		say("gets the code " + mServer.lastLog("gift code "));
		gifts.dismiss();
		settle();

		say("buys 60 diamonds and picks the first channel");
		((ExampleGameActivity) game).buy();
		settle();
		Activity pay = startRequested();
		ListView channels = (ListView) pay.findViewById(HResources.id("lv_channel"));
		shadowOf(channels).populateItems();
		TextView channel = (TextView) channels.getChildAt(0).findViewById(HResources.id("tv_name"));
		say("taps " + channel.getText());
		channel.performClick();
		settle();
		close(pay);
	}

	/**
	 * Prints each service the SDK bound: the host runs Robolectric with
	 * -Drobolectric.bindRealServices=true (pom.xml), so a bind creates the declared service and
	 * connects it, as Android would.
	 */
	private static void servicesBound() {
		Intent intent;
		// The loop drains every bind made so far, not just one.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			System.out.println("[example] " + name.substring(name.lastIndexOf('.') + 1) + " bound, created and connected");
		}
	}

	/** The float button the game put over itself. */
	private static View floatButton() {
		// The float button lives in its own window, not in an activity's views, so it is looked
		// for among the window views.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof HlxFloatView) {
				System.out.println("[example] showing the float button");
				return view;
			}
		}
		throw new IllegalStateException("no float button");
	}

	private static String deviceCode() {
		String id = android.provider.Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// This matches UtilsAndroid.getDeviceId, where a null id becomes "". The captcha log key
		// depends on the two agreeing.
		return id == null ? "" : id;
	}

	private void say(String what) {
		System.out.println("[example] the player " + what);
	}

	private void tap(Activity activity, String id) throws InterruptedException {
		activity.findViewById(HResources.id(id)).performClick();
		settle();
	}

	private void type(Activity activity, String id, String text) {
		((TextView) activity.findViewById(HResources.id(id))).setText(text);
	}

	/** Runs the main looper while the stand-in's answers come back, and prints new toasts. */
	private void settle() throws InterruptedException {
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		// Fifty rounds of 20 ms give about a second for answers from other threads to post back to
		// the main looper.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		CharSequence now = ShadowToast.getTextOfLatestToast();
		// Only a toast whose text differs from the one before is printed. The same text shown
		// twice prints once.
		if (now != null && !now.equals(toast)) {
			System.out.println("[example] toast: " + now);
		}
	}

	/** Starts what the SDK asked the system to start, as Android would; returns the last screen. */
	private Activity startRequested() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Every requested start is drained. The last screen started becomes mScreen. With none
		// pending, the current screen comes back.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The caller is recorded before start() replaces mScreen.
			mStartedBy.put(intent, mScreen);
			start(cls, intent);
		}
		return mScreen;
	}

	private Activity start(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume, as a shown screen would be.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		mScreen = activity;
		System.out.println("[example] showing " + cls.getSimpleName());
		settle();
		return activity;
	}

	/** A finished screen goes away; the screen that started it for a result gets it. */
	private void close(Activity screen) throws InterruptedException {
		settle();
		// A screen that did not finish itself stops the run.
		if (!screen.isFinishing()) {
			throw new IllegalStateException(screen.getClass().getSimpleName() + " is still open");
		}
		for (Map.Entry<Intent, Activity> entry : mStartedBy.entrySet()) {
			// Intents are matched by class name, so every caller still open that started this
			// class gets the result. mScreen ends on the last of them.
			if (entry.getKey().getComponent().getClassName().equals(screen.getClass().getName())) {
				Activity caller = entry.getValue();
				if (!caller.isFinishing()) {
					shadowOf(caller).receiveResult(entry.getKey(), shadowOf(screen).getResultCode(),
							shadowOf(screen).getResultIntent());
					mScreen = caller;
				}
			}
		}
		System.out.println("[example] closed " + screen.getClass().getSimpleName());
		settle();
	}
}
