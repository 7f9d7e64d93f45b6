/*
 * Application entry point that starts a location request on creation and publishes the results to
 * LocationInfo. A position fix builds a new JSON object with latitude and longitude. A
 * reverse-geocode result adds city and address to that same object, and an error publishes null.
 */
package com.k1.store;

import android.app.Application;

import com.k1.store.cache.LocationInfo;
import com.k1.store.map.LocationUtils;
import com.k1.store.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientApp extends Application implements LocationUtils.LocationListener{
	
	private JSONObject locationJson;
	@Override
	public void onCreate() {
		super.onCreate();
		
		Test.run();
		
		/**
		 * initial
		 */
		Utils.initApplication(getApplicationContext());
		
		/**
		 * start location
		 */
		LocationUtils.getInstence().requestLocation(this, this);
	}
	@Override
	public void onLocation(double lat, double lon) {
		locationJson = new JSONObject();
		try {
			locationJson.put("latitude", lat);
			locationJson.put("longitude", lon);
		} catch (JSONException e) {}
		LocationInfo.getInstence().setInfo(locationJson);
	}
	@Override
	public void onRegeocodeSearched(String cityCode, String city, String address) {
		try {
			locationJson.put("city_code", cityCode);
			locationJson.put("city_name", city);
			locationJson.put("address", address);
		} catch (JSONException e) {}
		LocationInfo.getInstence().setInfo(locationJson);
	}
	@Override
	public void onLocationError() {
		LocationInfo.getInstence().setInfo(null);
	}
}
