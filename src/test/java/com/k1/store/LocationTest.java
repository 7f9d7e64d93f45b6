package com.k1.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.k1.store.cache.StoreCache;
import com.k1.store.map.LocationUtils;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.store.StoreMapConfig;

import java.lang.reflect.Field;
import java.time.Duration;

import k1.frame.PageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start's location fix choosing the store (ClientApp → LocationInfo → HomeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	@Test
	public void fixAtAStoreOpensItsHomePage() throws Exception {
		// The permission grant and the enabled GPS provider set up the shadow state that the
		// simulated fixes below go through.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// These coordinates, with 10 m accuracy, are expected to select the east store, whose name
		// and goods are asserted after the loop; the third test reuses them.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.0395);
		fix.setLongitude(113.3970);
		fix.setAccuracy(10);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		// The AMap client takes fixes on its own schedule: feed one each second, as a GPS does.
		for (int i = 0; i < 100 && !App.texts(root).contains("￥"); i++) {
			// Each round stamps the fix with the current wall-clock time, so every round sends a
			// fresh fix rather than a repeat of the first.
			fix.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(fix);
			// idleFor moves the main looper's clock on one second and runs the tasks due in it;
			// the real 100 ms sleep gives background work wall time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		assertTrue(App.texts(root).contains("K1便利店(东区店)"));
		assertTrue(App.texts(root).contains("矿泉水 550ml"));
		// No started activity shows that a fix matching one store stayed on that store's home and
		// did not open the picker.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noFixOrSeveralStoresOpenThePicker() throws Exception {
		// The cast holds because this class keeps the manifest's application, with no @Config
		// override.
		ClientApp app = (ClientApp) RuntimeEnvironment.getApplication();
		// No store chosen yet, as on a first start (an earlier test may have picked one).
		StoreCache.getInstence().changeStore(StoreCache.STORE_NULL);

		// With no store chosen and a location error, home starts the picker;
		// getNextStartedActivity consumes that intent, so the later check sees only the second
		// one.
		app.onLocationError();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertPicker(shadowOf(app).getNextStartedActivity());

		// Halfway between stores 1 and 2, within 1 km of both.
		app.onLocation(23.04775, 113.3980);
		Robolectric.buildActivity(HomeActivity.class).setup();
		// The several-stores case needs the backend's answer first, so this waits;
		// peekNextStartedActivity looks without consuming the intent.
		App.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertPicker(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFailedFixIsAnErrorAndEndsTheRequest() throws Exception {
		// Each callback appends one line, so the assertion checks both which callbacks ran and how
		// many times.
		final StringBuilder calls = new StringBuilder();
		LocationUtils.LocationListener screen = new LocationUtils.LocationListener() {
			public void onLocation(double lat, double lon) {
				calls.append("location " + lat + "," + lon + "\n");
			}

			public void onRegeocodeSearched(String cityId, String cityName, String address) {
				calls.append("address\n");
			}

			public void onLocationError() {
				calls.append("error\n");
			}
		};
		// The location service of a new process (an earlier test's client belongs to its own app).
		Field utils = LocationUtils.class.getDeclaredField("sLocationUtils");
		utils.setAccessible(true);
		utils.set(null, null);
		LocationUtils.getInstence().requestLocation(RuntimeEnvironment.getApplication(), screen);
		// The client's answer when location is not allowed: an error code, and no coordinates.
		AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
		// An AMapLocation carrying only an error code, with no coordinates set.
		failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
		// Called directly, as the client would call it; exactly one error line and no location or
		// address line must follow.
		LocationUtils.getInstence().onLocationChanged(failed);
		assertEquals("error\n", calls.toString());

		// Another request, a place's address, answers only its own listener.
		final boolean[] answered = new boolean[1];
		LocationUtils.getInstence().requestLocation(RuntimeEnvironment.getApplication(), new LatLonPoint(23.0395, 113.397),
				new LocationUtils.LocationListener() {
					public void onLocation(double lat, double lon) {
					}

					public void onRegeocodeSearched(String cityId, String cityName, String address) {
						answered[0] = true;
					}

					public void onLocationError() {
						answered[0] = true;
					}
				});
		// Waits for either answer, address or error; after it the first listener's log must still
		// hold its single error line.
		App.idleUntil(() -> answered[0]);
		assertEquals("error\n", calls.toString());
	}

	/**
	 * Matches the picker by its activity class and the StoreMapConfig class in its CONFIG_CLASS
	 * extra; a null intent fails here with a NullPointerException.
	 */
	private static void assertPicker(Intent intent) {
		assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(StoreMapConfig.class, intent.getSerializableExtra("CONFIG_CLASS"));
	}
}
