/*
 * Drives LocalUtils' named stores under Robolectric with a plain Application. In the data store it
 * reads, writes and clears a string, and checks that the temp store does not see that string. It
 * then sets a long and a boolean in the temp store, calls newInstence again, and reads both values
 * back.
 */
package com.k1.store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.k1.store.cache.LocalConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A plain Application: ClientApp's start would log in over the network.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalUtilsTest {

	@Test
	public void namedStoresKeepValuesAndNullRemoves() {
		LocalUtils.newInstence(RuntimeEnvironment.getApplication());
		LocalUtils.Local cache = LocalUtils.getInstence(LocalConst.TAG_DATA);
		assertNull(cache.getString(LocalConst.Data.USER));
		// A missing key reads as null, or as the given default when one is passed.
		assertEquals("", cache.getString(LocalConst.Data.USER, ""));

		cache.putString(LocalConst.Data.USER, "abc");
		assertEquals("abc", cache.getString(LocalConst.Data.USER));
		assertNull(LocalUtils.getInstence(LocalConst.TAG_TEMP).getString(LocalConst.Data.USER));
		// Writing null makes the next read return null again.
		cache.putString(LocalConst.Data.USER, null);
		assertNull(cache.getString(LocalConst.Data.USER));

		// HomeActivity holds the store as a LocalUtils.
		LocalUtils temp = LocalUtils.getInstence(LocalConst.TAG_TEMP);
		// An unset long reads as 0. 86400000 is one day in milliseconds.
		assertEquals(0, temp.getLong(LocalConst.Temp.VERTION_CHECK_TIME));
		temp.putLong(LocalConst.Temp.VERTION_CHECK_TIME, 86400000L);
		assertTrue(temp.getBoolean(LocalConst.Temp.ORDER_OPTION_TIPS, true));
		temp.putBoolean(LocalConst.Temp.ORDER_OPTION_TIPS, false);

		// A second newInstence on the same Application must still see what was written before it.
		LocalUtils.newInstence(RuntimeEnvironment.getApplication());
		temp = LocalUtils.getInstence(LocalConst.TAG_TEMP);
		assertEquals(86400000L, temp.getLong(LocalConst.Temp.VERTION_CHECK_TIME));
		assertFalse(temp.getBoolean(LocalConst.Temp.ORDER_OPTION_TIPS, true));
	}
}
