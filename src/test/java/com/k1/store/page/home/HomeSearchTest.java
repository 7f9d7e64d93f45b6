/*
 * Drives the home screen's search page under Robolectric. Each test opens a store's home and taps
 * the top bar's search box, which shows the search page. It then types into the box or taps words
 * and waits with App.idleUntil until the page's texts match. The helpers find views by type and by
 * child position, so they depend on the top bar's child order: child 1 is the text field and child
 * 3 is the box that opens the search.
 */
package com.k1.store.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.cache.StoreCache;
import com.k1.store.page.order.Shop;
import com.k1.store.utils.Res;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Searching the goods of a store from the home's top bar.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

	/**
	 * Backend.server() is called once before any test, so the backend object exists before a home
	 * is opened.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	@Test
	public void emptyQueryShowsTheCategoriesAndAQueryTheMatchingGoods() throws Exception {
		// Goods 401 is not cached yet. When it turns up later, that proves the query's result came
		// from the backend's search.
		Activity home = App.home("1");
		// Only the first categories are loaded; instant noodles come through the backend's search.
		assertNull(StoreCache.getInstence().getStore().getGoods("401"));
		final SearchPage page = open(home);
		// App.texts ends every line with a newline, so the expected text has a trailing newline
		// after the last word.
		assertEquals("矿泉水\n果汁\n碳酸饮料\n饼干\n膨化食品\n洗护\n文具\n泡面\n", App.texts(page));
		// A query cleared before its result comes keeps the words.
		searchBox(home).setText("牛肉面");
		searchBox(home).setText("");
		// The query was emptied before its answer arrived. After the answer fills the cache, the
		// sleep and the always-true idle give a late result time to reach the page, which must
		// still show the words.
		App.idleUntil(() -> StoreCache.getInstence().getStore().getGoods("401") != null);
		Thread.sleep(200);
		App.idleUntil(() -> true);
		assertEquals("矿泉水\n果汁\n碳酸饮料\n饼干\n膨化食品\n洗护\n文具\n泡面\n", App.texts(page));

		// The goods are cached now, so this run of the query finishes. The result starts with the
		// category heading, followed by the matching goods.
		searchBox(home).setText("牛肉面");
		App.idleUntil(() -> App.texts(page).contains("酸菜牛肉面 桶装"));
		assertTrue(App.texts(page).startsWith("泡面\n红烧牛肉面 桶装\n"));
	}

	@Test
	public void wordsFillTheBoxAndCancelOrBackCloseTheSearch() throws Exception {
		final HomeActivity home = App.home("1");
		final SearchPage page = open(home);
		// A frequent word is searched at once among the goods already loaded.
		Shop.byText(page, "饼干").performClick();
		assertEquals("饼干", searchBox(home).getText().toString());
		App.idleUntil(() -> App.texts(page).contains("苏打饼干 125g"));
		assertFalse(App.texts(page).contains("矿泉水"));
		// A word found nowhere leaves the result empty.
		searchBox(home).setText("牛奶");
		App.idleUntil(() -> !App.texts(page).contains("饼干"));

		// The cancel button is outside the search page, so the lookup searches the whole window.
		Shop.byText(home.getWindow().getDecorView(), "取消").performClick();
		assertFalse(page.isShown());
		assertEquals("", searchBox(home).getText().toString());
		// The page is reopened so that the back key has a shown page to close.
		open(home);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isShown());
	}

	@Test
	public void withoutCategoriesTheWordsComeFromTheApp() throws Exception {
		// A store the backend does not know has no categories.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("storeID", "9");
		// The activity is built directly with store 9 instead of through App.home.
		Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Waits until the store load has set the goods list, so the words list is final.
		App.idleUntil(() -> StoreCache.getInstence().getStore().getAllGoodsList() != null);
		// Builds the expected text from the frequently_search array, one word per line, in the
		// same form App.texts gives.
		String words = "";
		for (String word : home.getResources().getStringArray(R.array.frequently_search))
			words += word + "\n";
		assertEquals(words, App.texts(open(home)));
	}

	/** Taps the top bar's search box: the search page opens. */
	private static SearchPage open(Activity home) throws Exception {
		ViewGroup bar = topBar(home);
		bar.getChildAt(3).performClick();
		// Lets the click's work run before the page is looked for.
		App.idleUntil(() -> true);
		ViewGroup root = (ViewGroup) home.findViewById(Res.id.home);
		// Only a shown SearchPage counts, so a hidden page left from an earlier open is skipped.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof SearchPage && root.getChildAt(i).isShown())
				return (SearchPage) root.getChildAt(i);
		throw new AssertionError("no search page");
	}

	private static TextView searchBox(Activity home) {
		return (TextView) topBar(home).getChildAt(1);
	}

	private static TopBar topBar(Activity home) {
		ViewGroup title = (ViewGroup) home.findViewById(k1.frame.utils.Res.title.id);
		for (int i = 0; i < title.getChildCount(); i++)
			if (title.getChildAt(i) instanceof TopBar)
				return (TopBar) title.getChildAt(i);
		throw new AssertionError("no top bar");
	}
}
