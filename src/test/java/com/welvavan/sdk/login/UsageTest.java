package com.welvavan.sdk.login;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvavan.sdk.SdkRule;
import com.welvavan.sdk.framework.base.db.DbCommand;
import com.welvavan.sdk.framework.base.db.DbError;
import com.welvavan.sdk.framework.base.utils.UtilsMD5;
import com.welvavan.sdk.login.ui.LoginActivity;
import com.welvavan.sdk.login.usage.LogService;
import com.welvavan.sdk.login.usage.UsageDb;
import com.welvavan.sdk.login.usage.UsageDbInfo;
import com.welvavan.stub.server.Accounts;
import com.welvavan.stub.server.UsageEndpoints;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.welvavan.sdk.SdkRule.click;
import static com.welvavan.sdk.SdkRule.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void serviceBeatsForTheLoggedInUidAndReportsMergedSessions() throws Exception {
		// The account is created with the MD5 of the password, while the login screen is given the
		// plain text.
		Accounts.Account account = sdk.server.accounts.create(UtilsMD5.getMD5String("secret1"));
		long uid = account.uid;
		sdk.startGame();
		final LoginActivity login = sdk.next(LoginActivity.class);
		SdkRule.login(login, String.valueOf(account.number), "secret1");
		sdk.waitFor(() -> view(login, "ll_bind").isShown());
		click(login, "tv_close");
		sdk.waitForEvent(1025);

		LogService service = service();
		beat(service);
		// One beat while logged in writes exactly one row, for the logged-in uid.
		sdk.waitFor(() -> rows().size() == 1);
		assertEquals(uid, rows().get(0).uid);
		// The rows saved below are placed relative to this end time.
		long t = rows().get(0).endtime;

		// logged out: the service has uid 0 and writes no row
		AccountMgr.getInstance().logout();
		sdk.waitForEvent(1027);
		beat(service);
		// Any write from the beat goes through the database thread, so the table is drained before
		// the count.
		drain();
		assertEquals(1, rows().size());

		// a gap of 300 s goes on with the session, one of 301 s starts a new one; uids apart
		save(uid, t - 2000, t - 1820, t - 1520, t - 1219);
		// Steps of 180, 180, 180 and 160 s make one session, from t-780 to t+100.
		save(uid + 1, t - 600, t - 420, t - 240, t - 60, t + 100);
		// The earlier row plus these nine make the ten that a report needs.
		sdk.waitFor(() -> rows().size() == 10);
		beat(service);
		// A report the server accepts empties the table.
		sdk.waitFor(() -> rows().isEmpty());
		assertEquals(new HashSet<String>(Arrays.asList(uid + "," + (t - 2180) + "," + (t - 1520),
				uid + "," + (t - 1399) + "," + (t - 1219), uid + "," + (t - 180) + "," + t,
				(uid + 1) + "," + (t - 780) + "," + (t + 100))), new HashSet<String>(UsageEndpoints.sessions));
	}

	@Test
	public void fewerThanTenRowsReportNothingAndAFailedReportKeepsThem() throws Exception {
		sdk.startGame();
		LogService service = service();
		// rows without a uid, which the server refuses
		save(0, 1000, 1180, 1360, 1540, 1720, 1900, 2080, 2260, 2440);
		sdk.waitFor(() -> rows().size() == 9);
		beat(service);
		drain();
		// Nine rows are under the threshold, so no report is sent.
		assertNull(sdk.server.lastLog("POST /stat/online/2.0"));

		save(0, 2620);
		sdk.waitFor(() -> rows().size() == 10);
		beat(service);
		sdk.waitFor(() -> sdk.server.lastLog("POST /stat/online/2.0") != null);
		// The refused answer is handled on the main looper, and this gives it time to arrive
		// before the rows are counted.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		drain();
		// The refused report leaves all ten rows in place.
		assertEquals(10, rows().size());
		assertEquals(0, UsageEndpoints.sessions.size());
	}

	/** The LogService that the SDK bound: a bind that creates nothing reaches it. */
	private static LogService service() {
		final LogService[] bound = new LogService[1];
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((LogService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		app.bindService(new Intent(app, LogService.class), connection, 0);
		// onServiceConnected runs on the main looper, so the looper is idled before bound[0] is
		// read.
		ShadowLooper.idleMainLooper();
		// Only this connection is dropped, and the returned reference stays in use.
		app.unbindService(connection);
		assertNotNull("LogService is not bound", bound[0]);
		return bound[0];
	}

	/** One tick of the service's timer, which runs every three minutes. */
	private static void beat(LogService service) throws Exception {
		// heartTask is private and found by name, so renaming it breaks these tests.
		Method heartTask = LogService.class.getDeclaredMethod("heartTask");
		heartTask.setAccessible(true);
		heartTask.invoke(service);
	}

	private static void save(long uid, long... endtimes) {
		for (long endtime : endtimes) {
			UsageDbInfo info = new UsageDbInfo();
			info.uid = uid;
			info.endtime = endtime;
			UsageDb.getInstance().saveInfo(info, null);
		}
	}

	private static List<UsageDbInfo> rows() throws Exception {
		return UsageDb.getInstance().syncQueryInfos(null);
	}

	/** Waits until the database thread has run the commands sent before. */
	private void drain() throws Exception {
		final boolean[] done = new boolean[1];
		UsageDb.getInstance().sendCommand(new DbCommand() {
			@Override
			public void execute() {
				done[0] = true;
			}

			@Override
			public void onSucceed(Object result) {
			}

			@Override
			public void onFail(DbError error) {
			}
		});
		sdk.waitFor(() -> done[0]);
	}
}
