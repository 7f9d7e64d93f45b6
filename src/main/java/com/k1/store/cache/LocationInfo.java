/*
 * Shared holder for the device location, delivered once as JSON through setInfo. Callers that
 * arrive first check isLoadFinished and register a listener. setInfo stores the JSON, marks
 * loading as done, notifies each waiting listener once and then drops them all.
 */
package com.k1.store.cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocationInfo {
	public static final String LOCATION_CITY_NAME = "city_name";
	public static final String LOCATION_CITY_CODE = "city_code";

	public static final String LOCATION_ADDRESS = "address";
	public static final String LOCATION_LONGTITUDE = "longitude";
	public static final String LOCATION_LATITUDE = "latitude";

	private static LocationInfo sLocationCache;
	private JSONObject locationJson;
	private boolean hasLocation;
	private int loadStatus;
	private List<LocationInfoListener> listeners = new ArrayList<LocationInfo.LocationInfoListener>();

	public static LocationInfo getInstence() {
		if (null == sLocationCache)
			sLocationCache = new LocationInfo();
		return sLocationCache;
	}

	private LocationInfo() {

	}

	public void setInfo(JSONObject json) {
		locationJson = json;
		// A null JSON still finishes loading, but then reports no location.
		hasLocation = locationJson != null;
		loadStatus = 1;
		for (LocationInfoListener l : listeners) {
			l.location(this);
		}
		// Listeners fire only once. A listener added after setInfo is never called, so callers
		// should check isLoadFinished first.
		listeners.clear();
	}

	public JSONObject getLocationJson() {
		return locationJson;
	}

	public boolean isHasLocation() {
		return hasLocation;
	}

	public boolean isLoadFinished() {
		return loadStatus == 1;
	}

	public void addLocationListener(LocationInfoListener l) {
		listeners.add(l);
	}

	public void removeLocationListener(LocationInfoListener l) {
		listeners.remove(l);
	}

	public interface LocationInfoListener {
		void location(LocationInfo locationCache);
	}
}
