/*
 * Exercises the shared ImageUtils instance and ImageAsnyLoader under Robolectric, after calling
 * Backend.server() once in the class setup. One test gives two listeners the same id and checks
 * that both receive one Bitmap, then that an id the server lacks answers null. The other test puts
 * a 1×1 bitmap in the cache under one key. It loads that key into one view and a fetched id into
 * another, both under the same loader tag, and checks that each view shows its own bitmap.
 */
package com.k1.store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.k1.store.App;
import com.k1.store.Backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Images from the backend: loaded for listeners (ImageUtils) and into image views (ImageAsnyLoader).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.server();
	}

	@Test
	public void everyListenerHearsOfItsImageLoadedOrMissing() throws Exception {
		ImageUtils images = ImageUtils.getInstence(RuntimeEnvironment.getApplication());
		// Answers are appended in the order they arrive. Each idleUntil waits for the count its
		// step expects before anything is asserted.
		final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
		// Two views ask for one image while it loads: both get it.
		images.loadImage("g201b", 1, got::add);
		images.loadImage("g201b", 1, got::add);
		App.idleUntil(() -> got.size() == 2);
		assertTrue(got.get(0) instanceof Bitmap);
		// assertSame, not assertEquals, so both requests must have received the very same Bitmap
		// object.
		assertSame(got.get(0), got.get(1));

		// An image the server lacks answers null, and so does the next request for it.
		images.loadImage("missing", 1, got::add);
		App.idleUntil(() -> got.size() == 3);
		// This request is made only after the first answer for the missing id has arrived, so it
		// tests a fresh request and not one still pending.
		images.loadImage("missing", 1, got::add);
		App.idleUntil(() -> got.size() == 4);
		// Only index 3 is asserted. Index 2, the first answer for the missing id, is counted by
		// the wait but not checked.
		assertNull(got.get(3));
	}

	@Test
	public void aCachedImageLeavesTheLoadOfAnotherViewUnderTheSameTag() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ImageUtils.getInstence(app).putImageCache("cached", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		final ImageView loading = new ImageView(app), cached = new ImageView(app);
		final String id = "g311";
		Object tag = new Object();
		loading.setTag(id);
		ImageAsnyLoader.getInstence(tag).load(loading, id);
		ImageAsnyLoader.getInstence(tag).load(cached, "cached");
		// Waits until the view shows the very bitmap that ImageUtils holds in its cache under
		// g311, so the fetch both filled the cache and reached the view.
		App.idleUntil(() -> ((BitmapDrawable) loading.getDrawable()).getBitmap() == ImageUtils.getInstence(app).getImageCache(id));
		// A width of 1 shows the second view got the 1×1 bitmap put in the cache at the start,
		// while the first view's load still completed.
		assertEquals(1, ((BitmapDrawable) cached.getDrawable()).getBitmap().getWidth());
	}
}
