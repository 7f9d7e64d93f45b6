package com.k1.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * HomeActivity's daily update check against the stand-in's newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void homeOffersTheNewVersionOnceADay() throws Exception {
		App.home("1");
		// The dialog appears once the server's version answer arrives.
		App.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String texts = App.texts(dialog.getWindow().getDecorView());
		assertTrue(texts, texts.contains("发现新版本"));
		// The release notes keep their line break.
		assertTrue(texts, texts.contains("修复已知问题\n优化下单流程"));
		assertTrue(texts, texts.contains("立即更新"));
		dialog.dismiss();

		// The home page built again the same day does not ask again.
		App.home("2");
		// Gives the second home's requests real time to answer before the looper runs their
		// callbacks.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Still only one dialog: the first home's check showed it.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
