/*
 * Robolectric tests of the order detail page, opened through PageActivity with OrderDetailConfig.
 * Each test logs in, places an order on the test backend with OrderPageTest.place, and may move it
 * on with Backend.server() (accept, pay) or OrderPageTest.action. It then opens the detail and
 * checks the status line and the row of action buttons before and after a tap. open and start
 * launch the detail with the bundle the app would pass, and status and buttons read the two views
 * the assertions compare. Changes made on the server behind the page's back show how the page
 * treats a refused action and an order that no longer exists.
 */
package com.k1.store.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.cache.LoginCache;

import k1.frame.PageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Order detail actions: confirm receipt, cancel, hasten, call the seller; what a failure shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	@Before
	public void logIn() throws Exception {
		// place and start both read the uid from LoginCache, so every test needs the login done
		// first.
		OrderPageTest.login();
	}

	@Test
	public void confirmReceiptFinishesTheOrder() throws Exception {
		String sn = OrderPageTest.place("1");
		Backend.server().accept(sn);
		View d = open(sn).get().getWindow().getDecorView();
		// Matches the cart that place sends: 3 x 2 = 6.0 and 4 x 1.5 = 6.0, paid 12.
		assertTrue(App.texts(d).contains("矿泉水 550ml(￥2)\nx3\n￥6.0\n纯净水 555ml(￥1.5)\nx4\n￥6.0\n实付\n￥12"));
		assertEquals("商家已接单，正在配送", status(d));
		assertEquals("确认收货\n申请取消\n催单\n", buttons(d));

		d.findViewById(R.id.finish).performClick();
		// Finishing asks for confirmation in a dialog, and only 确认 sends it.
		OrderPageTest.tap(OrderPageTest.dialog(), "确认");
		// The server's reply comes later, so the test waits for both the toast and the new status.
		OrderPageTest.idle(() -> "订单完成".equals(ShadowToast.getTextOfLatestToast()) && "订单已完成".equals(status(d)));
		assertEquals("评价\n", buttons(d));
	}

	@Test
	public void cancelCancelsANewOrder() throws Exception {
		String sn = OrderPageTest.place("1");
		View d = open(sn).get().getWindow().getDecorView();
		// An order the seller has not accepted yet offers 取消订单 and no 确认收货.
		assertEquals("取消订单\n催单\n", buttons(d));

		d.findViewById(R.id.cancel).performClick();
		OrderPageTest.tap(OrderPageTest.dialog(), "确定");
		OrderPageTest.idle(() -> "成功申请取消".equals(ShadowToast.getTextOfLatestToast()) && "订单已取消".equals(status(d)));
		// A cancelled order leaves no action buttons.
		assertEquals("", buttons(d));
	}

	@Test
	public void hastenMarksTheOrderHastened() throws Exception {
		String sn = OrderPageTest.place("1");
		Backend.server().accept(sn);
		View d = open(sn).get().getWindow().getDecorView();

		d.findViewById(R.id.hasten).performClick();
		OrderPageTest.idle(() -> "催单成功".equals(ShadowToast.getTextOfLatestToast()) && "已催单，正在配送".equals(status(d)));
		assertEquals("确认收货\n申请取消\n", buttons(d));
	}

	@Test
	public void callSellerDialsTheStore() throws Exception {
		// The order is placed in store 1, and 联系商家 dials that store's number.
		View d = open(OrderPageTest.place("1")).get().getWindow().getDecorView();

		OrderPageTest.tap(d, "联系商家");
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
	}

	/** The seller's states: a cancel asked for after acceptance, an online order paid. */
	@Test
	public void actionsFollowTheOrderState() throws Exception {
		String sn = OrderPageTest.place("1");
		Backend.server().accept(sn);
		View d = open(sn).get().getWindow().getDecorView();
		// After acceptance the cancel button is 申请取消 (R.id.apply); once it is asked for, only 确认收货
		// remains.
		d.findViewById(R.id.apply).performClick();
		OrderPageTest.tap(OrderPageTest.dialog(), "确定");
		OrderPageTest.idle(() -> "已申请取消".equals(status(d)));
		assertEquals("确认收货\n", buttons(d));

		String online = OrderPageTest.place("2");
		// Marks the pay-mode 2 order paid on the server before its detail opens.
		Backend.server().pay(online);
		View paid = open(online).get().getWindow().getDecorView();
		assertEquals("已付款，正在配送", status(paid));
		assertEquals("确认收货\n申请取消\n催单\n", buttons(paid));
	}

	/** An action the server refuses (the order changed meanwhile), and an order that is gone. */
	@Test
	public void failuresShowAToast() throws Exception {
		String sn = OrderPageTest.place("1");
		View d = open(sn).get().getWindow().getDecorView();
		// The order is cancelled on the server while the page still shows it as new; the hasten is
		// refused and the page then shows the cancelled state.
		OrderPageTest.action("orderCancel", sn);
		d.findViewById(R.id.hasten).performClick();
		OrderPageTest.idle(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()) && "订单已取消".equals(status(d)));

		OrderPageTest.action("orderDelete", sn);
		// start rather than open, because open waits for the order number to show and a deleted
		// order never shows it.
		Activity gone = start(sn).get();
		OrderPageTest.idle(() -> gone.isFinishing());
		OrderPageTest.idle(() -> "获取订单详情失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens an order's detail as a tap on its row in my orders does, once it shows. */
	static ActivityController<PageActivity> open(String sn) throws Exception {
		// Waits until the page shows the order number, so callers can read its status and buttons
		// at once.
		ActivityController<PageActivity> detail = start(sn);
		View d = detail.get().getWindow().getDecorView();
		OrderPageTest.idle(() -> App.texts(d).contains(sn));
		return detail;
	}

	private static ActivityController<PageActivity> start(String sn) {
		// PageActivity.open needs an activity to start from; a plain one is set up for that.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle b = new Bundle();
		b.putString("uid", LoginCache.getInstence(from).getUser().getUid());
		b.putString("order_id", sn);
		b.putBoolean("alipay", false);
		b.putBoolean("wxmpay", false);
		PageActivity.open(from, OrderDetailConfig.class, b);
		// Under Robolectric the start is only recorded, so the recorded intent is taken back and
		// the activity is built from it; setup runs it through create, start and resume.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(PageActivity.class, intent).setup();
	}

	static String status(View d) {
		return ((TextView) d.findViewById(R.id.order_status)).getText().toString();
	}

	/** The action buttons shown. */
	static String buttons(View d) {
		// Reads the texts of the parent of the finish button, the row that holds the action
		// buttons.
		return App.texts((View) d.findViewById(R.id.finish).getParent());
	}
}
