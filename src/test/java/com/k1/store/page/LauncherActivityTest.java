/*
 * Checks that the launcher shows its version label, then, after a second on the main looper,
 * starts HomeActivity and finishes itself.
 */
package com.k1.store.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.k1.store.Backend;
import com.k1.store.R;
import com.k1.store.page.home.HomeActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	@Test
	public void showsTheVersionThenOpensHome() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals("Beta version 1", ((TextView) launcher.findViewById(R.id.bate)).getText().toString());

		// Runs the main-looper tasks posted with delays of up to one second; the hand-off to home
		// must fall within that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}
}
