/*
 * Tests rating a finished order against the backend. Before each test, store 1's home is opened
 * and a user logs in through OrderPageTest. finished() places an order, has the server accept it
 * and completes it, so the order can be rated. The form is reached from OrderDetailTest's detail
 * page, or through open(), which builds the bundle the order row passes: uid, oid and the order's
 * service ids, read from an orderDetail answer. After a submit, detail() asks the server what was
 * stored, and stars() counts the lit stars on the detail page.
 */
package com.k1.store.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.cache.LoginCache;
import com.k1.store.net.HttpRequest;
import com.k1.store.page.evaluate.EvaluateConfig;

import java.util.ArrayList;

import k1.frame.PageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Rating a finished order from its detail page, and the rules of the rating form.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	@Before
	public void storeAndUser() throws Exception {
		// Runs before each test, so every test has a store and a logged-in user when it places an
		// order.
		App.home("1");
		OrderPageTest.login();
	}

	@Test
	public void rateAFinishedOrderFromItsDetail() throws Exception {
		String sn = finished();
		ActivityController<PageActivity> detail = OrderDetailTest.open(sn);
		View d = detail.get().getWindow().getDecorView();
		d.findViewById(R.id.evaluate).performClick();
		Activity rate = App.next();
		View r = rate.getWindow().getDecorView();
		// The form lists the order's goods, one per line.
		assertTrue(App.texts(r).contains("矿泉水 550ml\n纯净水 555ml\n"));

		r.findViewById(R.id.level4).performClick();
		((EditText) r.findViewById(R.id.comment)).setText("送得很快");
		// Likes the goods whose view is tagged 101. The detail must later list only that one.
		r.findViewWithTag("101").performClick();
		OrderPageTest.tap(r, "提交");
		// Waits for the success toast and the form closing together.
		OrderPageTest.idle(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()) && rate.isFinishing());

		// Pausing and resuming the detail makes it show the new rating.
		detail.pause().resume();
		OrderPageTest.idle(() -> App.texts(d).contains("评价：送得很快"));
		assertTrue(App.texts(d).contains("点赞商品：矿泉水 550ml"));
		// No ", " follows the liked goods, so exactly one goods was liked.
		assertFalse(App.texts(d).contains("点赞商品：矿泉水 550ml, "));
		assertEquals(4, stars(d));
		// A rated order has no action buttons left.
		assertEquals("", OrderDetailTest.buttons(d));
	}

	/** A star is needed; an empty comment is confirmed first; a liked goods tapped twice is not liked; the server refusing. */
	@Test
	public void ratingRules() throws Exception {
		String sn = finished();
		View r = open(sn).getWindow().getDecorView();
		OrderPageTest.tap(r, "提交");
		// Submitting with no star chosen shows a toast and sends nothing.
		assertEquals("请先选择评分", ShadowToast.getTextOfLatestToast());

		r.findViewById(R.id.level2).performClick();
		// Tapping 102 twice clears the like, so the stored isGreat list is empty.
		r.findViewWithTag("102").performClick();
		r.findViewWithTag("102").performClick();
		OrderPageTest.tap(r, "提交");
		// An empty comment asks for confirmation first. Submit in the dialog sends the rating
		// anyway.
		assertTrue(App.texts(OrderPageTest.dialog()).contains("您还没有填写评价内容，确定提交吗？"));
		OrderPageTest.tap(OrderPageTest.dialog(), "提交");
		OrderPageTest.idle(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject e = detail(sn).getJSONObject("evaluation");
		assertEquals("2", e.getString("e_level"));
		assertEquals("", e.getString("e_comment"));
		assertEquals(0, e.getJSONArray("isGreat").length());

		// Rated already: the server refuses and the form stays.
		Activity again = open(sn);
		View a = again.getWindow().getDecorView();
		a.findViewById(R.id.level5).performClick();
		((EditText) a.findViewById(R.id.comment)).setText("再评一次");
		// The same order is rated a second time, which the server refuses; the form stays open.
		OrderPageTest.tap(a, "提交");
		OrderPageTest.idle(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	/** A cash order of store 1 that the seller took and the user received. */
	private static String finished() throws Exception {
		String sn = OrderPageTest.place("1");
		// The server accepts the order before orderComplete, so the order is finished by the time
		// open() reads it.
		Backend.server().accept(sn);
		OrderPageTest.action("orderComplete", sn);
		return sn;
	}

	/** The rating form as the evaluate button of an order's row opens it. */
	private static Activity open(String sn) throws Exception {
		JSONObject o = detail(sn);
		// A bare activity is built only to start the form from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle b = new Bundle();
		b.putString("uid", o.getString("u_id"));
		b.putString("oid", o.getString("id"));
		ArrayList<CharSequence> ids = new ArrayList<CharSequence>();
		// Collects each service_id of the order's order_service entries, in order, for the form's
		// goods list.
		for (int i = 0; i < o.getJSONArray("order_service").length(); i++)
			ids.add(o.getJSONArray("order_service").getJSONObject(i).getString("service_id"));
		b.putCharSequenceArrayList("list", ids);
		PageActivity.open(from, EvaluateConfig.class, b);
		return App.next();
	}

	private static JSONObject detail(String sn) throws Exception {
		// Posts orderDetail with the cached user's uid and the order's sn, then takes the first
		// element of the answer's JSON array.
		String uid = LoginCache.getInstence(org.robolectric.RuntimeEnvironment.getApplication()).getUser().getUid();
		return new org.json.JSONArray(HttpRequest.post("orderDetail", new JSONObject().put("uid", uid).put("o_sn", sn))).getJSONObject(0);
	}

	/** The stars lit in the detail's evaluation. */
	private static int stars(View d) {
		int n = 0;
		// A star counts as lit when its drawable was created from rating_selected_normal, which
		// the Robolectric shadow reports.
		for (int id : new int[] { R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5 })
			if (shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.rating_selected_normal)
				n++;
		return n;
	}
}
