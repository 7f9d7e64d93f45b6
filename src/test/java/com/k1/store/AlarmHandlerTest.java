/*
 * Robolectric tests for the boot page. The first fires the scheduled alarm, waits until the
 * launcher store and the image cache hold the boot image, and checks the next alarm and the
 * launcher's image, colour and delayed start of Home. The second sets the default time zone to fix
 * the local hour and the time since the last request, and checks when loadLauncherData sends a
 * request. Results are awaited with App.idleUntil, because the work runs on other threads.
 */
package com.k1.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.k1.store.page.LauncherActivity;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.utils.ImageUtils;
import com.k1.store.utils.LocalUtils;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The alarm's boot page refresh (AlarmReceiver → AlarmHandler) and the launcher that shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHandlerTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	@Test
	public void alarmFetchesTheBootPageTheLauncherShows() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The start's alarm, fired as the system fires it.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Waits for both the stored image name and the cached image, because each is written
		// separately.
		App.idleUntil(() -> "boot1".equals(LocalUtils.getInstence("launcher").getString("image"))
				&& ImageUtils.getInstence(app).getImageCache("boot1") != null);
		// The next alarm must be about an hour away; one minute is allowed for the time the test
		// takes.
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + HOUR - 60000);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertNotNull(((ImageView) launcher.findViewById(R.id.launcher_image)).getDrawable());
		// The launcher's root background must be this ARGB colour once the boot data is stored.
		assertEquals(0xFF7B4FB0, ((ColorDrawable) launcher.findViewById(R.id.launcher).getBackground()).getColor());
		// With its image the launcher waits 2 s, not 1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After 1 s nothing has started yet; the second second starts Home.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(HomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootPageIsFetchedAgainAfterEightHoursAtAnHourDivisibleByEight() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final LocalUtils.Local launcher = LocalUtils.getInstence("launcher");
		LocalUtils.Local temp = LocalUtils.getInstence("temp");
		// Recording the attempt value first lets the checks below show that no request was tried.
		String attempts = temp.getString("last_get_launcher_data_time", "");
		TimeZone zone = TimeZone.getDefault();
		try {
			final long now = System.currentTimeMillis();
			// Local hour 16 with the last request 7 hours ago must not send a request.
			TimeZone.setDefault(zoneAtHour(now, 16));
			launcher.putLong("last_request_time", now - 7 * HOUR);
			AlarmHandler.getInstence().loadLauncherData(app);
			assertEquals(attempts, temp.getString("last_get_launcher_data_time", ""));

			launcher.putLong("last_request_time", now - 9 * HOUR);
			// 9 hours at hour 15 must not send a request either; the same 9 hours at hour 16 must.
			TimeZone.setDefault(zoneAtHour(now, 15));
			AlarmHandler.getInstence().loadLauncherData(app);
			assertEquals(attempts, temp.getString("last_get_launcher_data_time", ""));

			TimeZone.setDefault(zoneAtHour(now, 16));
			AlarmHandler.getInstence().loadLauncherData(app);
			// Success is seen as last_request_time moving to now or later.
			App.idleUntil(() -> launcher.getLong("last_request_time") >= now);
		} finally {
			// The zone is shared by the whole JVM, so it is restored even when a check fails.
			TimeZone.setDefault(zone);
		}
	}

	/** A time zone in which the time now falls in the given hour of the day. */
	private static TimeZone zoneAtHour(long now, int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(now);
		// The offset is the target hour minus the UTC hour, moved into -12..11; adding 36 keeps
		// the value positive before the modulo. For example, UTC hour 5 and target 16 give
		// (16-5+36)%24-12 = 11, so UTC+11. UTC hour 20 and target 15 give -5.
		return new SimpleTimeZone((int) (((hour - utc.get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12) * HOUR), "test");
	}
}
