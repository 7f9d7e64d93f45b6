/*
 * Tests the Mine tab's account rows against the backend: logging out through a confirm dialog,
 * changing the password, and logging in with the new one in password mode. It also tests the
 * password form's checks. Logins go through LoginTest's helpers. sure() answers the latest dialog
 * and returns the texts it read before the tap, so callers can check what the dialog asked;
 * MineJobsTest uses it too.
 */
package com.k1.store.page.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.page.home.HomeActivity;
import com.k1.store.page.login.LoginTest;

import k1.frame.PageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account rows of the Mine tab: log out, change the password and log in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs once before the tests, so the backend object exists before any home is opened.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	/** Taps the latest dialog's sure button and returns the dialog's texts. */
	static String sure() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The texts are read before the tap, because the tap may close the dialog and its views.
		String texts = App.texts(dialog.getWindow().getDecorView());
		// The confirm button is found by its tag, sure, and not by its text.
		dialog.getWindow().getDecorView().findViewWithTag("sure").performClick();
		return texts;
	}

	@Test
	public void logoutSwitchesTheLabelsBack() throws Exception {
		HomeActivity home = App.home("1");
		View mine = LoginTest.mine(home);
		// Each test logs in with its own phone number, so the backend keeps a separate account for
		// each test.
		LoginTest.logIn(home, mine, "13900000001");
		assertTrue(App.texts(mine).contains("退出登陆"));

		mine.findViewById(R.id.logout_login).performClick();
		// The labels switch back as soon as sure() returns, so the next asserts need no wait.
		assertTrue(sure().contains(home.getString(R.string.dialog_logout_message)));
		assertTrue(App.texts(mine).contains("未登陆"));
		assertFalse(App.texts(mine).contains("13900000001"));
		assertEquals("登陆", ((TextView) mine.findViewById(R.id.logout_login)).getText().toString());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		HomeActivity home = App.home("1");
		View mine = LoginTest.mine(home);
		LoginTest.logIn(home, mine, "13900000002");

		mine.findViewById(R.id.editpassword).performClick();
		Activity password = App.next();
		((TextView) password.findViewById(R.id.first)).setText("k1pass");
		((TextView) password.findViewById(R.id.second)).setText("k1pass");
		// Resetting first makes the wait end on this commit's toast, not on the login toast shown
		// earlier.
		ShadowToast.reset();
		password.findViewById(R.id.commit).performClick();
		App.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(home.getString(R.string.toast_password_edit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(password.isFinishing());

		// The first tap logs out. The second tap, on the same row, now opens the login page. Its
		// change_login_type button opens another login page, in password mode, where the get-code
		// button is hidden.
		mine.findViewById(R.id.logout_login).performClick();
		sure();
		mine.findViewById(R.id.logout_login).performClick();
		App.next().findViewById(R.id.change_login_type).performClick();
		Activity login = App.next();
		assertFalse(login.findViewById(R.id.get_verification).isShown());
		((TextView) login.findViewById(R.id.name)).setText("13900000002");
		((TextView) login.findViewById(R.id.password)).setText("k1pasx");
		// A password one letter off is refused, and the page stays open.
		assertEquals(home.getString(R.string.toast_login_faild), LoginTest.tapLogin(login));
		assertFalse(login.isFinishing());
		((TextView) login.findViewById(R.id.password)).setText("k1pass");
		// The right password closes the page, and the Mine tab shows the phone again.
		assertEquals(home.getString(R.string.toast_login_success), LoginTest.tapLogin(login));
		assertTrue(login.isFinishing());
		LoginTest.back(home, mine, "13900000002");
	}

	/** The form's checks stop at the first failure, before any request. */
	@Test
	public void passwordFormRules() throws Exception {
		HomeActivity home = App.home("1");
		// Opened directly, without logging in; every check below stops before any request.
		PageActivity.open(home, PasswordConfig.class);
		Activity password = App.next();
		TextView first = (TextView) password.findViewById(R.id.first);
		TextView second = (TextView) password.findViewById(R.id.second);
		View commit = password.findViewById(R.id.commit);

		// The checks run in a fixed order, and each step changes only enough to pass the one
		// before it. Empty gets the enter toast. "12345" (5 characters) gets the length toast, and
		// "123456" passes that check. An empty second field gets the confirm toast, and "123465"
		// against "123456" gets the mismatch toast.
		commit.performClick();
		assertEquals(home.getString(R.string.toast_password_enter), ShadowToast.getTextOfLatestToast());
		first.setText("12345");
		second.setText("12345");
		commit.performClick();
		assertEquals(home.getString(R.string.toast_password_length), ShadowToast.getTextOfLatestToast());
		first.setText("123456");
		second.setText("");
		commit.performClick();
		assertEquals(home.getString(R.string.toast_password_confirm), ShadowToast.getTextOfLatestToast());
		second.setText("123465");
		commit.performClick();
		assertEquals(home.getString(R.string.toast_password_equals_error), ShadowToast.getTextOfLatestToast());
		assertFalse(password.isFinishing());
	}
}
