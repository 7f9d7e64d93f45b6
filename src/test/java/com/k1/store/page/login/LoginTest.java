package com.k1.store.page.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.App;
import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.page.home.HomeActivity;

import k1.frame.PageActivity;
import k1.frame.utils.Res;
import k1.frame.widget.Pager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the Mine tab: by the code that the server sends, with an invite, and the protocol link.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	/** Taps the Mine tab of home and waits until it is filled. */
	public static View mine(HomeActivity home) throws Exception {
		((ViewGroup) home.findViewById(Res.tabbar.id)).getChildAt(3).performClick();
		final Pager pager = (Pager) home.findViewById(Res.pager.id);
		App.idleUntil(() -> App.texts(pager.getCurrentPage()).contains("分享给好友"));
		return pager.getCurrentPage();
	}

	/** The user comes back to home from a page that closed, and waits for the Mine tab to show text. */
	public static void back(HomeActivity home, final View mine, final String text) throws Exception {
		// Pausing and resuming home stands for coming back from the closed page. The Mine tab's
		// text is only expected to change after this resume.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		App.idleUntil(() -> App.texts(mine).contains(text));
	}

	/** Types the phone, asks for a code and types the code that the stand-in sent to the phone. */
	static void enterCode(Activity login, String phone) throws Exception {
		((TextView) login.findViewById(R.id.name)).setText(phone);
		login.findViewById(R.id.get_verification).performClick();
		// The code is sent after a request, so wait until the server holds one for this phone
		// before reading it.
		App.idleUntil(() -> Backend.server().code(phone) != null);
		((TextView) login.findViewById(R.id.password)).setText(Backend.server().code(phone));
	}

	/** The login page as the Mine tab opens it when logged out (code mode). */
	static Activity open(HomeActivity home) {
		Bundle bundle = new Bundle();
		// The value must match what the Mine tab passes. The tests below rely on the code field
		// and the get-code button being there.
		bundle.putInt("login_type", 1);
		PageActivity.open(home, LoginConfig.class, bundle);
		return App.next();
	}

	/** Taps login and waits for the answer's toast. */
	public static String tapLogin(Activity login) throws Exception {
		// Reset first, so that an earlier toast is not taken for this login's answer.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		App.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in by code on the login page, as the Mine tab opens it, and comes back to the Mine tab. */
	public static void logIn(HomeActivity home, View mine, String phone) throws Exception {
		Activity login = open(home);
		enterCode(login, phone);
		assertEquals(home.getString(R.string.toast_login_success), tapLogin(login));
		back(home, mine, phone);
	}

	@Test
	public void logsInByCodeFromMineTab() throws Exception {
		HomeActivity home = App.home("1");
		View mine = mine(home);
		assertTrue(App.texts(mine).contains("未登陆"));

		mine.findViewById(R.id.phone).performClick();
		Activity login = App.next();
		enterCode(login, "13800000001");
		// The codes the server sends are four digits.
		assertTrue(((TextView) login.findViewById(R.id.password)).getText().toString().matches("\\d{4}"));
		assertEquals(home.getString(R.string.toast_login_success), tapLogin(login));
		assertTrue(login.isFinishing());

		back(home, mine, "13800000001");
		assertTrue(App.texts(mine).contains("退出登陆"));
		// The nickname hides the middle four digits, so 13800000001 shows as 138****0001.
		assertTrue(App.texts(mine).contains("昵称: 138****0001"));
	}

	@Test
	public void logsInWithInviteCode() throws Exception {
		HomeActivity home = App.home("1");
		View mine = mine(home);
		Activity login = open(home);
		// The invite field stays hidden until has_invite is tapped.
		assertFalse(login.findViewById(R.id.invite).isShown());
		login.findViewById(R.id.has_invite).performClick();
		enterCode(login, "13800000002");
		((TextView) login.findViewById(R.id.invite)).setText("K1INVITE");
		assertEquals(home.getString(R.string.toast_login_success), tapLogin(login));
		back(home, mine, "13800000002");
	}

	@Test
	public void protocolLinkOpensTheAgreement() throws Exception {
		HomeActivity home = App.home("1");
		Activity login = open(home);
		login.findViewById(R.id.protocol).performClick();
		Activity protocol = App.next();
		assertTrue(App.texts(protocol.getWindow().getDecorView()).contains(home.getString(R.string.protocol)));
		assertTrue(App.texts(protocol.getWindow().getDecorView()).contains("示例网络用户协议"));
	}

	/** The code form's checks, each stopping before any request; then the server refuses a wrong code. */
	@Test
	public void codeFormRules() throws Exception {
		HomeActivity home = App.home("1");
		Activity login = open(home);
		TextView phone = (TextView) login.findViewById(R.id.name);
		TextView code = (TextView) login.findViewById(R.id.password);

		login.findViewById(R.id.get_verification).performClick();
		// These checks send no request, so the toast is there at once without idling.
		assertEquals(home.getString(R.string.toast_phone_number_enter), ShadowToast.getTextOfLatestToast());
		phone.setText("12345");
		login.findViewById(R.id.get_verification).performClick();
		assertEquals(home.getString(R.string.toast_phone_number_error), ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login).performClick();
		assertEquals(home.getString(R.string.toast_verification_enter), ShadowToast.getTextOfLatestToast());

		enterCode(login, "13800000003");
		String right = code.getText().toString();
		// Any other four-digit code is wrong. Picking 1111 when the right code is 0000 keeps the
		// two different.
		code.setText(right.equals("0000") ? "1111" : "0000");
		assertEquals(home.getString(R.string.toast_login_faild), tapLogin(login));
		// A refused login keeps the page open.
		assertFalse(login.isFinishing());
	}
}
