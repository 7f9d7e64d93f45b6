/*
 * Checks CheckUtils' phone-number rules against fixed samples, expecting each one to pass or fail
 * exactly as asserted.
 */
package com.k1.store.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckUtilsTest {

	@Test
	public void phoneNumbers() {
		// Full numbers pass with eleven digits starting 13 or 19. They fail with a 12 prefix, with
		// ten or twelve digits, with a letter, or when empty.
		assertTrue(CheckUtils.isPhone("13812345678"));
		assertTrue(CheckUtils.isPhone("19912345678"));
		assertFalse(CheckUtils.isPhone("12812345678"));
		assertFalse(CheckUtils.isPhone("1381234567"));
		assertFalse(CheckUtils.isPhone("138123456789"));
		assertFalse(CheckUtils.isPhone("1381234567a"));
		assertFalse(CheckUtils.isPhone(""));

		// Partial numbers pass with three or six digits and fail with two, with seven, or with a
		// letter.
		assertTrue(CheckUtils.isSubPhone("661"));
		assertTrue(CheckUtils.isSubPhone("661234"));
		assertFalse(CheckUtils.isSubPhone("66"));
		assertFalse(CheckUtils.isSubPhone("6612345"));
		assertFalse(CheckUtils.isSubPhone("66a1"));
	}
}
