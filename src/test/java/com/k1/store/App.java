package com.k1.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.page.home.HomeActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: drives the app as its host does, against the backend stand-in.
 */
public class App {

	/** Runs the main looper, letting worker threads answer, until done is true; fails after 15 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// 300 rounds of 50 ms give the 15 s limit.
		for (int i = 0; i < 300; i++) {
			// Runs tasks already posted to the main looper. The sleep gives worker threads time to
			// post their answers.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Home opened on a store, as the map's entrance opens it, once its goods show. */
	public static HomeActivity home(String storeID) throws Exception {
		Backend.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("storeID", storeID);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Prices start with "￥", so their appearance means the goods are shown.
				return texts(home.getWindow().getDecorView()).contains("￥");
			}
		});
		return home;
	}

	/** Builds the activity that the app started last. */
	public static Activity next() {
		// Robolectric removes the intent from the queue, so each call takes the next one. If no
		// activity was started, the intent is null and this throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts shown under v, one a line. */
	public static String texts(View v) {
		StringBuilder s = new StringBuilder();
		// isShown also checks ancestors. Hidden groups are still walked, but their text views add
		// nothing.
		if (v.isShown() && v instanceof TextView) {
			s.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
