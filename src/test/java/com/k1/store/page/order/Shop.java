package com.k1.store.page.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.obj.Goods;
import com.k1.store.obj.Location;

import java.util.concurrent.Callable;

import k1.frame.utils.Res;
import k1.frame.widget.CountView;
import k1.frame.widget.TabBar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test steps of a shopper, shared by the cart, order and address tests.
 */
public class Shop {

	/** On home: taps the side bar's category, then n times the + of the goods' row. */
	public static void add(Activity home, String cate, final String goodsId, int n) throws Exception {
		final View root = home.getWindow().getDecorView();
		// The goods' rows load after the category tap, so this waits for the row.
		byText(root, cate).performClick();
		App.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return countView(root, goodsId) != null;
			}
		});
		for (int i = 0; i < n; i++)
			countView(root, goodsId).getChildAt(1).performClick(); // the + button
	}

	/** Taps a tab of the home screen (1: the cart). */
	public static void tab(Activity home, int i) throws Exception {
		((TabBar) home.findViewById(Res.tabbar.id)).getChildAt(i).performClick();
		// One looper pass lets the tab draw.
		App.idleUntil(() -> true);
	}

	/** From home: the cart tab's pay button, then the order confirmation once the server has checked the cart. */
	public static Activity confirm(Activity home) throws Exception {
		tab(home, 1);
		home.findViewById(R.id.goto_pay).performClick();
		final Activity confirm = App.next();
		// The page only shows its activities after the server has checked the cart.
		App.idleUntil(() -> App.texts(confirm.getWindow().getDecorView()).contains("在线支付满20减5"));
		return confirm;
	}

	/** The delivery address the user saved before for the current store. */
	public static void savedAddress() {
		Location l = AddressInfoCache.getInstence().getLocation();
		l.setName("李雷");
		l.setPhone("13912345678");
		// Shown as BASE_ADDRESS + "东区东一栋" + "-101号" on the confirm page.
		l.setAddress(Location.BASE_ADDRESS + "东区东一栋");
		l.setRoom("101");
	}

	/** Taps 提交订单 and returns the order detail that opens once the order is placed. */
	public static Activity place(Activity confirm) throws Exception {
		confirm.findViewById(R.id.confirm).performClick();
		return detail();
	}

	/** The order detail that the app opened, once it shows the order. */
	public static Activity detail() throws Exception {
		// Peek leaves the intent in place for App.next.
		App.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		final Activity detail = App.next();
		// The detail fills in after the server's reply, marked by 订单号.
		App.idleUntil(() -> App.texts(detail.getWindow().getDecorView()).contains("订单号"));
		return detail;
	}

	/** Checks that the dialog shown last says message, and taps its button. */
	public static void answer(String message, String button) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must still be open, not just the last one shown.
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		assertTrue(App.texts(root), App.texts(root).contains(message));
		byText(root, button).performClick();
		App.idleUntil(() -> true);
	}

	public static View byText(View v, String text) {
		// Exact text, shown views only; the first match depth first.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static CountView countView(View v, String goodsId) {
		// Each goods row's CountView carries its Goods as tag.
		if (v instanceof CountView && v.getTag() instanceof Goods && ((Goods) v.getTag()).getId().equals(goodsId))
			return (CountView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CountView found = countView(((ViewGroup) v).getChildAt(i), goodsId);
			if (found != null)
				return found;
		}
		return null;
	}
}
