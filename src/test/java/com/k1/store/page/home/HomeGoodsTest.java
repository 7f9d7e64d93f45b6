package com.k1.store.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.k1.store.App;
import com.k1.store.cache.StoreCache;
import com.k1.store.obj.Cate;
import com.k1.store.obj.Goods;
import com.k1.store.page.order.Shop;
import com.k1.store.utils.Res;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import k1.frame.widget.CountView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Store 1's home: browsing by category, the activity ticker, the goods preview, the +/- counts
 * with the cart badge, and the pull-to-refresh of the goods list.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGoodsTest {

	private HomeActivity mHome;
	private View mRoot;

	@Before
	public void home() throws Exception {
		mHome = App.home("1");
		mRoot = mHome.getWindow().getDecorView();
		// The cart is shared through StoreCache, so each test starts with an empty one.
		StoreCache.getInstence().getStore().getCart().clean();
	}

	@Test
	public void tickerShowsTheActivityAndSideBarTheCategorysGoods() throws Exception {
		// The ticker is read as drawn text, which drawn() collects from a canvas.
		String ticker = drawn(mHome.findViewById(Res.id.home_activity));
		assertTrue(ticker, ticker.contains("在线支付满20减5\n营业时间:00:00-24:00,起送价:10元\n"));

		Shop.byText(mRoot, "零食").performClick();
		App.idleUntil(() -> list().contains("巧克力夹心饼干 116g"));
		// Only the chosen category's goods are listed.
		assertFalse(list().contains("矿泉水 550ml"));
	}

	@Test
	public void goodsRowOpensItsPreviewAndCloseHidesIt() throws Exception {
		row("矿泉水 550ml").performClick();
		Home home = (Home) mHome.findViewById(Res.id.home);
		assertTrue(home.isPreviewShow());
		// The preview's texts come last in the window.
		assertTrue(App.texts(mRoot).endsWith("矿泉水 550ml\n规格：天然饮用水/瓶\n价格：￥2\n"));

		close().performClick();
		assertFalse(home.isPreviewShow());
	}

	@Test
	public void plusAndMinusCountTheGoodsAndTheCartBadge() throws Exception {
		// The row's ViewHolder holds its CountView.
		CountView count = ((GoodsListView.ViewHolder) row("矿泉水 550ml").getTag()).count;
		count.getChildAt(1).performClick();
		count.getChildAt(1).performClick();
		// The count and the cart badge are drawn, so both are read from a canvas.
		assertEquals("2\n", drawn(count));
		assertEquals("购物车\n2\n", drawn(mHome.findViewById(Res.id.cart_item_id)));

		count.getChildAt(0).performClick();
		assertEquals("1\n", drawn(count));
		assertEquals("购物车\n1\n", drawn(mHome.findViewById(Res.id.cart_item_id)));
	}

	@Test
	public void pullDownAtTheTopReloadsTheGoods() throws Exception {
		HomePager pager = (HomePager) mHome.findViewById(Res.id.home_pager);
		// A reload sets a new adapter, so the adapter's identity tells whether one happened.
		Object goods = pager.getAdapter();
		// A 200 px pull from the top is long enough to refresh.
		pull(200);
		App.idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotSame(goods, pager.getAdapter());
		App.idleUntil(() -> list().contains("矿泉水 550ml"));
	}

	@Test
	public void refreshNeedsALongPullFromTheTopAndKeepsTheCategory() throws Exception {
		HomePager pager = (HomePager) mHome.findViewById(Res.id.home_pager);
		Object goods = pager.getAdapter();
		// A pull on a list scrolled down, or too short a pull, reloads nothing.
		GoodsListView list = pager.getCurrentGoodsListView();
		// With the list scrolled down, the same 200 px pull must not refresh.
		list.setSelection(3);
		App.idleUntil(() -> list.getFirstVisiblePosition() == 3);
		pull(200);
		list.setSelection(0);
		App.idleUntil(() -> list.getFirstVisiblePosition() == 0);
		// A 60 px pull from the top is too short.
		pull(60);
		// Two seconds of looper time let any reload show before the checks.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertSame(goods, pager.getAdapter());
		assertEquals(0, ShadowToast.shownToastCount());
		// The refresh circle springs back over 400 ms of frames.
		Thread.sleep(450);
		// The draw after that time lets the spring-back finish before the next pull.
		drawn(mRoot);

		// A reload keeps the category the user was on, and the side bar its rows.
		Shop.byText(mRoot, "零食").performClick();
		pull(200);
		App.idleUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Item 1, the snack category, stays current after the reload.
		assertEquals(1, pager.getCurrentItem());
		App.idleUntil(() -> list().contains("巧克力夹心饼干 116g"));
		// With -1, split keeps empty ends, so one occurrence of the category gives two parts: the
		// side bar has no duplicate rows.
		assertEquals(1, App.texts(mRoot).split("\n零食\n", -1).length - 1);

		// A touch while a reload puts in new lists, not laid out yet, pulls nothing.
		pager.notifyDateChanged();
		// Nothing is asserted; this pull only has to pass without failing.
		pull(200);
	}

	@Test
	public void listRebuiltWithOtherRowsKeepsItsLayout() throws Exception {
		GoodsListView list = ((HomePager) mHome.findViewById(Res.id.home_pager)).getCurrentGoodsListView();
		// New rows (as the search page's list gets on each result), and a layout pass before the
		// looper turns again.
		list.update(StoreCache.getInstence().getStore().getGoodsList(1));
		// Shifting by one pixel gives new bounds, so the layout pass is not skipped.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		App.idleUntil(() -> list().contains("巧克力夹心饼干 116g"));
	}

	@Test
	public void categoryServedWithoutGoodsIsAskedForOnce() throws Exception {
		GoodsListView list = ((HomePager) mHome.findViewById(Res.id.home_pager)).getCurrentGoodsListView();
		// Scrolling to the last row makes the list reach its last category.
		list.setSelection(list.getCount() - 1);
		App.idleUntil(() -> list().contains("可乐 330ml"));
		// A drink category the server no longer holds: its answer brings no goods.
		Cate tea = new Cate("1", "14", new JSONObject().put("cate", "茶饮").put("sort", "4").put("count", 1));
		StoreCache.getInstence().getStore().getGoodsList(0).addChildCate(tea, new ArrayList<Goods>());
		final int[] rebuilt = new int[1];
		// Counts each adapter rebuild.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				rebuilt[0]++;
			}
		});
		list.update();
		App.idleUntil(() -> true);
		list.setSelection(list.getCount() - 1);
		// 30 steps of 100 ms give 3 s of looper time, with real sleeps so requests can answer.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// At most three rebuilds: the category without goods is asked for once, not on every
		// scroll.
		assertTrue("rebuilt " + rebuilt[0] + " times", rebuilt[0] <= 3);
		assertTrue(list().contains("茶饮"));
	}

	@Test
	public void headerBoundInARecycledGoodsRowOpensNoPreview() throws Exception {
		GoodsListView list = ((HomePager) mHome.findViewById(Res.id.home_pager)).getCurrentGoodsListView();
		// As the list recycles rows: the first goods' row bound again for the first header.
		View row = list.getAdapter().getView(1, null, list);
		// Binding the header into the goods row must also replace the row's click.
		list.getAdapter().getView(0, row, list).performClick();
		assertFalse(((Home) mHome.findViewById(Res.id.home)).isPreviewShow());
	}

	@Test
	public void previewCountFollowsTheRowAndBackClosesIt() throws Exception {
		CountView rowCount = ((GoodsListView.ViewHolder) row("纯净水 555ml").getTag()).count;
		row("纯净水 555ml").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The preview's CountView carries the tag "count".
		CountView previewCount = (CountView) mHome.findViewById(Res.id.home).findViewWithTag("count");
		previewCount.getChildAt(1).performClick();
		// A plus in the preview shows on the row's count as well.
		assertEquals(1, rowCount.getCount());
		assertEquals("购物车\n1\n", drawn(mHome.findViewById(Res.id.cart_item_id)));

		// Down to zero the row follows and the badge goes.
		previewCount.getChildAt(0).performClick();
		assertEquals(0, rowCount.getCount());
		assertEquals("购物车\n", drawn(mHome.findViewById(Res.id.cart_item_id)));

		// Back closes the preview, not the activity.
		mHome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(((Home) mHome.findViewById(Res.id.home)).isPreviewShow());
	}

	/** The texts of the goods list the pager shows. */
	private String list() {
		return App.texts(((HomePager) mHome.findViewById(Res.id.home_pager)).getCurrentGoodsListView());
	}

	/** The goods row showing name. */
	private View row(String name) {
		View v = Shop.byText(mRoot, name);
		// Walks up from the text to the view that carries the ViewHolder; a name outside any goods
		// row ends in a NullPointerException at the root.
		while (!(v.getTag() instanceof GoodsListView.ViewHolder))
			v = (View) v.getParent();
		return v;
	}

	/** The preview's round close button, the view after its card. */
	private View close() {
		ViewGroup preview = (ViewGroup) mHome.findViewById(1987).getParent();
		return preview.getChildAt(1);
	}

	/** A finger put on the goods list and pulled down by dy pixels. */
	private void pull(int dy) throws Exception {
		int[] at = new int[2];
		mHome.findViewById(Res.id.home_pager).getLocationInWindow(at);
		// 50 px right and 20 px below the pager's top-left corner, inside the list's top.
		float x = at[0] + 50, y = at[1] + 20;
		long t = SystemClock.uptimeMillis();
		mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart, each adding dy/10 in integer steps: for dy = 200, steps of 20 px
		// reach +200 at 200 ms.
		for (int i = 1; i <= 10; i++)
			mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		// The finger lifts at 250 ms at the full distance.
		mRoot.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The texts a view draws on the screen, one a line. */
	private static String drawn(View v) {
		// The view must already be laid out, because createBitmap rejects a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		StringBuilder s = new StringBuilder();
		// ShadowCanvas keeps each drawText call in order.
		for (int i = 0; i < shadow.getTextHistoryCount(); i++)
			s.append(shadow.getDrawnTextEvent(i).text).append('\n');
		return s.toString();
	}
}
