/*
 * Starts the app in its host here, Robolectric, against the backend stand-in: it starts
 * ShopServer, points the app at it (k1.url), lets Robolectric create ClientApp from the manifest,
 * gives the device's GPS a fix at the first store, builds LauncherActivity and follows every
 * activity it starts until HomeActivity shows; then it prints the texts on the screen and writes
 * target/start.png. It does the host's part only and is not a test.
 */
package com.k1.store.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.k1.store.page.LauncherActivity;
import com.k1.store.page.home.HomeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) throws Exception {
		ShopServer server = ShopServer.start(0);
		System.setProperty("k1.url", server.getUrl());
		System.out.println("backend stand-in at " + server.getUrl());
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.0395);
		fix.setLongitude(113.3970);
		fix.setAccuracy(10);

		Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		for (int i = 0; i < 120 && !(activity instanceof HomeActivity && settled(activity)); i++) {
			Thread.sleep(100);
			// The GPS reports a fix every second, as a device does.
			fix.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, next).setup().get();
				System.out.println("started " + type.getName());
			}
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

	private static int sSeen = -1;
	private static int sSame;

	/** The screen counts as settled once it shows prices and the number of its texts stopped changing. */
	private static boolean settled(Activity activity) {
		int count = count(activity.getWindow().getDecorView());
		sSame = count == sSeen ? sSame + 1 : 0;
		sSeen = count;
		return sSame > 5 && sPrices;
	}

	private static boolean sPrices;

	private static int count(View v) {
		int n = v instanceof TextView && v.isShown() ? 1 : 0;
		sPrices |= n == 1 && ((TextView) v).getText().toString().startsWith("￥");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += count(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
