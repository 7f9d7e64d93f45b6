/*
 * Builds random display names from two dash-separated string resources: an optional surname
 * followed by one or two given-name parts. Both strings are read once and kept in statics for
 * later calls.
 */
package com.k1.store.utils;

import android.content.Context;

import com.k1.store.R;

import java.util.Random;

public class NameUtils {
	private static String name = null;// 名字
	private static String surname = null;// 姓

	public static String getRandomName(Context context) {
		if (surname == null)
			surname = context.getResources().getString(R.string.sex);
		if (name == null)
			name = context.getResources().getString(R.string.name);
		Random random = new Random();
		StringBuffer sb = new StringBuffer();

		// About half of names, when the roll is above 50, get a surname drawn from the
		// dash-separated surname string.
		if (random.nextInt(100) > 50) {// 姓
			String[] s = surname.split("-");
			sb.append(s[random.nextInt(s.length)]);
		}
		String[] n = name.split("-");
		// Rolls of 0 to 49, half the outcomes, give a two-part given name. Each part is drawn
		// independently, so both can be the same entry.
		if (random.nextInt(100) < 50) {// 双名
			sb.append(n[random.nextInt(n.length)]);
			sb.append(n[random.nextInt(n.length)]);
		} else {
			sb.append(n[random.nextInt(n.length)]);
		}
		return sb.toString();
	}

	public static String getRandomName(Context context, String gender) {
		if (surname == null)
			surname = context.getResources().getString(R.string.sex);
		if (name == null)
			name = context.getResources().getString(R.string.name);
		Random random = new Random();
		StringBuffer sb = new StringBuffer();

		if (random.nextInt(100) > 50) {// 姓
			String[] s = surname.split("-");
			sb.append(s[random.nextInt(s.length)]);
		}
		String[] n = name.split("-");
		// Gender "2" draws only from index 174 to the end of the given-name list, which therefore
		// needs more than 174 entries. Any other gender, including null, draws from indexes 0 to
		// 208 and needs at least 209 entries.
		if (gender != null&&gender.equals("2")) {
			if (random.nextInt(100) < 50) {// 双名
				sb.append(n[random.nextInt(n.length-174)+174]);
				sb.append(n[random.nextInt(n.length-174)+174]);
			} else {
				sb.append(n[random.nextInt(n.length-174)+174]);
			}
		}else{
			if (random.nextInt(100) < 50) {// 双名
				sb.append(n[random.nextInt(209)]);
				sb.append(n[random.nextInt(209)]);
			} else {
				sb.append(n[random.nextInt(209)]);
			}
		}
		return sb.toString();
	}

}
