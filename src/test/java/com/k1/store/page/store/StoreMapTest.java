package com.k1.store.page.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
		Backend.server();
	}

	@Test
	public void withoutLocationTheMapShowsTheStoresAndEntersOne() throws Exception {
		Activity map = coldStart();
		tapMarker(map, "K1便利店(东区店)");
		String panel = App.texts(map.findViewById(R.id.list_store_amap));
		assertTrue(panel, panel.contains("K1便利店(东区店)\n店铺活动：暂无\n店铺信息\n00:00,24:00\n"));

		enter(map);
		assertTrue(map.isFinishing());
		final Activity home = App.next();
		App.idleUntil(() -> App.texts(home.getWindow().getDecorView()).contains("矿泉水 550ml"));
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
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void panelFollowsTheMarkerTapsAndSearchWaitsForALocation() throws Exception {
		Activity map = coldStart();
		View panel = (View) map.findViewById(R.id.list_store_amap).findViewById(R.id.title_text).getParent();

		// A second tap on the same store closes its panel; a tap on it again opens it.
		tapMarker(map, "K1便利店(西区店)");
		assertTrue(panel.isShown());
		tapMarker(map, "K1便利店(西区店)");
		assertFalse(panel.isShown());
		tapMarker(map, "K1便利店(西区店)");
		assertTrue(App.texts(map.findViewById(R.id.list_store_amap)).contains("K1便利店(西区店)\n"));

		// Store search by name needs a location fix first; until then it only warns.
		ViewGroup title = (ViewGroup) map.findViewById(Res.title.id);
		((SearchView) title.getChildAt(title.getChildCount() - 1)).getSearchText().setText("北区");
		assertEquals("定位失败，数据加载异常！", ShadowToast.getTextOfLatestToast());
		assertFalse(map.findViewById(R.id.listview_map).isShown());
	}

	@Test
	public void storeListShowsATappedStoreAndPassesOverItsOwnPosition() throws Exception {
		newProcess();
		StoreCache.getInstence().getStore();
		StoreCache.getInstence().loadStorelist(null, o -> {});
		App.idleUntil(() -> StoreCache.getInstence().getStoreList().size() == 3);
		ActivityController<StoreListActivity> controller = Robolectric.buildActivity(StoreListActivity.class).setup()
				.windowFocusChanged(true);
		Activity list = controller.get();
		MapView view = (MapView) list.findViewById(R.id.list_store_amap);
		// A fix west of the stores, as the page's location client hands it over, centres the map on
		// them and marks the user's own position.
		AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.047);
		fix.setLongitude(113.390);
		((AMapLocationListener) list).onLocationChanged(fix);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(4, view.getMap().getMapScreenMarkers().size());
		// Focus goes to a dialog and comes back: the stores are still marked once.
		controller.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(4, view.getMap().getMapScreenMarkers().size());

		// The own position is no store; a store's marker opens its panel.
		View panel = (View) list.findViewById(R.id.title_text).getParent();
		tapMarker(list, null);
		assertFalse(panel.isShown());
		tapMarker(list, "1");
		assertTrue(App.texts(panel).startsWith("K1便利店(北区店)\n"));
	}

	/**
	 * The first start of the app (nothing saved, no store loaded): no store is known and none is
	 * nearby, so home sends the user to the map.
	 */
	private static Activity coldStart() throws Exception {
		newProcess();
		Robolectric.buildActivity(HomeActivity.class).setup();
		return map();
	}

	/** The store cache of a new process. */
	private static void newProcess() throws Exception {
		Field cache = StoreCache.class.getDeclaredField("sStoreCache");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	/** The map that the app opened, with window focus as a device gives it, once its store markers are on. */
	private static Activity map() throws Exception {
		final Intent[] next = new Intent[1];
		// The location client's answer comes after a while.
		App.idleUntil(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		});
		assertEquals(PageActivity.class.getName(), next[0].getComponent().getClassName());
		final Activity map = Robolectric.buildActivity(PageActivity.class, next[0]).setup().windowFocusChanged(true).get();
		App.idleUntil(() -> ((MapView) map.findViewById(R.id.list_store_amap)).getMap().getMapScreenMarkers().size() == 3);
		return map;
	}

	/** A finger tap on the store's marker. */
	private static void tapMarker(Activity map, String name) throws Exception {
		MapView view = (MapView) map.findViewById(R.id.list_store_amap);
		for (Marker m : view.getMap().getMapScreenMarkers()) {
			if (Objects.equals(name, m.getTitle())) {
				Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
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
