/*
 * Round-trips a JSON user string through Encrypt, using one IV and key for both directions. It
 * then decrypts the same cipher text under another key and expects anything but the original text.
 */
package com.k1.store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptTest {

	@Test
	public void decryptGivesBackTheTextOnlyWithTheSameKey() throws Exception {
		String user = "{\"uid\":\"12\",\"nickname\":\"小明\",\"K1CA\":\"k\"}";
		String cipher = new Encrypt("YOUR_IV_PARAMETER", "YOUR_DEFAULT_KEY").encrypt(user);
		assertNotEquals(user, cipher);
		assertEquals(user, new Encrypt("YOUR_IV_PARAMETER", "YOUR_DEFAULT_KEY").decrypt(cipher));

		String wrong;
		// A wrong key may throw or give other text. The catch turns a throw into null, so one
		// assertNotEquals covers both outcomes.
		try {
			wrong = new Encrypt("YOUR_IV_PARAMETER", "k").decrypt(cipher);
		} catch (Exception e) {
			wrong = null;
		}
		assertNotEquals(user, wrong);
	}
}
