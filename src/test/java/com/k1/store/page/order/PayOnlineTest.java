package com.k1.store.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.page.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * An online order (store 1, 20 less the full minus of 5) goes to Alipay from its detail; an unpaid
 * one can turn to cash on delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOnlineTest {

	@After
	public void unpaid() {
		// Every test leaves the result at 6001, the one the unpaid tests expect without setting
		// it.
		PayTask.setResultStatus("6001");
	}

	/** The detail of a new online order, once Alipay has answered. */
	private static Activity onlineOrder(String toast) throws Exception {
		HomeActivity home = App.home("1");
		Shop.savedAddress();
		// 10 x 2 = 20 reaches the full minus of 5, so online pay costs 15.
		Shop.add(home, "饮料", "101", 10);
		final Activity confirm = Shop.confirm(home);
		confirm.findViewById(R.id.payonline).performClick();
		// The total has to drop before placing, or the order goes out at 20.
		App.idleUntil(() -> App.texts(confirm.getWindow().getDecorView()).contains("已减5元"));
		Activity detail = Shop.place(confirm);
		// The toast follows Alipay's result.
		App.idleUntil(() -> ShadowToast.showedToast(toast));
		return detail;
	}

	private static String texts(Activity detail) {
		return App.texts(detail.getWindow().getDecorView());
	}

	@Test
	public void unpaidOrderWaitsForPayment() throws Exception {
		Activity detail = onlineOrder("支付未完成");
		App.idleUntil(() -> texts(detail).contains("等待付款\n"));
		assertTrue(texts(detail), texts(detail).contains("支付方式\n在线支付\n"));
		assertTrue(texts(detail), texts(detail).contains("实付\n￥15\n"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pay).getVisibility());
	}

	@Test
	public void paidOrderIsOnItsWay() throws Exception {
		PayTask.setResultStatus("9000");
		Activity detail = onlineOrder("支付成功");
		// Alipay's notice reaches the server; the detail shows it when the user is back from Alipay.
		assertTrue(Backend.server().pay(detail.getIntent().getStringExtra("order_id")));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(detail);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
		App.idleUntil(() -> texts(detail).contains("已付款，正在配送\n"));
		assertEquals(View.GONE, detail.findViewById(R.id.pay).getVisibility());
	}

	@Test
	public void unpaidOrderTurnsToCashOnDelivery() throws Exception {
		Activity detail = onlineOrder("支付未完成");
		App.idleUntil(() -> detail.findViewById(R.id.change_offline).isShown());
		detail.findViewById(R.id.change_offline).performClick();
		Shop.answer("确定转为货到付款吗？", "确定");
		App.idleUntil(() -> ShadowToast.showedToast("成功转为货到付款") && texts(detail).contains("支付方式\n货到付款\n"));
		// Cash on delivery loses the online full minus.
		assertTrue(texts(detail), texts(detail).contains("实付\n￥20\n"));
		assertEquals(View.GONE, detail.findViewById(R.id.change_offline).getVisibility());
	}
}
