package com.k1.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.k1.store.cache.AddressInfoCache;
import com.k1.store.cache.LocalConst;
import com.k1.store.cache.LoginCache;
import com.k1.store.net.RequestCallback;
import com.k1.store.utils.LocalUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app process's start (ClientApp.onCreate): area list, first alarm and the automatic login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	@Test
	public void startFetchesTheAreasAndSetsTheAlarm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The area list arrives from the server asynchronously after ClientApp.onCreate.
		App.idleUntil(() -> AddressInfoCache.getInstence().getAreaCount() > 0);
		assertEquals("东区", AddressInfoCache.getInstence().getArea(0).getName());

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		// The first alarm is due now or within the next second.
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 1000);
	}

	@Test
	public void savedUserLogsInAgainOnTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This start's own cache (an earlier test's start may have left one).
		LoginCache.sCache = null;
		// getInstence builds a new cache, because sCache was cleared just before.
		final LoginCache first = LoginCache.getInstence(app);
		final AtomicBoolean saved = new AtomicBoolean();
		// A phone login, saved as the login page saves it.
		first.verificationLogin("13912345678", new RequestCallback() {
			public void callback(String data) {
				try {
					// Stores the user locally, where the next start reads it.
					first.saveLoginInfo2Local(new JSONObject(data).getJSONObject("user"));
					saved.set(true);
				} catch (Exception e) {
					// A reply without a user fails the test, with the reply as the message.
					throw new AssertionError(data);
				}
			}
		});
		// The login is a request, so the test waits for its answer.
		App.idleUntil(() -> saved.get());

		// The next start of the process logs the saved user in by itself.
		LoginCache.sCache = null;
		final LoginCache next = LoginCache.getInstence(app);
		// The automatic login is a request too, so isLogin turns true only after its answer.
		App.idleUntil(() -> next.isLogin());
		// The user logged in again is the one that was saved.
		assertEquals(first.getUser().getUid(), next.getUser().getUid());

		// A saved user that can't be read starts logged out.
		LocalUtils.getInstence(LocalConst.TAG_DATA).putString(LocalConst.Data.USER, "unreadable");
		// Clearing the cache again makes the next getInstence read the broken entry.
		LoginCache.sCache = null;
		// Checked at once, with no idling in between.
		assertFalse(LoginCache.getInstence(app).isLogin());
	}
}
