/*
 * Robolectric tests of my orders, the home tab at index 2: the login prompt, the current and
 * history lists, and deleting history orders one at a time or several in select mode. The static
 * helpers are shared with OrderDetailTest. login, place and action talk to the test backend
 * through LoginCache, OrderCache and HttpRequest, just as the app's pages do, so a test can set up
 * orders in any state without going through the UI. lists, row, find and tap search the view tree
 * by type or shown text, and idle moves the main looper's clock on in 100 ms steps until a
 * condition holds.
 */
package com.k1.store.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.NetReceiverTest;
import com.k1.store.cache.LoginCache;
import com.k1.store.cache.OrderCache;
import com.k1.store.net.HttpRequest;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Order;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.home.HomeTabbar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import k1.frame.utils.Res;
import k1.frame.widget.TabBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders (home tab 2): the login prompt, the current and history tabs, deleting orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPageTest {

	@Test
	public void ordersTabAsksToLogInThenListsCurrentAndHistoryOrders() throws Exception {
		HomeActivity home = App.home("1");
		// Logging out first makes the tab show the login prompt instead of a list.
		LoginCache.getInstence(home).logout();
		final View decor = home.getWindow().getDecorView();
		tab(home, 2);
		idle(() -> App.texts(decor).contains("您还未登陆,请您先登陆\n注册/登录"));

		login();
		// Both orders start in the current list; done is accepted and then completed, which moves
		// it to history.
		String current = place("1"), done = place("1");
		Backend.server().accept(done);
		action("orderComplete", done);
		// Leaving the tab and coming back makes it load the orders again after the login.
		tab(home, 0);
		tab(home, 2);
		// list waits until both lists exist and the wanted one shows the text.
		OrderListView list = list(decor, 0, "订单 : " + current), historyList = list(decor, 1, done);
		assertTrue(App.texts(list).contains("状态 : 等待商家接单\n￥ 12"));
		assertFalse(App.texts(list).contains(done));
		assertFalse(App.texts(decor).contains("您还未登陆"));

		HomeTabbar tabs = (HomeTabbar) decor.findViewById(com.k1.store.utils.Res.id.order_tabbar);
		assertEquals("未完成\n历史订单\n", App.texts(tabs));
		tabs.getChildAt(1).performClick();
		// The history list sits two levels below the ViewPager; tapping the second tab moves the
		// pager to page 1.
		assertEquals(1, ((ViewPager) historyList.getParent().getParent()).getCurrentItem());
		String history = App.texts(historyList);
		assertTrue(history, history.contains("订单 : " + done + "\n") && history.contains("状态 : 已完成\n￥ 12\n评价"));
		assertFalse(history.contains(current));
	}

	@Test
	public void ordersTabOpenedOfflineListsTheOrdersOnceTheNetworkIsBack() throws Exception {
		login();
		String sn = place("1");
		HomeActivity home = App.home("1");
		// The network goes down before the tab first asks for the orders.
		NetReceiverTest.network(RuntimeEnvironment.getApplication(), false);
		// The tab looks for the orders while the network is down.
		tab(home, 2);
		// A real-time wait, then one looper step, lets the failed load happen before the network
		// comes back.
		Thread.sleep(200);
		idle(() -> true);

		NetReceiverTest.network(RuntimeEnvironment.getApplication(), true);
		// The order only appears once the network is back, which shows that the tab loads again by
		// itself.
		list(home.getWindow().getDecorView(), 0, sn);
	}

	@Test
	public void longPressDeletesAHistoryOrder() throws Exception {
		login();
		String sn = place("1");
		// A cancelled order goes to the history list, the only list where deletion is offered
		// here.
		action("orderCancel", sn);
		HomeActivity home = App.home("1");
		tab(home, 2);
		final OrderListView history = list(home.getWindow().getDecorView(), 1, sn);

		row(history, sn).performLongClick();
		tap(dialog(), "删除订单");
		idle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !App.texts(history).contains(sn));
	}

	@Test
	public void selectSeveralHistoryOrdersAndDeleteThem() throws Exception {
		login();
		// kept is cancelled too, so it is in history but never selected, and must survive the
		// delete.
		String kept = place("1"), a = place("1"), b = place("1");
		action("orderCancel", a);
		action("orderCancel", b);
		action("orderCancel", kept);
		HomeActivity home = App.home("1");
		tab(home, 2);
		final View decor = home.getWindow().getDecorView();
		final OrderListView history = list(decor, 1, b);

		row(history, a).performLongClick();
		tap(dialog(), "标记多个");
		// Select mode shows the delete button with the number selected, 0 at first.
		idle(() -> App.texts(decor).contains("删除(0)"));
		row(history, a).performClick();
		row(history, b).performClick();
		// The label counts the two rows tapped.
		tap(decor, "删除(2)");
		assertTrue(App.texts(dialog()).contains("确定删除选中的订单吗？"));
		tap(dialog(), "删除");
		idle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !App.texts(history).contains(a));
		assertFalse(App.texts(history).contains(b));
		assertTrue(App.texts(history).contains(kept));
		// The delete also ends select mode.
		assertFalse(App.texts(decor).contains("删除("));
	}

	/** Select mode: 反选 inverts, deleting nothing asks for a choice, Back leaves; a delete the server refuses. */
	@Test
	public void selectModeRulesAndARefusedDelete() throws Exception {
		login();
		String a = place("1"), b = place("1");
		action("orderCancel", a);
		action("orderCancel", b);
		HomeActivity home = App.home("1");
		tab(home, 2);
		final View decor = home.getWindow().getDecorView();
		final OrderListView history = list(decor, 1, b);
		// n is the number of history orders loaded, used for the count after the inversion.
		int n = history.getAdapter().getCount();

		row(history, a).performLongClick();
		tap(dialog(), "标记多个");
		// Deleting with nothing selected only shows a toast.
		tap(decor, "删除(0)");
		assertEquals("请选择要删除的订单", ShadowToast.getTextOfLatestToast());
		row(history, a).performClick();
		tap(decor, "反选");
		// With a selected, 反选 selects the other n - 1: for n = 2, 删除(1).
		idle(() -> App.texts(decor).contains("删除(" + (n - 1) + ")"));
		// true means select mode took the Back key, leaving select mode instead of leaving home.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle(() -> !App.texts(decor).contains("删除("));
		assertFalse(history.isSelectable());

		// The order went meanwhile (another device): the server refuses and the list reloads.
		HttpRequest.post("orderDeleteBatch", new JSONObject().put("order_ids", ((Order) history.getAdapter().getItem(0)).getOid()));
		String first = ((Order) history.getAdapter().getItem(0)).getOsn();
		row(history, first).performLongClick();
		tap(dialog(), "删除订单");
		// The refused delete shows 删除失败, and the reloaded list no longer holds the order.
		idle(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()) && !App.texts(history).contains(first));
	}

	/** Select mode and 反选 before the first list has arrived. */
	@Test
	public void selectModeBeforeTheFirstList() {
		// A list built by hand never loads, so its adapter stays empty.
		OrderListView list = new OrderListView(RuntimeEnvironment.getApplication());
		list.setSelectable(true);
		list.selectAll();
		assertTrue(list.isSelectable());
		// Select mode and select-all on an empty list throw nothing and keep select mode on.
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Taps child i of the home tab bar; index 2 is my orders, 0 the first tab.
	 */
	static void tab(HomeActivity home, int i) {
		((TabBar) home.findViewById(Res.tabbar.id)).getChildAt(i).performClick();
	}

	/** The current (0) or the history (1) list, once it shows the text. */
	static OrderListView list(final View decor, final int i, final String text) throws Exception {
		// Polls until both lists are built and list i shows the text, then returns the list.
		idle(() -> lists(decor).size() == 2 && App.texts(lists(decor).get(i)).contains(text));
		return lists(decor).get(i);
	}

	/**
	 * Depth-first, in child order, so the current list comes before the history list; the search
	 * does not go inside an OrderListView.
	 */
	static List<OrderListView> lists(View v) {
		List<OrderListView> lists = new ArrayList<OrderListView>();
		if (v instanceof OrderListView)
			lists.add((OrderListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				lists.addAll(lists(((ViewGroup) v).getChildAt(i)));
		return lists;
	}

	/**
	 * Only the row views the list holds are searched; if no row shows sn, the AssertionError lists
	 * the texts.
	 */
	static View row(OrderListView list, String sn) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (App.texts(list.getChildAt(i)).contains(sn))
				return list.getChildAt(i);
		throw new AssertionError("no row " + sn + " in " + App.texts(list));
	}

	static View dialog() {
		// The dialog shown most recently, read through Robolectric's shadow.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps the shown text under v. */
	static void tap(View v, String text) {
		// Fails with the texts under v, so a missing label shows what was on screen.
		View found = find(v, text);
		if (found == null)
			throw new AssertionError("no " + text + " in " + App.texts(v));
		found.performClick();
	}

	private static View find(View v, String text) {
		// Matches only a shown TextView whose whole text equals the text.
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		// Returns the first match in depth-first child order; the matching child is searched a
		// second time to return it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), text) != null)
				return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	/** Runs the main looper, its clock moving on, until done. */
	static void idle(final Callable<Boolean> done) throws Exception {
		App.idleUntil(() -> {
			// Each poll moves the main looper's clock on by 100 ms, so delayed posts run and the
			// wait does not stall on them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.call();
		});
	}

	/** Logs in by phone number as the login page does: LoginCache, then the reply kept. */
	static void login() throws Exception {
		// Called for its effect, before the login request goes out.
		Backend.server();
		final LoginCache cache = LoginCache.getInstence(RuntimeEnvironment.getApplication());
		// An early return keeps repeated calls, such as the @Before plus a test's own call, to one
		// login.
		if (cache.isLogin())
			return;
		cache.verificationLogin("13912345678", new RequestCallback() {
			public void callback(String data) {
				try {
					// A parse error is dropped here; isLogin then stays false and the wait below
					// keeps polling.
					cache.saveLoginInfo2Local(new JSONObject(data).getJSONObject("user"));
				} catch (Exception e) {
				}
			}
		});
		App.idleUntil(() -> cache.isLogin());
	}

	/** Places an order in store 1 (101 x3, 102 x4) through OrderCache as the confirm page does; its o_sn. */
	static String place(String payMode) throws Exception {
		// Needs a logged-in user for the uid.
		String uid = LoginCache.getInstence(RuntimeEnvironment.getApplication()).getUser().getUid();
		OrderCache cache = OrderCache.getInstence(RuntimeEnvironment.getApplication());
		JSONObject location = new JSONObject().put("name", "王同学").put("gender", "1").put("phone", "13912345678")
				.put("address", "东区生活区-3号楼-101号");
		// 3 x 2 + 4 x 1.5 = 12, the total given below.
		JSONArray cart = new JSONArray().put(new JSONObject().put("id", "101").put("quantity", 3).put("price", "2"))
				.put(new JSONObject().put("id", "102").put("quantity", 4).put("price", "1.5"));
		JSONObject order = new JSONObject().put("pay_mode", payMode).put("total", "12").put("remark", "")
				.put("uid", uid).put("lid", "0").put("store_id", "1").put("activity_id", new JSONArray());
		cache.saveOrderInfo(location, cart, order);
		final Object[] result = new Object[1];
		// The callback stores the outcome; the second argument is null here.
		cache.getNewOrder(o -> result[0] = o, null);
		App.idleUntil(() -> result[0] != null);
		// The outcome true means the server placed the order.
		assertEquals(true, result[0]);
		// The order number OrderCache holds after placing, the o_sn the other helpers take.
		return cache.getOrderNumber();
	}

	/** An order action (or a deletion) as the detail page sends it. */
	static void action(String name, String sn) throws Exception {
		String uid = LoginCache.getInstence(RuntimeEnvironment.getApplication()).getUser().getUid();
		// A status of 1 in the server's reply is asserted as success.
		assertEquals(1, new JSONObject(HttpRequest.post(name, new JSONObject().put("uid", uid).put("o_sn", sn))).getInt("status"));
	}
}
