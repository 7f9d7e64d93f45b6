/*
 * Holds, for each store, a saved delivery address and a list of areas fetched from the server.
 * getInstence picks the instance keyed by the current store ID from StoreCache, so each store
 * keeps its own address and area list. The constructor reads the address as JSON from the local
 * "cache" store under that ID, and saveAddressInfoToLocal writes it back the same way.
 * requestAddress posts a "getAllArea" request, and callback fills the area list, marks it loaded
 * and tells the waiting listener.
 */
package com.k1.store.cache;

import com.k1.store.net.HttpRequest;
import com.k1.store.net.LoadCompleteListener;
import com.k1.store.net.RequestCallback;
import com.k1.store.obj.Area;
import com.k1.store.obj.Location;
import com.k1.store.utils.LocalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoCache implements RequestCallback {
	private LoadCompleteListener mCompleteListener;
	private List<Area> mAreaCache;
	/**
	 * Keyed by store ID. The map is created on the first getInstence call and entries are never
	 * removed.
	 */
	private static Map<String, AddressInfoCache> sLocationCacheMap;

	public static AddressInfoCache getInstence() {
		if (null == sLocationCacheMap)
			sLocationCacheMap = new HashMap<String, AddressInfoCache>();
		// Requires StoreCache to hold a selected store already. The lookup runs on every call, so
		// switching store yields a different instance.
		String storeID = StoreCache.getInstence().getStore().getStoreID();
		AddressInfoCache cache = sLocationCacheMap.get(storeID);
		if (null == cache) {
			cache = new AddressInfoCache(storeID);
			sLocationCacheMap.put(storeID, cache);
		}
		return cache;
	}

	/**
	 * Set only after a non-null server reply, so later requestAddress(listener) calls answer from
	 * memory without a new request.
	 */
	private boolean mLoaded = false;

	private Location mLocation;

	private AddressInfoCache(String storeID) {
		mAreaCache = new ArrayList<Area>();
		mLocation = new Location();
		LocalUtils.Local l = LocalUtils.getInstence("cache");
		String addressString = l.getString(storeID);
		try {
			// If nothing was saved or the text is not valid JSON, the exception is printed and
			// mLocation stays a blank Location.
			JSONObject addressJson = new JSONObject(addressString);
			mLocation.setName(getJsonValue(addressJson, "name"));
			mLocation.setPhone(getJsonValue(addressJson, "phone"));
			mLocation.setAddress(getJsonValue(addressJson, "address"));
			mLocation.setGender(getJsonValue(addressJson, "gender"));
			mLocation.setSubPhone(getJsonValue(addressJson, "subphone"));
			mLocation.setRoom(getJsonValue(addressJson, "room"));
			mLocation.setLat(getJsonValue(addressJson, "lat"));
			mLocation.setLon(getJsonValue(addressJson, "lon"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null instead of throwing when the key is missing, so a partly saved address still
	 * fills the fields it has.
	 */
	private String getJsonValue(JSONObject json, String key) {
		String value = null;
		try {
			value = json.getString(key);
		} catch (Exception e) {

		}
		return value;
	}

	public void saveAddressInfoToLocal() {
		LocalUtils.Local l = LocalUtils.getInstence("cache");
		JSONObject addressJson = new JSONObject();
		try {
			addressJson.put("name", mLocation.getName());
			addressJson.put("phone", mLocation.getPhone());
			addressJson.put("subphone", mLocation.getSubPhone());
			addressJson.put("address", mLocation.getAddress());
			addressJson.put("room", mLocation.getRoom());
			addressJson.put("gender", mLocation.getGender());
			addressJson.put("lat", mLocation.getLat());
			addressJson.put("lon", mLocation.getLon());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		l.putString(StoreCache.getInstence().getStore().getStoreID(),
				addressJson.toString());
	}

	/**
	 * Keeps the listener for the later callback. When areas are already loaded the listener is
	 * told at once, and it receives this cache rather than a boolean.
	 */
	public void requestAddress(LoadCompleteListener l) {
		mCompleteListener = l;
		if (mLoaded) {
			if (null != mCompleteListener)
				mCompleteListener.complete(this);
		} else {
			requestAddress();
		}
	}

	public Location getLocation() {
		return mLocation;
	}

	public int getAreaCount() {
		return mAreaCache.size();
	}

	public Area getArea(int index) {
		return mAreaCache.get(index);
	}

	public void requestAddress() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", "5025");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpRequest(this).postRequestOnChildThread("getAllArea", json);
	}

	@Override
	public void callback(String result) {
		// A null result counts as failure: the area list and mLoaded are left as they were, and
		// the listener gets false.
		boolean complete = result != null;
		if (complete) {
			getInfo(result);
			mLoaded = true;
		}
		if (null != mCompleteListener)
			mCompleteListener.complete(complete);
	}

	private void getInfo(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("area");
			// Cleared only after the "area" array is found, so a reply without it keeps the old
			// areas. A bad element partway through leaves the list only partly filled.
			mAreaCache.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject areaJson = array.getJSONObject(i);
				Area area = new Area(areaJson);
				mAreaCache.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
