package com.k1.store.page.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.home.SearchView;
import com.k1.store.page.order.Shop;
import com.k1.store.page.store.version.StoreMapNewConfig;
import com.k1.store.utils.ImageUtils;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import k1.frame.PageActivity;
import k1.frame.utils.Res;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing the store on the map, with location refused (the app has no location permission):
 * the map still shows every store, and the store entered is kept. Map tiles need AMap's servers
 * and stay blank; the map still takes markers and taps on them. The store list page is handed
 * its fix as its location client would.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMapTest {

	@BeforeClass
	public static void backend() throws Exception {
		// One backend for every test of the class.
		Backend.server();
	}

	@Test
	public void withoutLocationTheMapShowsTheStoresAndEntersOne() throws Exception {
		Activity map = coldStart();
		tapMarker(map, "K1便利店(东区店)");
		String panel = App.texts(map.findViewById(R.id.list_store_amap));
		// The panel of the tapped store: name, activities and hours.
		assertTrue(panel, panel.contains("K1便利店(东区店)\n店铺活动：暂无\n店铺信息\n00:00,24:00\n"));

		enter(map);
		assertTrue(map.isFinishing());
		final Activity home = App.next();
		App.idleUntil(() -> App.texts(home.getWindow().getDecorView()).contains("矿泉水 550ml"));
		// Home opens on the store entered, its name first.
		assertTrue(App.texts(home.getWindow().getDecorView()).startsWith("\nK1便利店(东区店)\n"));
	}

	@Test
	public void theStoreEnteredComesBackAfterARestart() throws Exception {
		Activity map = coldStart();
		tapMarker(map, "K1便利店(北区店)");
		enter(map);
		App.next();

		// A new process: the store cache starts empty and home opens on the saved store, not the map.
		newProcess();
		final Activity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
		App.idleUntil(() -> App.texts(restarted.getWindow().getDecorView()).contains("￥"));
		assertTrue(App.texts(restarted.getWindow().getDecorView()).startsWith("\nK1便利店(北区店)\n"));
		// Home started no map this time.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void panelFollowsTheMarkerTapsAndSearchWaitsForALocation() throws Exception {
		Activity map = coldStart();
		View panel = (View) map.findViewById(R.id.list_store_amap).findViewById(R.id.title_text).getParent();

		// A second tap on the same store closes its panel; a tap on it again opens it.
		tapMarker(map, "K1便利店(西区店)");
		// The first tap opens the panel, the second closes it.
		assertTrue(panel.isShown());
		tapMarker(map, "K1便利店(西区店)");
		assertFalse(panel.isShown());
		tapMarker(map, "K1便利店(西区店)");
		assertTrue(App.texts(map.findViewById(R.id.list_store_amap)).contains("K1便利店(西区店)\n"));

		// Store search by name needs a location fix first; until then it only warns.
		ViewGroup title = (ViewGroup) map.findViewById(Res.title.id);
		((SearchView) title.getChildAt(title.getChildCount() - 1)).getSearchText().setText("北区");
		// Without a fix the search only warns and shows no result list.
		assertEquals("定位失败，数据加载异常！", ShadowToast.getTextOfLatestToast());
		assertFalse(map.findViewById(R.id.listview_map).isShown());
	}

	@Test
	public void storeListShowsATappedStoreAndPassesOverItsOwnPosition() throws Exception {
		newProcess();
		StoreCache.getInstence().getStore();
		StoreCache.getInstence().loadStorelist(null, o -> {});
		// All three stores are in the cache before the page opens.
		App.idleUntil(() -> StoreCache.getInstence().getStoreList().size() == 3);
		ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class).setup()
				.windowFocusChanged(true);
		Activity list = controller.get();
		MapView view = (MapView) list.findViewById(R.id.list_store_amap);
		// A fix west of the stores, as the page's location client hands it over, centres the map on
		// them and marks the user's own position.
		AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
		// 113.390 lies west of the east store at 113.3970.
		fix.setLatitude(23.047);
		fix.setLongitude(113.390);
		((AMapLocationListener) list).onLocationChanged(fix);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Three stores and the user's own position.
		assertEquals(4, view.getMap().getMapScreenMarkers().size());
		focusBackAndTap(controller);
	}

	/**
	 * The map screen kept as an activity of its own (version.StoreListActivity, declared, started by
	 * no screen; here started as the system would): focus coming back adds nothing twice, the own
	 * place opens no store, a store's marker shows the store.
	 */
	@Test
	public void storeListActivityShowsTheTappedStoreOnly() throws Exception {
		LocationManager gps = gps();
		// Full name: the page.store package has its own StoreListActivity.
		ActivityController<com.k1.store.page.store.version.StoreListActivity> controller = Robolectric
				.buildActivity(com.k1.store.page.store.version.StoreListActivity.class).setup().windowFocusChanged(true);
		// Four markers: three stores and the own place.
		fixes(gps, (MapView) controller.get().findViewById(R.id.list_store_amap), 4);
		focusBackAndTap(controller);
	}

	/**
	 * The newer map page (StoreMapNewConfig): a store picked by name is chosen even when the map
	 * was moved on before its marker came, before and after its picture is loaded; on the
	 * location fix the own place keeps its icons and takes no store number, and the panel opened
	 * again shows the store tapped next.
	 */
	@Test
	public void newerMapChoosesTheStoreSearchedAndNumbersTheStores() throws Exception {
		LocationManager gps = gps();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
				.putExtra("CONFIG_CLASS", StoreMapNewConfig.class);
		final Activity map = Robolectric.buildActivity(PageActivity.class, intent).setup().windowFocusChanged(true).get();
		MapView view = (MapView) map.findViewById(R.id.list_store_amap);
		ViewGroup title = (ViewGroup) map.findViewById(Res.title.id);
		SearchView search = (SearchView) title.getChildAt(title.getChildCount() - 1);
		ListView list = (ListView) map.findViewById(R.id.listview_map);
		// Two passes: the first before the store's picture is cached, the second with it cached.
		for (int i = 0; i < 2; i++) {
			search.getSearchText().performClick();
			search.getSearchText().setText("西区");
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Picks the first search result.
			list.performItemClick(list.getChildAt(0), 0, 0);
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			// The user moves the map on before the store's marker is chosen.
			drag(view);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// The next pass waits for this picture to be in the cache.
			App.idleUntil(() -> ImageUtils.getInstence(map).getImageCache("s3") != null);
		}
		assertTrue(App.texts(view).contains("\nK1便利店(西区店)\n"));

		// On screen: the own place, with its two icons, and the east store, numbered first.
		fixes(gps, view, 2);
		for (Marker m : view.getMap().getMapScreenMarkers()) {
			boolean own = "当前位置".equals(m.getTitle());
			assertEquals(own ? 2 : 1, m.getIcons().size());
			assertEquals(own ? null : "0", m.getSnippet());
		}
		view.getChildAt(2).performClick(); // the screen button, the map's second control
		tapMarker(map, "K1便利店(东区店)");
		assertTrue(App.texts(view).contains("\nK1便利店(东区店)\n"));
	}

	/**
	 * The first start of the app (nothing saved, no store loaded): no store is known and none is
	 * nearby, so home sends the user to the map.
	 */
	private static Activity coldStart() throws Exception {
		// No saved store and no location, so home opens the map.
		newProcess();
		Robolectric.buildActivity(HomeActivity.class).setup();
		return map();
	}

	/** The store cache of a new process. */
	private static void newProcess() throws Exception {
		// Clearing the static singleton makes the next getInstence build a new cache, as in a
		// fresh process.
		Field cache = StoreCache.class.getDeclaredField("sStoreCache");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	/** The map that the app opened, with window focus as a device gives it, once its store markers are on. */
	private static Activity map() throws Exception {
		final Intent[] next = new Intent[1];
		// The location client's answer comes after a while.
		App.idleUntil(() -> {
			// Moves the clock 100 ms a round until home has started the map.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		// The map page runs inside PageActivity.
		assertEquals(PageActivity.class.getName(), next[0].getComponent().getClassName());
		final Activity map = Robolectric.buildActivity(PageActivity.class, next[0]).setup().windowFocusChanged(true).get();
		// Three store markers; without location there is no own place.
		App.idleUntil(() -> ((MapView) map.findViewById(R.id.list_store_amap)).getMap().getMapScreenMarkers().size() == 3);
		return map;
	}

	/**
	 * In a new process, the app with all the stores loaded and no picture yet, the GPS on and
	 * allowed.
	 */
	private static LocationManager gps() throws Exception {
		newProcess();
		// No picture is cached in the new process.
		Field images = ImageUtils.class.getDeclaredField("sImageUtils");
		images.setAccessible(true);
		images.set(null, null);
		StoreCache.getInstence().getStore();
		StoreCache.getInstence().loadStorelist(null, null);
		App.idleUntil(() -> StoreCache.getInstence().getStoreList().size() == 3);
		// Permission granted and GPS on, so the page gets its fixes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return manager;
	}

	/** A GPS fix at the east store each second, until the map shows n markers and has settled. */
	private static void fixes(LocationManager gps, MapView view, int n) throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The east store's position.
		fix.setLatitude(23.0395);
		fix.setLongitude(113.3970);
		fix.setAccuracy(10);
		App.idleUntil(() -> {
			// Each fix is stamped now, so it is never older than the one before.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(gps).simulateLocation(fix);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return view.getMap().getMapScreenMarkers().size() == n;
		});
		// A further second lets the map settle after the last marker.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** A finger dragging the map up by about half a screen. */
	private static void drag(MapView view) {
		long t = SystemClock.uptimeMillis();
		// Ten moves of 25 px, 20 ms apart, from y 300 up to 50; the finger lifts at 250 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 160, 300 - i * 25, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 160, 50, 0));
	}

	/**
	 * Focus goes away (to a dialog, say) and comes back: no second set of markers, buttons or search
	 * bar. The own place (no title) opens no store; a store's marker (titled with its index) shows it.
	 */
	private static void focusBackAndTap(ActivityController<? extends Activity> controller) throws Exception {
		Activity map = controller.get();
		MapView view = (MapView) map.findViewById(R.id.list_store_amap);
		ViewGroup frame = (ViewGroup) map.findViewById(R.id.frame_store_list);
		// The view count before focus leaves and comes back.
		int views = frame.getChildCount() + view.getChildCount();
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(views, frame.getChildCount() + view.getChildCount());
		assertEquals(4, view.getMap().getMapScreenMarkers().size());

		View panel = (View) map.findViewById(R.id.title_text).getParent();
		// The own place has no title.
		tapMarker(map, null);
		assertFalse(panel.isShown());
		// Store markers are titled with their index; "1" is 北区店.
		tapMarker(map, "1");
		assertTrue(App.texts(panel).startsWith("K1便利店(北区店)\n"));
	}

	/** A finger tap on the marker titled name. */
	private static void tapMarker(Activity map, String name) throws Exception {
		MapView view = (MapView) map.findViewById(R.id.list_store_amap);
		for (Marker m : view.getMap().getMapScreenMarkers()) {
			if (Objects.equals(name, m.getTitle())) {
				Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
				long t = SystemClock.uptimeMillis();
				// 5 px above the marker's position, so the tap falls on its icon.
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
				// Up after 50 ms, short enough for a tap.
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
				// The map confirms a single tap after the double-tap timeout.
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				return;
			}
		}
		throw new AssertionError("no marker " + name);
	}

	private static void enter(Activity map) {
		Shop.byText(map.findViewById(R.id.list_store_amap), "进入店铺").performClick();
	}
}
