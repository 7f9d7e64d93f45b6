/*
 * Tests store 1's cart tab: rows and total, the pay button held back below the minimum order and
 * when offline, and emptying by minus presses and by clearing. The @Before method opens home on
 * store 1 and empties the cart, so every test starts at zero.
 */
package com.k1.store.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.page.order.Shop;

import k1.frame.utils.Res;
import k1.frame.widget.Pager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart tab (store 1, minimum order 10): its rows and total, the minimum-order rule and clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class CartPageTest {

	private HomeActivity mHome;

	@Before
	public void home() throws Exception {
		mHome = App.home("1");
		// The cart lives in StoreCache, beyond any single activity, so goods from earlier tests
		// would otherwise stay in it.
		StoreCache.getInstence().getStore().getCart().clean();
	}

	@Test
	public void cartListsTheGoodsWithTheirTotal() throws Exception {
		Shop.add(mHome, "饮料", "101", 3);
		Shop.add(mHome, "零食", "201", 1);
		Shop.tab(mHome, 1);

		String texts = App.texts(mHome.findViewById(Res.pager.id));
		// Each row reads name, then ￥price x count = subtotal; 2x3=6.0 and 6.5x1=6.5 add up to the
		// 12.5 on the pay button.
		assertTrue(texts, texts.contains("矿泉水 550ml\n￥2x3=6.0\n"));
		assertTrue(texts, texts.contains("巧克力夹心饼干 116g\n￥6.5x1=6.5\n"));
		TextView pay = (TextView) mHome.findViewById(R.id.goto_pay);
		assertEquals("去结算(￥12.5)", pay.getText().toString());
		assertTrue(pay.isEnabled());
	}

	@Test
	public void payNeedsTheMinimumAndTheNetworkAndTheCartEmpties() throws Exception {
		Shop.add(mHome, "饮料", "101", 1);
		Shop.tab(mHome, 1);
		TextView pay = (TextView) mHome.findViewById(R.id.goto_pay);
		// One water at 2 against a minimum of 10 leaves 8.0 to go, and the button is disabled.
		assertEquals("还差(￥8.0)", pay.getText().toString());
		assertFalse(pay.isEnabled());

		// The row's + up to the minimum itself.
		ViewGroup count = (ViewGroup) ((ViewGroup) mHome.findViewById(R.id.cartlist).findViewById(R.id.count_layout)).getChildAt(0);
		// Four more presses make 5 x 2 = 10.0, which meets the minimum exactly and enables the
		// button.
		for (int i = 0; i < 4; i++)
			count.getChildAt(1).performClick();
		assertEquals("去结算(￥10.0)", pay.getText().toString());
		assertTrue(pay.isEnabled());

		// Offline, the pay button opens nothing.
		ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are marked down before the broadcast, so the app sees no network
		// at all.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.idleUntil(() -> true);
		pay.performClick();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// Offline, the click shows the network toast and starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The row's - down to none leaves the empty cart, whose button goes home.
		for (int i = 0; i < 5; i++)
			count.getChildAt(0).performClick();
		// Five minus presses take the count from 5 to 0, which empties the cart.
		assertEmptyCart();
		Shop.byText(mHome.findViewById(Res.pager.id), "去逛逛").performClick();
		App.idleUntil(() -> true);
		// 去逛逛 returns the home pager to its first tab.
		assertEquals(0, ((Pager) mHome.findViewById(Res.pager.id)).getCurScreen());

		// Clearing asks first.
		Shop.add(mHome, "饮料", "101", 2);
		Shop.tab(mHome, 1);
		assertTrue(mHome.findViewById(R.id.cartlist).isShown());
		mHome.findViewById(R.id.clean_cart).performClick();
		// Answering 清空 to the confirm question clears the two waters.
		Shop.answer("确定清空购物车吗？", "清空");
		assertEmptyCart();
	}

	/**
	 * An empty cart shows its message and button, hides the list and holds a count of zero.
	 */
	private void assertEmptyCart() {
		assertTrue(App.texts(mHome.findViewById(Res.pager.id)).contains("购物车是空的\n去逛逛\n"));
		assertFalse(mHome.findViewById(R.id.cartlist).isShown());
		assertEquals(0, StoreCache.getInstence().getStore().getCart().getAllCount());
	}
}
