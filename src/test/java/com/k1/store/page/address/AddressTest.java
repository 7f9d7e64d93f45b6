/*
 * Tests the delivery address form. Store 1 uses area and building lists plus a room number; store
 * 2 hides those and takes its place from a map picker. The home helper opens a store's home
 * through App.home and blanks the cached Location, so each form starts empty even after earlier
 * tests saved an address. The pick helper drives the area list, then the building list, and
 * expects the pager back on its first screen. assertToastOnConfirm presses confirm and expects the
 * given toast with the form still open.
 */
package com.k1.store.page.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import com.k1.store.App;
import com.k1.store.R;
import com.k1.store.cache.AddressInfoCache;
import com.k1.store.obj.Location;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.order.Shop;
import com.k1.store.utils.LocalUtils;

import java.util.Collections;

import k1.frame.PageActivity;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The delivery address form: store 1 picks area and building, other stores their place on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Test
	public void enteredAddressShowsOnTheConfirmPage() throws Exception {
		// Goods in the cart come first; the confirm page's address row then opens the form as the
		// next activity.
		HomeActivity home = home("1");
		Shop.add(home, "饮料", "101", 5);
		Activity confirm = Shop.confirm(home);
		confirm.findViewById(R.id.address).performClick();
		Activity form = App.next();

		// The random-name button fills the contacts field and relabels itself 换一个.
		form.findViewById(R.id.random_name).performClick();
		String name = text(form, R.id.contacts);
		assertFalse(name.isEmpty());
		assertEquals("换一个", text(form, R.id.random_name));
		// The girl option shows as 妹纸 in the confirm page's address line.
		form.findViewById(R.id.girl).performClick();
		((TextView) form.findViewById(R.id.phone)).setText("13912345678");
		pick(form, "北区", "北二栋");
		// The chosen address is the fixed campus prefix followed by the area and the building.
		assertEquals("广州市番禺区广东工业大学(大学城校区)北区北二栋", text(form.findViewById(R.id.select_address), R.id.text));
		((TextView) form.findViewById(R.id.room)).setText("301");
		form.findViewById(R.id.confirm).performClick();
		assertTrue(form.isFinishing());

		// The text is read after a window-focus change, as the confirm page gets when the form
		// closes over it.
		confirm.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		// Format: name, two spaces, gender label, two spaces, phone, a newline, then the address,
		// a dash, the room and 号.
		assertEquals(name + "  妹纸  13912345678\n广州市番禺区广东工业大学(大学城校区)北区北二栋-301号",
				text(confirm.findViewById(R.id.address), R.id.text));
	}

	@Test
	public void formChecksEachFieldButTheName() throws Exception {
		// Checks run in order: a 10-digit phone fails, a 2-digit short number fails, and an empty
		// short number passes on to the address check; the name is never checked.
		Activity form = open("1");
		((TextView) form.findViewById(R.id.phone)).setText("1391234567");
		assertToastOnConfirm(form, "请输入正确的手机号");
		((TextView) form.findViewById(R.id.phone)).setText("13912345678");
		((TextView) form.findViewById(R.id.subphone)).setText("12");
		assertToastOnConfirm(form, "短号格式不正确");
		((TextView) form.findViewById(R.id.subphone)).setText("");
		assertToastOnConfirm(form, "请选择收货地址");

		// Back on the picker returns to the form; on the form it asks first.
		form.findViewById(R.id.select_address).performClick();
		((PageActivity) form).getTitleView().getBackBut().performClick();
		// Back on the picker returns the pager to the form's screen 0 and does not close the
		// activity.
		assertEquals(0, ((Pager) form.findViewById(Res.pager.id)).getCurScreen());
		((PageActivity) form).getTitleView().getBackBut().performClick();
		// Cancelling the leave-page question keeps the form open.
		Shop.answer("确定离开当前页面吗？", "取消");
		assertFalse(form.isFinishing());

		pick(form, "东区", "东一栋");
		// With an area and a building picked, the empty room is the next field refused.
		assertToastOnConfirm(form, "请输入宿舍号");
		((TextView) form.findViewById(R.id.room)).setText("101");
		form.findViewById(R.id.confirm).performClick();
		assertTrue(form.isFinishing());
		// The saved address is kept in the "cache" store under the store's id, here "1".
		String saved = LocalUtils.getInstence("cache").getString("1");
		assertTrue(saved, saved.contains("东区东一栋") && saved.contains("13912345678"));
	}

	@Test
	public void otherStoresTakeThePlaceFromTheMap() throws Exception {
		Activity form = open("2");
		// Store 2 hides the room field and the area picker.
		assertFalse(form.findViewById(R.id.room_layout).isShown());
		assertFalse(form.findViewById(R.id.select_address).isShown());
		((TextView) form.findViewById(R.id.phone)).setText("13912345678");
		assertToastOnConfirm(form, "请选择收货地址");

		assertEquals("选择您的位置", text(form.findViewById(R.id.gps), R.id.text));
		form.findViewById(R.id.gps).performClick();
		Activity map = App.next();
		// The map picker is recognised by 定位 in its title.
		assertTrue(App.texts(((PageActivity) map).getTitleView()).contains("定位"));
	}

	/** The map picker before its first move: search, a tip with no place, zoom, and no address (no AMap server). */
	@Test
	public void mapPickerSearchesAndZoomsBeforeItsFirstMove() throws Exception {
		PageActivity.open(home("2"), GpsConfig.class);
		Activity map = App.next();
		View root = map.getWindow().getDecorView();
		// The title's right view is the search toggle; while search is open it reads "  取消  ",
		// spaces included.
		TextView search = (TextView) ((PageActivity) map).getTitleView().getRightView();
		search.performClick();
		assertEquals("  取消  ", search.getText().toString());

		// A keyword-only tip has no place: the search closes and the map stays where it is.
		Tip tip = new Tip();
		tip.setName("北区商业街");
		((GpsView) ((Pager) map.findViewById(Res.pager.id)).getCurrentPage()).onGetInputtips(Collections.singletonList(tip), 1000);
		App.idleUntil(() -> Shop.byText(root, "北区商业街") != null);
		View row = (View) Shop.byText(root, "北区商业街").getParent();
		((ListView) row.getParent()).performItemClick(row, 0, 0);
		// The map shown again means the search closed without moving anywhere.
		assertTrue(map.findViewById(R.id.amap).isShown());

		// Zoom in; the address of the new centre can't be had here, which a toast tells.
		root.dispatchWindowFocusChanged(true);
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.amap);
		// Clears earlier toasts, so the wait below sees only the toast raised by this zoom.
		ShadowToast.reset();
		((ViewGroup) mapView.getChildAt(mapView.getChildCount() - 1)).getChildAt(1).performClick();
		App.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(map.getString(R.string.failue_info), ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
	}

	/** Home on store, whose address the user has not entered yet. */
	private static HomeActivity home(String store) throws Exception {
		HomeActivity home = App.home(store);
		Location l = AddressInfoCache.getInstence().getLocation();
		// Clears every address field of the cached Location, so the form opens empty whatever an
		// earlier test saved.
		l.setName(null);
		l.setGender(null);
		l.setPhone(null);
		l.setSubPhone(null);
		l.setAddress(null);
		l.setRoom(null);
		return home;
	}

	/** The address form as the confirm page opens it, on store. */
	private static Activity open(String store) throws Exception {
		HomeActivity home = home(store);
		PageActivity.open(home, AddressConfig.class);
		return App.next();
	}

	/** The area picker: an area, then a building, which returns to the form. */
	private static void pick(final Activity form, String area, String cell) throws Exception {
		form.findViewById(R.id.select_address).performClick();
		App.idleUntil(() -> Shop.byText(form.findViewById(R.id.area), area) != null);
		Shop.byText(form.findViewById(R.id.area), area).performClick();
		Shop.byText(form.findViewById(R.id.cell), cell).performClick();
		App.idleUntil(() -> true);
		// Picking a building returns the pager to the form's first screen.
		assertEquals(0, ((Pager) form.findViewById(Res.pager.id)).getCurScreen());
	}

	private static void assertToastOnConfirm(Activity form, String toast) {
		form.findViewById(R.id.confirm).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A refused confirm leaves the form open.
		assertFalse(form.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup from any view, used for fields inside rows such as select_address and gps.
	 */
	private static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
