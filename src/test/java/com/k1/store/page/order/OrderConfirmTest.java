/*
 * Robolectric tests that drive a shopper from the home screen through the cart to the order
 * confirmation page and on to the placed order's detail, each step done by a Shop helper. Each
 * test opens home on a store with App.home, fills in the saved delivery address, adds goods by
 * category and id, then reads the confirmation page's texts and clicks its buttons. The tests
 * cover the totals shown for each pay mode, a refused order that leaves the page open, the address
 * requirement and the business-hours question. The third test changes the JVM default time zone
 * and puts it back in finally, so later tests see the zone they started with.
 */
package com.k1.store.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.k1.store.App;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.page.home.HomeActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Confirming and placing an order from the cart: the first order logs the user in by the
 * delivery phone, then opens the order's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {

	@Test
	public void placedOrderOpensItsDetail() throws Exception {
		HomeActivity home = App.home("1");
		// The address is filled in before the confirmation page opens, so the page shows it at the
		// top.
		Shop.savedAddress();
		Shop.add(home, "饮料", "101", 3);
		Shop.add(home, "零食", "201", 1);
		Activity confirm = Shop.confirm(home);
		// Gives the page window focus, as a device would, before its texts are read.
		confirm.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		String texts = App.texts(confirm.getWindow().getDecorView());
		assertTrue(texts, texts.contains("李雷  帅锅  13912345678\n广州市番禺区广东工业大学(大学城校区)东区东一栋-101号\n"));
		assertTrue(texts, texts.contains("矿泉水 550ml(￥2)\nx 3\n￥6.0\n"));
		// Three waters at 2 make 6.0, so the one snack 201 accounts for the other 6.5 of the
		// total.
		assertTrue(texts, texts.contains("合计 : ￥12.5\n"));

		((EditText) confirm.findViewById(R.id.remark)).setText("少放冰");
		// Shop.place taps 提交订单 and waits for the detail activity to show 订单号.
		Activity detail = Shop.place(confirm);

		assertTrue(confirm.isFinishing());
		// Placing the order also empties the store's cart.
		assertEquals(0, StoreCache.getInstence().getStore().getCart().getGoodsCount());
		texts = App.texts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.contains("矿泉水 550ml(￥2)\nx3\n"));
		assertTrue(texts, texts.contains("实付\n￥12.5\n"));
		assertTrue(texts, texts.contains("联系人\n李雷\n"));
		assertTrue(texts, texts.contains("备注\n少放冰\n"));
		assertTrue(texts, texts.contains("支付方式\n货到付款\n"));
	}

	@Test
	public void payModeSetsTheTotalAndTheServerChecksTheStock() throws Exception {
		HomeActivity home = App.home("1");
		Shop.savedAddress();
		Shop.add(home, "日用品", "301", 4); // 香皂: 3 in stock
		Shop.add(home, "饮料", "101", 1);
		final Activity confirm = Shop.confirm(home);
		String texts = App.texts(confirm.getWindow().getDecorView());
		assertTrue(texts, texts.contains("合计 : ￥20.0\n"));

		// Online pay takes the full minus off (20 - 5); cash on delivery doesn't.
		confirm.findViewById(R.id.payonline).performClick();
		// The total changes after the click, so the test polls until it shows rather than
		// asserting at once.
		App.idleUntil(() -> App.texts(confirm.getWindow().getDecorView()).contains("合计 : ￥15.0  已减5元\n"));
		confirm.findViewById(R.id.payoffline).performClick();
		App.idleUntil(() -> App.texts(confirm.getWindow().getDecorView()).contains("合计 : ￥20.0\n"));

		confirm.findViewById(R.id.confirm).performClick();
		// Four soaps against three in stock: the server refuses the order and the page only shows
		// a toast.
		App.idleUntil(() -> ShadowToast.showedToast("下单失败"));
		assertFalse(confirm.isFinishing());
		// No activity was started, so no detail opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void orderNeedsAnAddressAndOutsideBusinessHoursAsksFirst() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Store 2 delivers 08:00-23:00; it is 03:xx here.
			int offset = (27 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
			HomeActivity home = App.home("2");
			Shop.add(home, "零食", "201", 3);
			Activity confirm = Shop.confirm(home);

			confirm.findViewById(R.id.confirm).performClick();
			// Store 2 has no address filled in yet, so the confirm tap stops at this toast.
			assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

			Shop.savedAddress();
			confirm.findViewById(R.id.confirm).performClick();
			// 取消 in the business-hours dialog leaves the order unplaced and starts nothing.
			Shop.answer("本店配送时间为08:00-23:00，我们将在配送时间为您送货？", "取消");
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

			confirm.findViewById(R.id.confirm).performClick();
			Shop.answer("本店配送时间为08:00-23:00", "继续下单");
			// Only 继续下单 goes on to place the order and open its detail.
			assertTrue(App.texts(Shop.detail().getWindow().getDecorView()).contains("实付\n￥19.5\n"));
		} finally {
			// Restores the default zone even when an assertion above fails.
			TimeZone.setDefault(zone);
		}
	}
}
