package com.k1.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.k1.store.page.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network watch: NetReceiver telling HomeActivity's current page that the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetReceiverTest {

	@Test
	public void networkBackReloadsTheHomePage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The network goes down before the home opens, so the home's first load fails.
		network(app, false);
		// The store's home opened while the network is down (the stand-in not yet reachable).
		Intent intent = new Intent(app, HomeActivity.class).putExtra("storeID", "1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		final View root = home.getWindow().getDecorView();
		// Its load fails and the page offers the store picker instead of goods.
		App.idleUntil(() -> App.texts(root).contains("商店选择"));

		// This class calls Backend.server() only here, so nothing was listening for the first
		// load.
		Backend.server();
		network(app, true);
		// Waits for the reload that the broadcast sets off.
		App.idleUntil(() -> App.texts(root).contains("矿泉水 550ml"));
		assertTrue(App.texts(root).contains("￥ 2"));
	}

	/** The system's broadcast after the mobile network went down or came back. */
	public static void network(Application app, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Only the mobile network's info is set; the last argument is its connected flag.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, connected));
		// The receiver learns of the change only through this broadcast; changing the shadow alone
		// tells no one.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
