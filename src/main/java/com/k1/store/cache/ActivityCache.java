/*
 * Keeps one process-wide lookup of Activity objects by caller-chosen tag, reached through a lazily
 * created singleton. Calling put again with the same tag replaces the stored Activity, and get
 * returns null for an unknown tag.
 */
package com.k1.store.cache;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityCache {

	private Map<String, Activity> mActivityMap = new HashMap<String, Activity>();

	private ActivityCache() {

	}

	private static ActivityCache sActivityCache;

	public static ActivityCache getInstence() {
		if (null == sActivityCache)
			sActivityCache = new ActivityCache();
		return sActivityCache;
	}

	public void put(String activityTag, Activity activity) {
		mActivityMap.put(activityTag, activity);
	}

	public Activity get(String activityTag) {
		return mActivityMap.get(activityTag);
	}

	public void remove(String activityTag) {
		mActivityMap.remove(activityTag);
	}

}
