/*
 * Checks phone-number strings against two fixed patterns, and a null input never matches.
 */
package com.k1.store.utils;

import java.util.regex.Pattern;

public class CheckUtils {

	/** 手机号: 11位, 1开头, 第二位3-9 */
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
	/** 短号(校园网): 3到6位数字 */
	private static final Pattern SUB_PHONE = Pattern.compile("\\d{3,6}");

	public static boolean isPhone(String phone) {
		// matches() needs the whole string to fit: "13812345678" passes, and "+8613812345678" or a
		// trailing space fails.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isSubPhone(String phone) {
		return phone != null && SUB_PHONE.matcher(phone).matches();
	}
}
