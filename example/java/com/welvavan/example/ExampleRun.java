package com.welvavan.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welvavan.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the example game: it starts the SDK server's stand-in and the game, starts each
 * screen the SDK asks the system for, and prints the screen that is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		StubServer.start();
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		screen(game);
		settle();
		servicesBound();
		startRequested();
	}

	/** Runs the main looper until the pending answers have come back. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Starts what the SDK asked the system to start, as Android would. */
	private static void startRequested() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
				screen(controller.get());
				settle();
			} catch (ClassNotFoundException e) {
				System.out.println("[example] not started: " + intent);
			}
		}
	}

	/**
	 * Prints each service the SDK bound: the host runs Robolectric with
	 * -Drobolectric.bindRealServices=true (pom.xml), so a bind creates the declared service and
	 * connects it, as Android would.
	 */
	private static void servicesBound() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			System.out.println("[example] " + name.substring(name.lastIndexOf('.') + 1) + " bound, created and connected");
		}
	}

	private static void screen(Activity activity) {
		System.out.println("[example] showing " + activity.getClass().getSimpleName());
	}
}
