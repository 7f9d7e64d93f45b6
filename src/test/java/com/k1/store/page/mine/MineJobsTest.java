/*
 * Tests the Mine tab's other rows and leaving home. The feedback and join-us forms post to the
 * backend, and the tests read its stored records back. The dial, share and install intents are
 * caught one at a time from the application's queue of started activities. The update check goes
 * through its offer, Wi-Fi and install dialogs. Dialogs are answered with AccountTest.sure, and
 * logins go through LoginTest. Most waits use App.idleUntil on a toast, a page state or a dialog's
 * texts. Where nothing can be awaited, the main looper is advanced by a fixed time instead.
 */
package com.k1.store.page.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.login.LoginTest;
import com.k1.store.widget.Progress;

import java.io.File;
import java.time.Duration;
import java.util.List;

import k1.frame.PageActivity;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The other rows of the Mine tab (feedback, join us, share, update) and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	/**
	 * Runs once before the tests, so the backend object exists before any home is opened.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	/**
	 * Removes and returns the next intent that was started, or null when there is none. Each call
	 * uses one intent, so calls must follow the order of the starts.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		HomeActivity home = App.home("1");
		View mine = LoginTest.mine(home);
		// Logging in first puts the user's phone into the feedback record.
		LoginTest.logIn(home, mine, "13700000001");
		mine.findViewById(R.id.feedback).performClick();
		Activity feedback = App.next();
		((TextView) feedback.findViewById(R.id.feedback_content)).setText("送货太慢了");
		feedback.findViewById(R.id.send).performClick();

		// The page finishing marks the end of the request. The toast and the stored record are
		// read only after that.
		App.idleUntil(() -> feedback.isFinishing());
		assertEquals(home.getString(R.string.toast_feedback_success), ShadowToast.getTextOfLatestToast());
		// Takes the first stored objection record. It must carry both the typed content and the
		// logged-in phone.
		JSONObject record = Backend.server().records("objection").get(0);
		assertEquals("送货太慢了", record.getString("content"));
		assertEquals("13700000001", record.getString("phone"));
	}

	@Test
	public void joinUsCallsOrSendsTheForm() throws Exception {
		HomeActivity home = App.home("1");
		View mine = LoginTest.mine(home);
		LoginTest.logIn(home, mine, "13700000002");
		mine.findViewById(R.id.join).performClick();
		Activity join = App.next();
		Pager pager = (Pager) join.findViewById(Res.pager.id);

		join.findViewById(R.id.contact).performClick();
		// The contact button asks first. Only after sure() is the dial intent started, with the
		// app's tel string as its data.
		assertTrue(AccountTest.sure().contains(home.getString(R.string.dialog_join_us_message)));
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(home.getString(R.string.tel), dial.getDataString());

		join.findViewById(R.id.join).performClick();
		// The join button moves the pager to screen 1, the form. The form offers a typed address,
		// not the address picker.
		assertEquals(1, pager.getCurScreen());
		View form = pager.getCurrentPage();
		assertTrue(form.findViewById(R.id.address_detail).isShown());
		assertFalse(form.findViewById(R.id.select_address).isShown());
		((TextView) form.findViewById(R.id.contacts)).setText("李四");
		// The girl option is the choice that the record below stores as gender "2".
		form.findViewById(R.id.girl).performClick();
		((TextView) form.findViewById(R.id.phone)).setText("13700000003");
		((TextView) form.findViewById(R.id.address_detail)).setText("北区商业街");
		((TextView) form.findViewById(R.id.room)).setText("12");
		form.findViewById(R.id.confirm).performClick();

		// After a successful confirm, the pager returns to screen 0, so the wait ends there.
		App.idleUntil(() -> pager.getCurScreen() == 0);
		assertEquals(home.getString(R.string.toast_join_us_tips), ShadowToast.getTextOfLatestToast());
		List<JSONObject> records = Backend.server().records("joinUs");
		// The last joinUs record is used, because the stored records grow across confirms.
		JSONObject record = records.get(records.size() - 1);
		assertEquals("李四", record.getString("name"));
		assertEquals("2", record.getString("gender"));
		assertEquals("13700000003", record.getString("phone"));
		// The address joins the detail and the room: "北区商业街" with room "12" is stored as
		// "北区商业街-12号".
		assertEquals("北区商业街-12号", record.getString("address"));
	}

	/** The join form and the feedback form stop at their first missing field, before any request. */
	@Test
	public void formRules() throws Exception {
		HomeActivity home = App.home("1");
		// The join page is opened directly, without logging in.
		PageActivity.open(home, JoinConfig.class);
		Activity join = App.next();
		join.findViewById(R.id.join).performClick();
		View form = ((Pager) join.findViewById(Res.pager.id)).getCurrentPage();
		TextView phone = (TextView) form.findViewById(R.id.phone);
		TextView address = (TextView) form.findViewById(R.id.address_detail);
		View confirm = form.findViewById(R.id.confirm);

		// The checks stop at the first failure. An empty phone and "1370000000" (10 digits) both
		// get the phone toast. The 11-digit "13700000004" passes on to the address check, and then
		// to the room check.
		confirm.performClick();
		assertEquals(home.getString(R.string.toast_error_phone_number), ShadowToast.getTextOfLatestToast());
		phone.setText("1370000000");
		confirm.performClick();
		assertEquals(home.getString(R.string.toast_error_phone_number), ShadowToast.getTextOfLatestToast());
		phone.setText("13700000004");
		confirm.performClick();
		assertEquals(home.getString(R.string.toast_enter_address), ShadowToast.getTextOfLatestToast());
		address.setText("北区商业街");
		confirm.performClick();
		assertEquals(home.getString(R.string.toast_enter_dorm_number), ShadowToast.getTextOfLatestToast());

		PageActivity.open(home, FeedbackConfig.class);
		Activity feedback = App.next();
		feedback.findViewById(R.id.send).performClick();
		assertEquals(home.getString(R.string.toast_feedback_content_null), ShadowToast.getTextOfLatestToast());
		// Advances the main looper two seconds after the empty send, to show the feedback page
		// does not close on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(feedback.isFinishing());
		// No joinUs record carries this phone, so none of the refused confirms above reached the
		// server.
		for (JSONObject record : Backend.server().records("joinUs"))
			assertFalse(record.getString("phone").equals("13700000004"));
	}

	@Test
	public void shareStartsTheChooser() throws Exception {
		HomeActivity home = App.home("1");
		LoginTest.mine(home).findViewById(R.id.share).performClick();
		// The share row starts a chooser. The actual send intent, with its share text, is wrapped
		// in the chooser's EXTRA_INTENT.
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("www.shop.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void updateDownloadsAndOffersTheInstall() throws Exception {
		HomeActivity home = App.home("1");
		View mine = LoginTest.mine(home);
		mine.findViewById(R.id.update).performClick();
		// The update check answers later, so the test waits until the offer dialog shows.
		App.idleUntil(() -> App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("小K有更新啦!"));
		// sure() returns the offer's texts, with the version name and the notes, and starts the
		// download path.
		String offer = AccountTest.sure();
		assertTrue(offer, offer.contains("版本名称: 1.1"));
		assertTrue(offer.contains("修复已知问题"));
		// Not on Wi-Fi here: the app asks before it downloads.
		assertTrue(AccountTest.sure().contains(home.getString(R.string.dialog_wifi_tips_message)));

		// The install dialog shows once the download has ended.
		App.idleUntil(() -> App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(home.getString(R.string.dialog_install_update_message)));
		// The progress view is the last child of the row that holds the update image.
		ViewGroup row = (ViewGroup) mine.findViewById(R.id.update).findViewById(R.id.image).getParent();
		Progress progress = (Progress) row.getChildAt(row.getChildCount() - 1);
		assertTrue(progress.isShown());
		// Accepting the install starts ACTION_VIEW with the apk mime type. The file at the
		// intent's path must be non-empty.
		AccountTest.sure();
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);

		// Once downloaded, the row offers the install again and checks no more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second tap skips the check. It shows the second install message and starts an intent
		// with the same file URI.
		mine.findViewById(R.id.update).performClick();
		assertTrue(AccountTest.sure().contains(home.getString(R.string.dialog_install_update_message2)));
		assertEquals(install.getData(), started().getData());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		HomeActivity home = App.home("1");
		// Back does not finish home at once. It opens the exit dialog, and home finishes only
		// after sure().
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		assertTrue(AccountTest.sure().contains(home.getString(R.string.dialog_exit_message)));
		assertTrue(home.isFinishing());
	}
}
